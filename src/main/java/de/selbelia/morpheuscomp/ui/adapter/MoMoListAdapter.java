/*
 * Feeds a sectioned session list in which every SessionListElement carries a type code that picks
 * its row layout: section headers, a divider, and session rows in normal, disabled and in-progress
 * form. Callers append elements with add, which makes the attached list redraw. getItemViewType
 * hands each element's code to the list, so the list passes back into getView only rows of the
 * same type. Header and divider rows are inflated anew on every call. Session rows reuse the
 * recycled view together with its tagged MoMoListAdapterViewModel, which fills the row from the
 * element.
 */
package de.selbelia.morpheuscomp.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.selbelia.morpheus.R;
import de.selbelia.morpheuscomp.data.model.ui.MoMoListAdapterViewModel;
import de.selbelia.morpheuscomp.data.model.ui.SessionListElement;

import java.util.ArrayList;

public class MoMoListAdapter extends BaseAdapter{
    private String TAG = "sessionslist TAG";
    private Activity mActivity;
    private LayoutInflater layoutInflater;
    private ArrayList<SessionListElement> sessionsList = new ArrayList<>();
    /**
     * Number of view types reported to the list; every type code that getItemViewType returns must
     * lie in 0 to 9, and the largest constant below is 9.
     */
    private static final int COUNT_TYPE = 10;
    public static final int TYPE_HEADER_IN_PROGRESS = 0;
    public static final int TYPE_SESSION_IN_PROGRESS = 1;
    public static final int TYPE_HEADER_SESSIONS_NEW = 2;
    public static final int TYPE_SESSION = 3;
    public static final int TYPE_HEADER_COMPLETED_SESSIONS = 4;
    public static final int TYPE_DIVIDER = 5;
    public static final int TYPE_SESSION_DISABLED = 6;
    public static final int TYPE_HEADER_DISABLED_SESSIONS_NEW = 8;
    public static final int TYPE_HEADER_DISABLED_COMPLETED_SESSIONS = 9;

    public MoMoListAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * Appends at the end, so the order of add calls is the display order; notifyDataSetChanged
     * makes the attached list call getCount and getView again.
     */
    public void add(SessionListElement item) {
        sessionsList.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The element's own code decides the layout, so it must be one of the type constants and
        // below COUNT_TYPE.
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return COUNT_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoMoListAdapterViewModel holder = null;
        // Fetched from the parent's context on each call rather than kept from the constructor.
        layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int type = getItemViewType(position);
        // Any type not listed below falls to default and returns convertView exactly as it was
        // passed in.
        switch (type) {
            case TYPE_HEADER_IN_PROGRESS:
                // Header and divider rows ignore convertView and are inflated fresh each time;
                // they are not filled from the element.
                convertView = layoutInflater.inflate(R.layout.row_header_in_progress, parent, false);
                break;
            case TYPE_HEADER_SESSIONS_NEW:
                convertView = layoutInflater.inflate(R.layout.row_header_new_sessions, parent, false);
                break;
            case TYPE_HEADER_COMPLETED_SESSIONS:
                convertView = layoutInflater.inflate(R.layout.row_header_sessions_completed, parent, false);
                break;
            case TYPE_HEADER_DISABLED_SESSIONS_NEW:
                convertView = layoutInflater.inflate(R.layout.row_header_new_sessions_disabled, parent, false);
                break;
            case TYPE_HEADER_DISABLED_COMPLETED_SESSIONS:
                convertView = layoutInflater.inflate(R.layout.row_header_sessions_completed_disabled, parent, false);
                break;
            case TYPE_DIVIDER:
                convertView = layoutInflater.inflate(R.layout.row_sessions_divider, parent, false);
                break;
            case TYPE_SESSION:
                // The list only passes back a row of the same view type, so a non-null convertView
                // here is a row_sessions layout whose tag is its holder. Example: when one
                // TYPE_SESSION row scrolls off screen and another scrolls on, that row and its
                // holder are reused, and only populateFrom runs again.
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.row_sessions, parent, false);
                    holder = new MoMoListAdapterViewModel(convertView, mActivity);
                    convertView.setTag(holder);
                } else {
                    holder = (MoMoListAdapterViewModel) convertView.getTag();
                }
                // Runs for new and recycled rows alike, so a reused row never keeps the previous
                // element's data.
                holder.populateFrom(sessionsList.get(position));
                break;
            case TYPE_SESSION_DISABLED:
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.row_sessions_disabled, parent, false);
                    holder = new MoMoListAdapterViewModel(convertView, mActivity);
                    convertView.setTag(holder);
                } else {
                    holder = (MoMoListAdapterViewModel) convertView.getTag();
                }
                holder.populateFrom(sessionsList.get(position));
                break;
            case TYPE_SESSION_IN_PROGRESS:
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.row_sessions_in_progress, parent, false);
                    holder = new MoMoListAdapterViewModel(convertView, mActivity);
                    convertView.setTag(holder);
                } else {
                    holder = (MoMoListAdapterViewModel) convertView.getTag();
                }
                holder.populateFrom(sessionsList.get(position));
                break;
            default:
        }
        return convertView;
    }
}
