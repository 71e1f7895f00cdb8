/*
 * Feeds a ListView with one row per StatisticsListItem. Each row shows an emotion's icon, title
 * and description, the min, max and average of its values, and a small line chart. getView looks
 * up the icon and texts as Android resources named after the item. It computes the figures from
 * getAllValues and builds the chart from the item's per-index pre and post lists through
 * getLineData and setupChart. The adapter keeps the list it was given rather than a copy.
 */
package de.selbelia.morpheuscomp.data.model.statistics;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import de.selbelia.morpheus.R;
import de.selbelia.morpheuscomp.MoMoApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatisticsListAdapter extends BaseAdapter {

    private ArrayList<StatisticsListItem> statisticsListItems;
    private Context context;

    public StatisticsListAdapter(Context context, ArrayList<StatisticsListItem> list) {
        this.context = context;
        this.statisticsListItems = list;
    }

    @Override
    public int getCount() {
        return statisticsListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return statisticsListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View convertView;

        // A recycled row already has the inflated layout, so only a null view needs inflating.
        // Every field below is then set again, so no content from the row's earlier item stays.
        if (view == null) {
            // the first time the view is created...
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.fragment_statistics_list_item, parent, false);
        } else {
            // view got recycled...
            convertView = view;
        }

        ImageView imgEmotionLogo = (ImageView) convertView.findViewById(R.id.imgEmotionLogo);

        imgEmotionLogo.setImageResource(getEmotionDrawableResource(statisticsListItems.get(position).getName()));

        TextView txtTitle = (TextView) convertView.findViewById(R.id.txtEmotionName);
        txtTitle.setText(getEmotionTitle(statisticsListItems.get(position).getName()));

        TextView txtDesc = (TextView) convertView.findViewById(R.id.txtEmotionDescription);
        txtDesc.setText(getEmotionDescription(statisticsListItems.get(position).getName()));


        TextView txtMin = (TextView) convertView.findViewById(R.id.txtMin);
        // Collections.min and max throw NoSuchElementException on an empty list, so every item
        // needs at least one non-null value. The label's prefix string comes first, so a recycled
        // row keeps no earlier number, and the number is added in bold.
        txtMin.setText(Html.fromHtml(context.getString(R.string.min_prefix) + "<b>" + Integer.toString(Collections.min(statisticsListItems.get(position).getAllValues())) + "</b>"));

        TextView txtMax = (TextView) convertView.findViewById(R.id.txtMax);
        txtMax.setText(Html.fromHtml(context.getString(R.string.max_prefix) + "<b>" + Integer.toString(Collections.max(statisticsListItems.get(position).getAllValues())) + "</b>"));

        TextView txtAvg = (TextView) convertView.findViewById(R.id.txtAvg);
        // getAverage returns a double and %.1f rounds it to one decimal: values 3, 4 and 6 give 13
        // / 3 = 4.33, shown as 4.3. String.format uses the default locale, so the decimal
        // separator follows that locale.
        txtAvg.setText(Html.fromHtml(context.getString(R.string.avg_prefix) + "<b>" + String.format("%.1f", getAverage(statisticsListItems.get(position).getAllValues()))+ "</b>"));


        LineChart chart = (LineChart) convertView.findViewById(R.id.chart1);
        // The chart gets one data set for each of the pre and post lists that has at least one
        // non-null entry. An item with neither gets a LineData holding no data sets.
        List<ILineDataSet> lineDataSetList = getLineData(statisticsListItems.get(position));
        LineData lineData = new LineData(lineDataSetList);

        int chartBackground = MoMoApplication.getContext().getResources().getColor(R.color.gray_light);
        setupChart(chart, lineData, chartBackground);





        return convertView;
    }

    /**
     * Builds up to two data sets: the first from the post values, coloured momo_cyan, and the
     * second from the pre values, coloured momo_fusha. Both use the same line width, circle size,
     * curved line mode and left axis.
     */
    private List<ILineDataSet> getLineData(StatisticsListItem item) {
        ArrayList<Entry> entries;
        int i;
        List<ILineDataSet> dataSets = new ArrayList<>();
        ArrayList<Integer> values;

        if(item.getValuesPost().size() > 0) {

            values = item.getValuesPost();
            entries = new ArrayList<>();

            // Each entry keeps its list index as x, so a null value leaves a gap instead of
            // shifting later points left: values 3, null, 5 give the points (0, 3) and (2, 5).
            for(i = 0; i < values.size(); i++) {
                if(values.get(i) != null) {
                    float d = (float) values.get(i);
                    entries.add(new Entry(i, d));
                }
            }

            // A list holding only nulls passes the size check above but yields no entries, so no
            // data set is added for it.
            if(entries.size() > 0) {
                LineDataSet dataSetPre = new LineDataSet(entries, "Pre");
                int chartColor = MoMoApplication.getContext().getResources().getColor(R.color.momo_cyan);
                dataSetPre.setLineWidth(1.75f);
                dataSetPre.setCircleRadius(3f);
                dataSetPre.setColor(chartColor);
                dataSetPre.setCircleColor(chartColor);
                dataSetPre.setCircleColorHole(chartColor);
                dataSetPre.setHighLightColor(chartColor);
                dataSetPre.setDrawValues(true);
                dataSetPre.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                dataSetPre.setAxisDependency(YAxis.AxisDependency.LEFT);
                dataSets.add(dataSetPre);
            }


        }

        if(item.getValuesPre().size() > 0) {

            entries = new ArrayList<>();
            values = item.getValuesPre();
            for(i = 0; i < values.size(); i++) {
                if(values.get(i) != null) {
                    float d = (float) values.get(i);
                    entries.add(new Entry(i, d));
                }
            }

            if(entries.size() > 0) {
                LineDataSet dataSetPost = new LineDataSet(entries, "Post");
                int chartColor = MoMoApplication.getContext().getResources().getColor(R.color.momo_fusha);
                dataSetPost.setLineWidth(1.75f);
                dataSetPost.setCircleRadius(3f);
                dataSetPost.setColor(chartColor);
                dataSetPost.setCircleColor(chartColor);
                dataSetPost.setCircleColorHole(chartColor);
                dataSetPost.setHighLightColor(chartColor);
                dataSetPost.setDrawValues(true);
                dataSetPost.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                dataSetPost.setAxisDependency(YAxis.AxisDependency.LEFT);
                dataSets.add(dataSetPost);
            }

        }

        return dataSets;
    }

    /**
     * Turns off the description text, touch, dragging, scaling and all three axes while keeping
     * the legend, so the chart is a fixed picture of the data. invalidate comes after setData so
     * that the redraw uses the new data.
     */
    private void setupChart(LineChart chart, LineData data, int chartColor) {
        Description desc = new Description();
        desc.setText("");

        chart.setDescription(desc);
        chart.setNoDataText(context.getString(R.string.not_enough_data));
        chart.setDrawGridBackground(false);

        // disable touch gestures
        chart.setTouchEnabled(false);
        // disable scaling and dragging
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);

        chart.setBackgroundColor(chartColor);

        chart.setData(data);


        chart.getLegend().setEnabled(true);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getXAxis().setEnabled(false);

        chart.invalidate();

    }

    /**
     * Resolves the item name as a drawable resource in this app's package. getIdentifier returns 0
     * when no drawable has that name.
     */
    private int getEmotionDrawableResource(String name)
    {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * The description is the string resource named exactly like the item. If none exists,
     * getIdentifier returns 0 and getString throws Resources.NotFoundException, so every item name
     * needs a matching string.
     */
    private String getEmotionDescription(String name)
    {
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getString(resId);
    }

    /**
     * The title comes from the string named after the item plus _label, so an item named x needs a
     * string named x_label.
     */
    private String getEmotionTitle(String name)
    {
        int resId = context.getResources().getIdentifier(name+"_label", "string", context.getPackageName());
        return context.getString(resId);
    }

    /**
     * Sums into an Integer and divides as a double so the mean keeps its fraction. An empty list
     * returns the 0 sum as 0.0 instead of dividing by zero.
     */
    private double getAverage(List<Integer> list) {
        Integer sum = 0;
        if(!list.isEmpty()) {
            for(Integer i : list) {
                sum += i;
            }
            return sum / (double)list.size();
        }
        return sum;

    }
}
