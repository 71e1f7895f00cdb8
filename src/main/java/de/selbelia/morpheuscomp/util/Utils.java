/*
 * Holds two static helpers. One sets a ListView's height to the summed measured heights of every
 * adapter row plus its dividers. The other renders milliseconds as m:ss, or as h:mm:ss once at
 * least an hour has passed.
 */
package de.selbelia.morpheuscomp.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Utils {

    public static String TAG = "Utilities Logger";

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing null as convertView makes the adapter build a fresh view for each row.
            view = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes unspecified size specs, so each row reports its natural height.
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so n rows add n - 1 dividers, and no rows add none.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Example: 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, printed as 1:02:05. Below an
     * hour, 125,000 ms prints 2:05.
     */
    public static String millisecondsToMinutes(int ms) {
        int seconds = (ms / 1000) % 60;
        int minutes = (ms / (1000 * 60)) % 60;
        int hours = (ms / (1000 * 60 * 60)) % 60;
        if (hours > 0) {
            return String.format("%01d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%01d:%02d", minutes, seconds);
        }
    }

}
