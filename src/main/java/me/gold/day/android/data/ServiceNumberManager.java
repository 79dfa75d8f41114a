/*
 * Holds the service numbers in one shared instance: GoldDayApplication fills it at start, and
 * screens look numbers up by type. Both methods lock the instance, so a lookup never sees a
 * half-refilled list.
 */
package me.gold.day.android.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import cn.gold.day.res.R;
import me.gold.day.android.entity.ServiceNumber;

/**
 * The QQ service numbers, read once at start from the "type:number" items of R.array.service_numbers.
 */
public class ServiceNumberManager {

    private static final ServiceNumberManager instance = new ServiceNumberManager();
    private final List<ServiceNumber> numbers = new ArrayList<ServiceNumber>();

    public static ServiceNumberManager getInstance() {
        return instance;
    }

    public synchronized void load(Context context) {
        // Clearing first makes a second load replace the list instead of adding to it.
        numbers.clear();
        for (String item : context.getResources().getStringArray(R.array.service_numbers)) {
            String[] parts = item.split(":");
            // An item "3:12345" gives type 3 and number "12345". An item without ':' or with a
            // non-numeric type throws here.
            numbers.add(new ServiceNumber(Integer.parseInt(parts[0]), parts[1]));
        }
    }

    public synchronized ServiceNumber getServiceNumber(int type) {
        // If several numbers share a type, the first one in resource order is returned.
        for (ServiceNumber number : numbers) {
            if (number.getType() == type) {
                return number;
            }
        }
        return null;
    }
}
