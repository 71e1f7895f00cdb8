/*
 * Feeds a ListView with session rows and section headers held in one in-memory list, where each
 * element's own type picks the row layout. Elements are appended through add, which refreshes the
 * list immediately; positions map directly to list indices and also serve as item ids. Rows of the
 * three session types reuse recycled views and pass their SessionListElement to a
 * MoMoListAdapterViewModel stored in the view's tag. Header and divider rows are inflated fresh on
 * every call and show no element data.
 */
package de.selbelia.morpheus.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.selbelia.morpheus.R;
import de.selbelia.morpheus.data.model.ui.MoMoListAdapterViewModel;
import de.selbelia.morpheus.data.model.ui.SessionListElement;

import java.util.ArrayList;

/**
 * Adapter to hold listelements via ViewModel
 * @see MoMoListAdapterViewModel
 * @see SessionListElement
 */

public class MoMoListAdapter extends BaseAdapter {

    private String TAG = "sessionslist TAG";
    private Activity mActivity;
    /**
     * Display order is the order of add calls; nothing here sorts or removes elements.
     */
    private ArrayList<SessionListElement> sessionsList = new ArrayList<>();

    private LayoutInflater layoutInflater;

    /**
     * These ids double as Android view types, so each must lie between 0 and getViewTypeCount()
     * minus 1; the defined ids run from 0 to 9, within COUNT_TYPE of 10.
     */
    public static final int TYPE_HEADER_IN_PROGRESS = 0;
    public static final int TYPE_SESSION_IN_PROGRESS = 1;
    public static final int TYPE_HEADER_SESSIONS_NEW = 2;
    public static final int TYPE_SESSION = 3;
    public static final int TYPE_HEADER_COMPLETED_SESSIONS = 4;
    public static final int TYPE_DIVIDER = 5;
    public static final int TYPE_SESSION_DISABLED = 6;
    public static final int TYPE_HEADER_DISABLED_SESSIONS_NEW = 8;
    public static final int TYPE_HEADER_DISABLED_COMPLETED_SESSIONS = 9;

    private static final int COUNT_TYPE = 10;

    public MoMoListAdapter(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Every single add triggers a list refresh, so adding n elements refreshes n times.
     */
    public void add(SessionListElement sessionListElement) {
        sessionsList.add(sessionListElement);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return sessionsList.get(position).getType();
    }

    @Override
    public int getCount() {
        return sessionsList.size();
    }

    @Override
    public Object getItem(int position) {
        return sessionsList.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        MoMoListAdapterViewModel MoMoViewModel;
        // The inflater is fetched from the parent's context on each call and overwrites the field
        // every time.
        this.layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (getItemViewType(position)) {
            case TYPE_HEADER_IN_PROGRESS:
                return layoutInflater.inflate(R.layout.row_header_in_progress, parent, false);

            case TYPE_SESSION_IN_PROGRESS:

                // Because several view types are reported, ListView offers only a recycled view
                // made for this same type, so its tag holds the view model created when this row
                // layout was first inflated.
                if (view == null) {
                    view = layoutInflater.inflate(R.layout.row_sessions_in_progress, parent, false);
                    MoMoViewModel = new MoMoListAdapterViewModel(view, mActivity);

                    view.setTag(MoMoViewModel);
                } else {
                    MoMoViewModel = (MoMoListAdapterViewModel) view.getTag();
                }
                // Binding runs for new and recycled views alike, so a reused row shows the current
                // element and not the one it last held.
                MoMoViewModel.populateFrom(sessionsList.get(position));
                return view;

            case TYPE_HEADER_SESSIONS_NEW:
                return layoutInflater.inflate(R.layout.row_header_new_sessions, parent, false);

            case TYPE_SESSION:

                if (view == null) {
                    view = layoutInflater.inflate(R.layout.row_sessions, parent, false);
                    MoMoViewModel = new MoMoListAdapterViewModel(view, mActivity);

                    view.setTag(MoMoViewModel);
                } else {
                    MoMoViewModel = (MoMoListAdapterViewModel) view.getTag();
                }
                MoMoViewModel.populateFrom(sessionsList.get(position));
                return view;

            case TYPE_HEADER_COMPLETED_SESSIONS:
                return layoutInflater.inflate(R.layout.row_header_sessions_completed, parent, false);

            case TYPE_DIVIDER:
                return layoutInflater.inflate(R.layout.row_sessions_divider, parent, false);

            case TYPE_SESSION_DISABLED:
                if (view == null) {
                    view = layoutInflater.inflate(R.layout.row_sessions_disabled, parent, false);
                    MoMoViewModel = new MoMoListAdapterViewModel(view, mActivity);

                    view.setTag(MoMoViewModel);
                } else {
                    MoMoViewModel = (MoMoListAdapterViewModel) view.getTag();
                }
                MoMoViewModel.populateFrom(sessionsList.get(position));
                return view;

            case TYPE_HEADER_DISABLED_SESSIONS_NEW:
                return layoutInflater.inflate(R.layout.row_header_new_sessions_disabled, parent, false);
            case TYPE_HEADER_DISABLED_COMPLETED_SESSIONS:
                return layoutInflater.inflate(R.layout.row_header_sessions_completed_disabled, parent, false);

        }
        // A type with no matching case reaches this line and returns the recycled view exactly as
        // passed in, which may be null.
        return view;
    }


    @Override
    public long getItemId(int position) {
        // The item id is the position itself, so ids shift whenever elements before it change.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the largest type id plus one; with ids up to 9 this is 10.
        return COUNT_TYPE;
    }

}
