/*
 * Shows a grid of skills from a fixed array of names. Each cell gets the name as its label and a
 * drawable whose resource name is built from that name. Count, item and id all come straight from
 * the array and the position.
 */
package de.selbelia.morpheus.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.selbelia.morpheus.R;

/**
 * Adapter to hold listelements via GridLayout and an array of skill names
 */

public class SkillpoolSkillsAdapter extends BaseAdapter {

    private Context context;
    private String PACKAGE_NAME;

    private final String[] skillValues;


    public SkillpoolSkillsAdapter(Context context, String[] skillValues) {
        this.context = context;
        // The package name is read once here because getView needs it for every resource lookup.
        this.PACKAGE_NAME = context.getApplicationContext().getPackageName();
        this.skillValues = skillValues;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View gridView = convertView;

        // A recycled cell keeps its layout; label and image are overwritten below on every call.
        if (gridView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // get layout from thumb_skill_skillpool.xml
            gridView = inflater.inflate(R.layout.thumb_skill_skillpool, null);

        }

        String SkillValue = skillValues[position];
        // set name
        TextView textView = (TextView) gridView.findViewById(R.id.grid_item_label);
        textView.setText(SkillValue);

        // set image based on selected text
        ImageView imageView = (ImageView) gridView.findViewById(R.id.grid_item_image);

        // For example, "Jump" becomes "skill_jump_thumbnail", so a drawable with that lowercase
        // name must exist.
        String mDrawableName = "skill_" + SkillValue.toLowerCase() + "_thumbnail";
        // getIdentifier returns 0 when no drawable of that name exists in the package.
        int resID = context.getResources().getIdentifier(mDrawableName, "drawable", PACKAGE_NAME);
        imageView.setImageResource(resID);

        return gridView;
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
