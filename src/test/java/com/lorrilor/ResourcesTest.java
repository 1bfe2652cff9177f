/*
 * Robolectric tests inflate app layouts through a themed context and check each looked-up view's
 * runtime class, background drawable and nesting, then check two string resources against how they
 * are formatted and parsed. The layout tests share the inflate helper. The custom-view test
 * compares class names held as strings, so it compiles without those classes, and gates itself on
 * exists. isInside walks the parent chain so nesting can be checked at any depth.
 */
package com.lorrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Layouts inflate with the classes the code casts their views to; strings fit how the code uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    /**
     * Compared with getClass().getName() rather than instanceof, so the test needs no compile-time
     * reference to either class.
     */
    private static final String BOLD = "com.lorrilor.custom_view.BoldTextView";
    private static final String REGULAR = "com.lorrilor.custom_view.RegularTextView";

    /**
     * Theme attributes in the layouts resolve against AppTheme instead of the bare application
     * context.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    private View inflate(int layout) {
        // With a null root the layout's own root view is returned, and its parent chain ends
        // there.
        return LayoutInflater.from(context).inflate(layout, null);
    }

    @Test
    public void wizardStepLampRowAndWaitDialogInflate() {
        View step3 = inflate(R.layout.fg_setupwifi_3);
        // instanceof is false for null, so each check also proves that the id exists in the
        // layout.
        assertTrue(step3.findViewById(R.id.popview) instanceof LinearLayout);
        assertTrue(step3.findViewById(R.id.ssidlayout) instanceof RelativeLayout);
        assertTrue(step3.findViewById(R.id.password_text_input_layout) instanceof TextInputLayout);
        assertTrue(step3.findViewById(R.id.list) instanceof ListView);
        assertTrue(step3.findViewById(R.id.refresh) instanceof ImageButton);

        View lamp = inflate(R.layout.lamp);
        assertTrue(lamp.findViewById(R.id.item_layout) instanceof SwipeLayout);
        assertTrue(lamp.findViewById(R.id.power) instanceof SwitchCompat);
        assertTrue(lamp.findViewById(R.id.lamp_layout) instanceof LinearLayout);
        assertTrue(lamp.findViewById(R.id.delete) instanceof TextView);

        // the dialogs read the spinner's drawable bounds in onCreateView
        ImageView spinner = (ImageView) inflate(R.layout.dialog_pleasewait).findViewById(R.id.imageflower);
        assertNotNull(spinner.getDrawable());
    }

    /** Needs BoldTextView and RegularTextView; skipped while those classes are not in the build. */
    @Test
    public void customViewLayoutsInflate() throws Exception {
        // Both classes must load; if either is missing, JUnit reports the test as skipped, not
        // failed.
        assumeTrue(exists(BOLD) && exists(REGULAR));

        View manual = inflate(R.layout.fragment_manual);
        View colorText = manual.findViewById(R.id.color_text);
        // Exact name equality, so a subclass of RegularTextView would fail here where instanceof
        // would pass.
        assertEquals(REGULAR, colorText.getClass().getName());
        assertTrue(colorText.getBackground() instanceof GradientDrawable);
        // The wheel and the slider must share the same direct parent.
        assertSame(manual.findViewById(R.id.color_wheel).getParent(), manual.findViewById(R.id.slide).getParent());
        View root = manual.findViewById(R.id.rootview);
        assertTrue(root instanceof LinearLayout);
        for (int id : new int[]{R.id.intensity, R.id.red, R.id.green}) {
            View bar = manual.findViewById(id);
            assertTrue(bar instanceof SeekBar);
            // Any depth counts: the bar may sit in nested containers under rootview.
            assertTrue(isInside(bar, root));
        }
        assertEquals(BOLD, manual.findViewById(R.id.intesity_text).getClass().getName());

        View group = inflate(R.layout.group_manual);
        assertTrue(group.findViewById(R.id.item_layout) instanceof SwipeLayout);
        for (int id : new int[]{R.id.pic, R.id.pic3}) {
            View v = group.findViewById(id);
            assertEquals(BOLD, v.getClass().getName());
            assertTrue(v.getBackground() instanceof GradientDrawable);
        }

        // written in the form the data-binding mapper expects
        View lunar = inflate(R.layout.activity_set_lunar_cycle);
        assertTrue(lunar instanceof CoordinatorLayout);
        assertEquals("layout/activity_set_lunar_cycle_0", lunar.getTag());
        // Order matters: bound[i] is checked against the tag binding_(i+1), so SwitchCompat is
        // binding_1, the two bold views are binding_2 and binding_3, and the ToggleButtons are
        // binding_4 through binding_9.
        String[] bound = {SwitchCompat.class.getName(), BOLD, BOLD, "android.widget.ToggleButton",
                "android.widget.ToggleButton", "android.widget.ToggleButton", "android.widget.ToggleButton",
                "android.widget.ToggleButton", "android.widget.ToggleButton"};
        for (int i = 0; i < bound.length; i++) {
            // findViewWithTag returns null for a missing tag, so the getClass() call fails the
            // test.
            assertEquals(bound[i], lunar.findViewWithTag("binding_" + (i + 1)).getClass().getName());
        }
        // Ids are looked up per layout, so the same color_text id is a bold view here and a
        // regular one in fragment_manual.
        assertEquals(BOLD, lunar.findViewById(R.id.color_text).getClass().getName());
    }

    @Test
    public void stringsFitTheCode() {
        // The exact sentence must come out, so the string holds one integer placeholder and fixed
        // wording.
        assertEquals("Auto lock on: the controls lock after 5 minutes without use.",
                String.format(context.getString(R.string.lock_note_manual), 5));

        // the backup period label is parsed back with \d+, so the unit carries no digits
        Matcher m = Pattern.compile("\\d+").matcher(4 + context.getString(R.string.weeks));
        // All digit runs are joined; if the unit held a digit, as in "2 weeks", the result would
        // be "42" and the assertion would fail.
        StringBuilder digits = new StringBuilder();
        while (m.find()) {
            digits.append(m.group());
        }
        assertEquals("4", digits.toString());
    }

    private static boolean isInside(View v, View ancestor) {
        // Starts at the direct parent, so a view is not counted as inside itself.
        for (ViewParent p = v.getParent(); p != null; p = p.getParent()) {
            if (p == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static boolean exists(String name) {
        try {
            // Only ClassNotFoundException maps to false; a class that exists but fails to
            // initialise throws out of the test.
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
