/*
 * Caches the name and icon views of one navigation drawer row and fills them from a
 * NavigationDrawerElement, loading the icon drawable by resource id through the row view's own
 * resources each time it is bound.
 */
package de.selbelia.morpheus.data.model.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.selbelia.morpheus.R;

public class NavigationDrawerViewModel {
	private TextView name;
	private ImageView icon;

	private View view;

	public NavigationDrawerViewModel(View view) {
		this.view = view;
		name = (TextView) this.view.findViewById(R.id.row_navigation_drawer_name);
		icon = (ImageView) this.view.findViewById(R.id.row_navigation_drawer_icon);
	}

	public void populateFrom(NavigationDrawerElement element) {
		name.setText(element.getName());
		icon.setImageDrawable(this.view.getResources().getDrawable(element.getIconId()));

	}
}
