/*
 * Finds a navigation drawer row's name and icon views once in the constructor. populateFrom then
 * sets the element's name and the drawable for its icon id, resolved through the row view's
 * resources.
 */
package de.selbelia.morpheuscomp.data.model.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.selbelia.morpheus.R;
import de.selbelia.morpheus.data.model.ui.NavigationDrawerElement;

public class NavigationDrawerViewModel {

    private TextView name;
    private ImageView icon;
    private View view;

    public NavigationDrawerViewModel(View view) {
        this.view = view;
        name = (TextView) view.findViewById(R.id.row_navigation_drawer_name);
        icon = (ImageView) view.findViewById(R.id.row_navigation_drawer_icon);
    }

    public void populateFrom(NavigationDrawerElement element) {
        name.setText(element.getName());
        icon.setImageDrawable(view.getResources().getDrawable(element.getIconId()));
    }
}
