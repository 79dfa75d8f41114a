/*
 * Item handler for the province dialog of PersonalDJSOnlineAccountApplyActivity; it writes
 * straight into that activity's fields and starts its city load.
 */
package me.gold.day.android.ui;

import android.content.DialogInterface;

import cn.gold.day.entity.city.ProvinceModel;
import cn.gold.day.res.R;

/**
 * The picked province goes to the province button; the city is cleared and the province's cities load.
 */
public class ProvinceSelectListener implements DialogInterface.OnClickListener {

    private PersonalDJSOnlineAccountApplyActivity activity;

    public ProvinceSelectListener(PersonalDJSOnlineAccountApplyActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row, used as an index into the already loaded provinces list.
        ProvinceModel province = activity.provinces.get(which);
        activity.provinceButton.setText(province.getProvinceName());
        // The tag holds the chosen model for later reading; the text is for display only.
        activity.provinceButton.setTag(province);
        activity.cityButton.setText(R.string.account_choose_city);
        activity.cityButton.setTag(null);
        // Nulled so callers waiting for cities to be non-null wait for the new province's list,
        // not the previous one; the city choice is reset for the same reason.
        activity.cities = null;
        activity.new LoadCitiesTask().execute(new ProvinceModel[] { province });
    }
}
