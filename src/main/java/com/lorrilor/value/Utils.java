/*
 * Debounces repeated UI actions with one static timestamp per action. Each check subtracts the
 * last accepted time from the current wall-clock time. If the gap is positive and below that
 * action's window, it returns true (too soon) and leaves the timestamp unchanged; otherwise it
 * records the current time and returns false. A rejected call does not move the timestamp, so the
 * window is counted from the last accepted call. The fields are plain statics without
 * synchronization, shared across the process.
 */
package com.lorrilor.value;

public class Utils {
    /**
     * Every timestamp starts at 0, so the first call to each check returns false.
     */
    private static long lastClickTime;
    private static long lastPointClickTime;
    private static long longin_skip_time;
    private static long longin_preview_time;



    private static long lastSetLunarCycleTime;
    private static long lastSetAcclimationTime;
    private static long lastAddLampClickTime;
    private static long lastEffectClickTime;
    private static long long_master_time;
    private static long long_router_time;
    private static long long_log_time;
    private static long long_back_time;
    private static long long_next_time;
    private static long long_editbackground_time;
    /**
     * This field and move_to_group_time below are separate, so islongin_move_to_group_timeClick
     * and move_to_group_time() do not block each other.
     */
    private static long long_move_to_group_time;
    private static long move_to_group_time;
    private static long long_rerefsh_time;
    private static long long_program_time;

    private static long long_newProgram_time;

    /**
     * Window of 800 ms. For example, a call at t=10000 stores 10000 and returns false; a call at
     * 10500 gives timeD 500 and returns true; a call at 10900 gives timeD 900, stores 10900 and
     * returns false.
     */
    public static boolean islong_newProgram_time() {
        long newTime = System.currentTimeMillis();
        long timeD = newTime - long_newProgram_time;
        // Because of the lower bound, a repeat in the same millisecond (timeD 0), or after the
        // system clock moves backward (negative timeD), is accepted rather than blocked.
        if (0 < timeD && timeD < 800) {
            return true;
        }
        long_newProgram_time = newTime;
        return false;
    }

    /**
     * Window of 500 ms.
     */
    public static boolean islong_next_time() {
        long newTime = System.currentTimeMillis();
        long timeD = newTime - long_next_time;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        long_next_time = newTime;
        return false;
    }

    /**
     * Window of 500 ms, tracked separately from islong_next_time.
     */
    public static boolean islong_back_time() {
        long newTime = System.currentTimeMillis();
        long timeD = newTime - long_back_time;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        long_back_time = newTime;
        return false;
    }

    /**
     * Window of 1500 ms.
     */
    public static boolean islong_master_time() {
        long newTime = System.currentTimeMillis();
        long timeD = newTime - long_master_time;
        if (0 < timeD && timeD < 1500) {
            return true;
        }
        long_master_time = newTime;
        return false;
    }
    /**
     * Window of 1500 ms, with its own timestamp separate from islong_master_time.
     */
    public static boolean islong_router_time() {
        long newTime = System.currentTimeMillis();
        long timeD = newTime - long_router_time;
        if (0 < timeD && timeD < 1500) {
            return true;
        }
        long_router_time = newTime;
        return false;
    }

    public static boolean islong_log_time() {
        long newTime = System.currentTimeMillis();
        long timeD = newTime - long_log_time;

        // A 5000 ms window, the longest of all the checks.
        if (0 < timeD && timeD < 5000) {
            return true;
        }
        long_log_time = newTime;
        return false;
    }

    public static boolean isFastDoubleClick() {
        long newTime = System.currentTimeMillis();
        long timeD = newTime - lastClickTime;

        // A 2000 ms window. Despite the name, this blocks any second call within 2 s of the last
        // accepted call, not only a true double click.
        if (0 < timeD && timeD < 2000) {
            return true;
        }
        lastClickTime = newTime;
        return false;
    }

    public static boolean isFastPointClick() {
        long newTime = System.currentTimeMillis();
        long timeD = newTime - lastPointClickTime;

        // The remaining checks all use a 1000 ms window, each with its own timestamp.
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastPointClickTime = newTime;
        return false;
    }
    public static boolean isFastEffectClick() {
        long newTime = System.currentTimeMillis();
        long timeD = newTime - lastEffectClickTime;

        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastEffectClickTime = newTime;
        return false;
    }


    public static boolean isFastAddLampClick() {
        long newTime = System.currentTimeMillis();
        long timeD = newTime - lastAddLampClickTime;

        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastAddLampClickTime = newTime;
        return false;
    }

    public static boolean isFastSetLunarCycleClick() {
        long newTime = System.currentTimeMillis();
        long timeD = newTime - lastSetLunarCycleTime;

        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastSetLunarCycleTime = newTime;
        return false;
    }

    public static boolean isFastSetAcclimationClick() {
        long newTime = System.currentTimeMillis();
        long timeD = newTime - lastSetAcclimationTime;

        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastSetAcclimationTime = newTime;
        return false;
    }

    public static boolean islongin_skip_timeClick() {
        long newTime = System.currentTimeMillis();
        long timeD = newTime - longin_skip_time;

        if (0 < timeD && timeD < 1000) {
            return true;
        }
        longin_skip_time = newTime;
        return false;
    }

    public static boolean islongin_preview_timeClick() {
        long newTime = System.currentTimeMillis();
        long timeD = newTime - longin_preview_time;

        if (0 < timeD && timeD < 1000) {
            return true;
        }
        longin_preview_time = newTime;
        return false;
    }

    /**
     * This check reads and writes long_editbackground_time.
     */
    public static boolean islongin_edit_timeClick() {
        long newTime = System.currentTimeMillis();
        long timeD = newTime - long_editbackground_time;

        if (0 < timeD && timeD < 1000) {
            return true;
        }
        long_editbackground_time = newTime;
        return false;
    }

    public static boolean islongin_move_to_group_timeClick() {
        long newTime = System.currentTimeMillis();
        long timeD = newTime - long_move_to_group_time;

        if (0 < timeD && timeD < 1000) {
            return true;
        }
        long_move_to_group_time = newTime;
        return false;
    }

    /**
     * The method shares its name with the field it updates; unqualified move_to_group_time inside
     * refers to the field.
     */
    public static boolean move_to_group_time() {
        long newTime = System.currentTimeMillis();
        long timeD = newTime - move_to_group_time;

        if (0 < timeD && timeD < 1000) {
            return true;
        }
        move_to_group_time = newTime;
        return false;
    }
    ////////////////////rerefsh time
    public static boolean long_rerefsh_time_time() {
        long newTime = System.currentTimeMillis();
        long timeD = newTime - long_rerefsh_time;

        if (0 < timeD && timeD < 1000) {
            return true;
        }
        long_rerefsh_time = newTime;
        return false;
    }

    /**
     * Window of 1000 ms, using long_program_time, which is separate from the 800 ms
     * long_newProgram_time check.
     */
    public static boolean long_program_time() {
        long newTime = System.currentTimeMillis();
        long timeD = newTime - long_program_time;

        if (0 < timeD && timeD < 1000) {
            return true;
        }
        long_program_time = newTime;
        return false;
    }
}
