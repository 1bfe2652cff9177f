/*
 * Stores program points and effects through their DAOs and checks that they are sorted by minute
 * of day, kept at one row per minute within a program, updated, deleted and looked up by id.
 * Program 1 comes with six seeded points, while programs 5 and 6 hold only what each test inserts.
 * The last test runs the DAOs under a Persian default locale to show that their id lookups still
 * match.
 */
package com.lorrilor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorrilor.TestPhone;
import com.lorrilor.datastruct.Calibration;
import com.lorrilor.datastruct.ProgramEffect;
import com.lorrilor.datastruct.ProgramPoint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

/** Program points and effects stored in the real SQLite database and read back. */
@RunWith(RobolectricTestRunner.class)
public class ProgramDAOTest {

    @Rule
    public final TestPhone phone = new TestPhone();

    @Test
    public void pointsAreSeededStoredSortedAndKeptUniquePerMinute() {
        ProgramPointDAO dao = new ProgramPointDAO(RuntimeEnvironment.getApplication());
        // Program 5 is cleared first so the counts below cover only this test's points. The return
        // value is not checked because there may be nothing to delete.
        dao.deleteByProgram(5);
        // Program 1 already holds six points that this test never inserted.
        assertEquals(6, dao.getAll(1).size());

        // The arguments, as the checks read them, are angle, green, a third value left at -1,
        // intensity, minute of day, program and red. The points are inserted out of minute order,
        // 900 before 300.
        dao.insert(new ProgramPoint(120, 0, -1, 90, 900, 5, 0));
        dao.insert(new ProgramPoint(265, 10, -1, 127, 300, 5, 20));
        // Minute 300 is already taken in program 5, so insertNewProgramPoint adds nothing. The
        // list stays at two points, and the 300 row keeps angle 265 and red 20.
        dao.insertNewProgramPoint(new ProgramPoint(1, 1, -1, 1, 300, 5, 1));
        // getAll returns the program's points sorted by minute, so index 0 is minute 300.
        List<ProgramPoint> points = dao.getAll(5);
        assertEquals(2, points.size());
        assertEquals(300, points.get(0).getMinute_of_day());
        assertEquals(265, points.get(0).getAngle());
        assertEquals(20, points.get(0).getRed());
        assertEquals(10, points.get(0).getGreen());
        assertEquals(900, points.get(1).getMinute_of_day());

        ProgramPoint first = points.get(0);
        first.setIntensity(50);
        // Inserting a point that was read back, id included, updates that row: its intensity
        // becomes 50 and the count stays at 2.
        dao.insert(first);
        assertEquals(50, dao.getAllByPointID(first.getId()).getIntensity());
        assertEquals(2, dao.getAll(5).size());

        assertTrue(dao.delete((int) first.getId()));
        assertNull(dao.getAllByPointID(first.getId()));
        // deleteByProgram reports whether any row was removed: true for the one point left, then
        // false once the program is empty.
        assertTrue(dao.deleteByProgram(5));
        assertFalse(dao.deleteByProgram(5));
        dao.close();
    }

    @Test
    public void effectsAreStoredSortedAndDeleted() {
        ProgramEffectDAO dao = new ProgramEffectDAO(RuntimeEnvironment.getApplication());
        // The arguments, as the checks read them, are effect time, effect type, a third value left
        // at -1, minute of day and program.
        dao.insert(new ProgramEffect(2, 1, -1, 700, 6));
        dao.insert(new ProgramEffect(0, 3, -1, 100, 6));
        // Minute 100 is already used in program 6, so this insert is refused and the effect type
        // at 100 stays 3.
        dao.insertNewProgramEffect(new ProgramEffect(1, 1, -1, 100, 6));
        List<ProgramEffect> effects = dao.getAll(6);
        assertEquals(2, effects.size());
        assertEquals(100, effects.get(0).getMinute_of_day());
        assertEquals(3, effects.get(0).getEffect_type());
        assertEquals(1, effects.get(1).getEffect_type());
        assertEquals(2, effects.get(1).getEffect_time());

        int id = (int) effects.get(1).getId();
        assertEquals(700, dao.getAllByID(id).getMinute_of_day());
        assertTrue(dao.delete(id));
        assertNull(dao.getAllByID(id));
        assertTrue(dao.deleteByProgram(6));
        assertEquals(0, dao.getAll(6).size());
        dao.close();
    }

    @Test
    public void forcedPointIsStoredUnderItsProgram() {
        ProgramPointDAO dao = new ProgramPointDAO(RuntimeEnvironment.getApplication());
        // insertForce stores the point under program 5 as given. Program 5 then holds only this
        // point, which shows that program 5 is not seeded.
        dao.insertForce(new ProgramPoint(120, 0, -1, 90, 500, 5, 0));
        List<ProgramPoint> points = dao.getAll(5);
        assertEquals(1, points.size());
        assertEquals(500, points.get(0).getMinute_of_day());
        dao.close();
    }

    @Test
    public void idsMatchUnderALocaleWithOtherDigits() {
        Locale before = Locale.getDefault();
        // With Persian as the default locale, number formatting can produce digits that are not
        // ASCII, and the inserts and lookups below must still find their rows.
        Locale.setDefault(new Locale("fa"));
        try {
            ProgramEffectDAO effects = new ProgramEffectDAO(RuntimeEnvironment.getApplication());
            effects.insert(new ProgramEffect(2, 1, -1, 700, 6));
            assertEquals(1, effects.getAll(6).size());
            effects.close();
            CalibrationDAO calibrations = new CalibrationDAO(RuntimeEnvironment.getApplication());
            calibrations.insert(new Calibration("[1,2]", 1, 3, "KD1"));
            assertEquals(1, calibrations.getAll("KD1", 3).size());
            calibrations.close();
        } finally {
            // The default locale is process-wide, so it is restored even when an assertion fails.
            Locale.setDefault(before);
        }
    }
}
