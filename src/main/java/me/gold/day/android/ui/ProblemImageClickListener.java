/*
 * Forwards clicks on the question image to the Dalian step-one screen's showProblemDialog.
 */
package me.gold.day.android.ui;

import android.view.View;

/**
 * The question image of the Dalian first step opens the help dialog.
 */
public class ProblemImageClickListener implements View.OnClickListener {

    private PersonalDJSOnlineAccountActivity activity;

    public ProblemImageClickListener(PersonalDJSOnlineAccountActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // The same activity is both the receiver and the argument.
        activity.showProblemDialog(activity);
    }
}
