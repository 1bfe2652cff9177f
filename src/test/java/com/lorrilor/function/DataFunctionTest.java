/*
 * Saves a lamp detail and a program cache through DataFunction, then reads each back to check that
 * the fields survive the trip through preferences. A DataFunction built on the application context
 * is all the test needs. The TestPhone rule provides the environment and resets the singletons
 * afterwards.
 */
package com.lorrilor.function;

import static org.junit.Assert.assertEquals;

import com.lorrilor.TestPhone;
import com.lorrilor.datastruct.LampDetialStruct;
import com.lorrilor.datastruct.Program;
import com.lorrilor.datastruct.ProgramCache;
import com.lorrilor.datastruct.ProgramEffect;
import com.lorrilor.datastruct.ProgramPoint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Parcelables kept in the "DATA" preferences through DataFunction come back equal. */
@RunWith(RobolectricTestRunner.class)
public class DataFunctionTest {
    @Rule
    public final TestPhone phone = new TestPhone();

    @Test
    public void lampDetailAndProgramCacheComeBackAsSaved() {
        DataFunction data = new DataFunction(RuntimeEnvironment.getApplication());
        // By the checks, the arguments are serial, angle, intensity, red, green and mode. Each
        // value is distinct, so fields swapped on the way back would show.
        data.saveLampDetial(new LampDetialStruct("KD0001", 120, 200, 41, 82, 3));
        LampDetialStruct lamp = data.getLampDetail();
        assertEquals("KD0001", lamp.getDevice_sn());
        assertEquals(120, lamp.getAngle());
        assertEquals(200, lamp.getIntensity());
        assertEquals(41, lamp.getRed());
        assertEquals(82, lamp.getGreen());
        assertEquals(3, lamp.getMode());

        // Of the program's arguments, only the fourth (dusk time 1200) and the name are checked.
        Program program = new Program(1, 1, 480, 1200, 0, null, 1, 14, 5, "Quick Set 2", 20, 0);
        // The cache holds an effect list, a point list and the program. One entry in each list is
        // enough to show that the lists are kept.
        data.saveProgramCache(new ProgramCache(Arrays.asList(new ProgramEffect(2, 3, 9, 600, 5)),
                Arrays.asList(new ProgramPoint(265, 0, 7, 127, 720, 5, 0)), program));
        ProgramCache cache = data.getProgramCache();
        assertEquals("Quick Set 2", cache.getProgram().getProgram_name());
        assertEquals(1200, cache.getProgram().getDusk_time());
        assertEquals(720, cache.getPointList().get(0).getMinute_of_day());
        assertEquals(265, cache.getPointList().get(0).getAngle());
        assertEquals(3, cache.getEffectList().get(0).getEffect_type());
        assertEquals(600, cache.getEffectList().get(0).getMinute_of_day());
    }
}
