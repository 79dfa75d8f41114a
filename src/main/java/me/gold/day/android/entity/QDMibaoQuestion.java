/*
 * A question filled by Gson: its id identifies it to the server, and its name is shown for the
 * user to choose.
 */
package me.gold.day.android.entity;

/**
 * A security question of the Qingdao account server.
 */
public class QDMibaoQuestion {

    private String id_question;
    private String name_question;

    public String getId_question() {
        return id_question;
    }

    public String getName_question() {
        return name_question;
    }
}
