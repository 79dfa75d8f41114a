/*
 * Holds one static flag about the Dalian account, written through a setter.
 */
package me.gold.day.android.function.p2pmessage;

public class SessionHelper {

    /** Set once a Dalian account has been opened. */
    static boolean dlsAccountSuccess;

    public static void setDLSAccountSuccess(boolean success) {
        dlsAccountSuccess = success;
    }
}
