/*
 * Grid adapter over a fixed array of skill names: each cell shows the name as its label and a
 * thumbnail drawable looked up by that name at runtime.
 */
package de.selbelia.morpheuscomp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.selbelia.morpheus.R;

public class SkillpoolSkillsAdapter extends BaseAdapter {
	private Context context;
	private final String[] skillValues;
	private String PACKAGE_NAME;

	
	public SkillpoolSkillsAdapter(Context context, String[] skillValues) {
	    this.context = context;
	    // Cached once because getIdentifier below needs the package name for every cell.
	    PACKAGE_NAME = context.getApplicationContext().getPackageName();
	    this.skillValues = skillValues;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the root element's layout_ attributes are ignored;
			// recycled cells skip this step and are only relabelled below.
			convertView = inflater.inflate(R.layout.thumb_skill_skillpool, null);
		}

		String value = skillValues[position];
		TextView textView = (TextView) convertView.findViewById(R.id.grid_item_label);
		textView.setText(value);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.grid_item_image);
		// Builds the drawable name from the lowercased label: a value "Focus" looks up
		// skill_focus_thumbnail. getIdentifier returns 0 when no drawable has that name.
		int resId = context.getResources().getIdentifier("skill_"+value.toLowerCase()+"_thumbnail", "drawable", PACKAGE_NAME);
		imageView.setImageResource(resId);

		return convertView;
	}
	
	@Override
	public int getCount() {
		return skillValues.length;
	}
	
	@Override
	public Object getItem(int position) {
		return skillValues[position];
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
}
