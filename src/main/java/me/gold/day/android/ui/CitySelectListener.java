/*
 * Puts the city picked in a list dialog onto PersonalDJSOnlineAccountApplyActivity's city button.
 */
package me.gold.day.android.ui;

import android.content.DialogInterface;

import cn.gold.day.entity.city.CityModel;

public class CitySelectListener implements DialogInterface.OnClickListener {

    private PersonalDJSOnlineAccountApplyActivity activity;

    public CitySelectListener(PersonalDJSOnlineAccountApplyActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // which is the chosen row, an index into the activity's cities; the button's tag keeps the
        // whole city.
        CityModel city = activity.cities.get(which);
        activity.cityButton.setText(city.getCityName());
        activity.cityButton.setTag(city);
    }
}
