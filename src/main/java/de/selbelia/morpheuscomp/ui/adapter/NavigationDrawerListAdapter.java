/*
 * Drawer list adapter that inflates row_navigation_drawer with the inflater passed in and attaches
 * a NavigationDrawerViewModel to each new row as its tag. On recycled rows it takes that holder
 * back and fills the row from the element at the position.
 */
package de.selbelia.morpheuscomp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.selbelia.morpheus.R;
import de.selbelia.morpheus.data.model.ui.NavigationDrawerElement;
import de.selbelia.morpheuscomp.data.model.ui.NavigationDrawerViewModel;

import java.util.List;

public class NavigationDrawerListAdapter extends ArrayAdapter<NavigationDrawerElement> {
	private List<NavigationDrawerElement> elements;
	private LayoutInflater layoutInflater;
	
	public NavigationDrawerListAdapter(Context context, int resource, int textViewResourceId,
			List<NavigationDrawerElement> objects, LayoutInflater layoutInflater) {
		super(context, resource, textViewResourceId, objects);
		this.layoutInflater = layoutInflater;
		this.elements = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NavigationDrawerViewModel holder = null;

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.row_navigation_drawer, parent, false);
			holder = new NavigationDrawerViewModel(convertView);
			convertView.setTag(holder);
		} else {
			holder = (NavigationDrawerViewModel) convertView.getTag();
		}
		// Filling happens on new and reused rows alike; elements is the list given to the
		// constructor, read by position.
		holder.populateFrom(elements.get(position));
		return convertView;
	}
}
