/*
 * Stores and reads the login session in the private "user_session" preferences; LoginActivity
 * writes it, and every server request reads the token back.
 */
package cn.gold.day.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The logged-in session, kept in SharedPreferences: the token the account server issued and the phone.
 */
public class UserSessionDao {

    private final SharedPreferences preferences;

    public UserSessionDao(Context context) {
        preferences = context.getSharedPreferences("user_session", Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        // A null token and an empty token both count as logged out.
        return !TextUtils.isEmpty(getToken());
    }

    public String getToken() {
        return preferences.getString("token", null);
    }

    public void saveSession(String token, String phone) {
        // apply changes the in-memory values at once and writes them to disk later, so a getToken
        // right after this already sees the new token.
        preferences.edit().putString("token", token).putString("phone", phone).apply();
    }
}
