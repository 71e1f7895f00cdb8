/*
 * Renders navigation drawer rows by binding each NavigationDrawerElement to a
 * NavigationDrawerViewModel kept in the row view's tag. The list given to the constructor goes to
 * the ArrayAdapter and is also kept here, and getView reads elements by position from that kept
 * list.
 */
package de.selbelia.morpheus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.selbelia.morpheus.R;
import de.selbelia.morpheus.data.model.ui.NavigationDrawerElement;
import de.selbelia.morpheus.data.model.ui.NavigationDrawerViewModel;

import java.util.List;

/**
 * Adapter to hold listelements via ViewModel for Navigation-Drawer
 * @see NavigationDrawerViewModel
 * @see de.selbelia.morpheus.data.model.ui.NavigationDrawerElement
 */

public class NavigationDrawerListAdapter extends ArrayAdapter<NavigationDrawerElement> {

    private LayoutInflater layoutInflater;
    private List<NavigationDrawerElement> elements;

    public NavigationDrawerListAdapter(Context context, int resource, int textViewResourceId, List<NavigationDrawerElement> objects, LayoutInflater layoutInflater) {
        super(context, resource, textViewResourceId, objects);
        this.layoutInflater = layoutInflater;
        // getView indexes this reference, so the positions it receives must fit the list the
        // adapter counts.
        this.elements = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NavigationDrawerViewModel viewModel;
        // Only a newly inflated row gets a new view model; a recycled row brings its own in the
        // tag, which is reused instead of being rebuilt.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.row_navigation_drawer, parent, false);

            viewModel = new NavigationDrawerViewModel(convertView);
            convertView.setTag(viewModel);
        } else {
            viewModel = (NavigationDrawerViewModel) convertView.getTag();
        }

        // Binding runs on every call, so a recycled row is refilled with the element at this
        // position.
        viewModel.populateFrom(elements.get(position));
        return convertView;
    }
}
