/*
 * Puts the question picked in a list dialog onto PersonalQDXHSOnlineAccountApplyActivity's
 * question button.
 */
package me.gold.day.android.ui;

import android.content.DialogInterface;

import me.gold.day.android.entity.QDMibaoQuestion;

public class MibaoQuestionSelectListener implements DialogInterface.OnClickListener {

    private PersonalQDXHSOnlineAccountApplyActivity activity;

    public MibaoQuestionSelectListener(PersonalQDXHSOnlineAccountApplyActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // which indexes the activity's questions in dialog order; the button shows the name while
        // its tag keeps the whole question, id included.
        QDMibaoQuestion question = activity.questions.get(which);
        activity.mibaoButton.setText(question.getName_question());
        activity.mibaoButton.setTag(question);
    }
}
