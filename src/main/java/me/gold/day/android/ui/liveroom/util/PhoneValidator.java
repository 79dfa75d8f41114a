package me.gold.day.android.ui.liveroom.util;

/**
 * Phone-number format check shared by the account forms.
 */
public class PhoneValidator {

    /** A mainland mobile number: 1, then 3 to 9, then nine digits. */
    public static boolean isMobileNumber(String text) {
        // Null is invalid; matches must cover the whole text, so 13800138000 passes while
        // 12345678901 fails.
        return text != null && text.matches("1[3-9]\\d{9}");
    }
}
