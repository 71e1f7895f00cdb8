/*
 * Fills a list view with one row per StatisticsListItem. Each row shows an image, a title and a
 * description found by the item's name, the min, max and average of all its values, and a line
 * chart. getView reuses a recycled row when one is offered and sets every field again. It then
 * builds up to two chart lines through getLineData and passes them to setupChart for fixed
 * styling. Resource lookups use the item name: the drawable and the description string use the
 * name as it is, and the title uses the name plus "_label".
 */
package de.selbelia.morpheus.data.model.statistics;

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
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import de.selbelia.morpheus.MoMoApplication;
import de.selbelia.morpheus.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatisticsListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference and indexed directly by position in getCount, getItem and getView.
     */
    private ArrayList<StatisticsListItem> statisticsListItems;

    public StatisticsListAdapter(Context context, ArrayList<StatisticsListItem> statisticsListItems) {
        this.context = context;
        this.statisticsListItems = statisticsListItems;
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View listView, ViewGroup parent) {

        // Inflates a new row only when no recycled view is offered; a recycled row keeps its old
        // contents until each field below is set again.
        if (listView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listView = inflater.inflate(R.layout.fragment_statistics_list_item, parent, false);
        }

        // Fill logo
        ((ImageView) listView.findViewById(R.id.imgEmotionLogo)).setImageResource(getEmotionDrawableResource(statisticsListItems.get(position).getName()));

        // Fill title
        ((TextView) listView.findViewById(R.id.txtEmotionName)).setText(getEmotionTitle(statisticsListItems.get(position).getName()));

        // Fill description
        ((TextView) listView.findViewById(R.id.txtEmotionDescription)).setText(getEmotionDescription(statisticsListItems.get(position).getName()));

        // Fill info data
        TextView txtMin = ((TextView) listView.findViewById(R.id.txtMin));
        // The label is rebuilt from its prefix string, so a recycled row shows no earlier value,
        // and the value is appended in bold. Collections.min and Collections.max need at least one
        // value, so the item must hold at least one non-null point.
        txtMin.setText(Html.fromHtml(context.getString(R.string.min_prefix) + "<b>"+Integer.toString(Collections.min(statisticsListItems.get(position).getAllValues()))+"</b>"));

        TextView txtMax = ((TextView) listView.findViewById(R.id.txtMax));
        txtMax.setText(Html.fromHtml(context.getString(R.string.max_prefix) + "<b>"+Integer.toString(Collections.max(statisticsListItems.get(position).getAllValues()))+"</b>"));

        TextView txtAvg = ((TextView) listView.findViewById(R.id.txtAvg));
        txtAvg.setText(Html.fromHtml(context.getString(R.string.avg_prefix) + "<b>"+String.format("%.1f", getAverage(statisticsListItems.get(position).getAllValues()))+"</b>"));

        // Setup graph
        LineChart lineChart = ((LineChart) listView.findViewById(R.id.chart1));
        List<ILineDataSet> lines = getLineData(statisticsListItems.get(position));

        // The background color is read through the application-wide context, while the labels use
        // the adapter's own context.
        setupChart(lineChart, new LineData(lines), MoMoApplication.getContext().getResources().getColor(R.color.gray_light));

        return listView;
    }

    /**
     * Returns zero, one or two line sets, one for each value list that is non-empty and holds at
     * least one non-null value.
     */
    private List<ILineDataSet> getLineData(StatisticsListItem sessionData) {

        List<ILineDataSet> lines = new ArrayList<>();

        if (sessionData.getValuesPost().size() > 0) {

            ArrayList<Integer> values = sessionData.getValuesPost();

            ArrayList<Entry> entries = new ArrayList<>();

            // The x value is the index in the full list with nulls counted, so gaps keep later
            // points in place, e.g. values [4, null, 6] give the entries (0, 4) and (2, 6).
            for (int i = 0; i < values.size(); i++) {
                Integer val = values.get(i);
                if (val == null) {
                    continue;
                }
                float valFloat = val.floatValue();
                entries.add(new Entry(i, valFloat));
            }

            // A list made only of nulls yields no entries and so adds no line.
            if (entries.size() > 0) {
                LineDataSet lineDataPreSet = new LineDataSet(entries, "Pre");

                int color = MoMoApplication.getContext().getResources().getColor(R.color.momo_cyan);

                lineDataPreSet.setLineWidth(1.75f);
                lineDataPreSet.setCircleRadius(3f);
                lineDataPreSet.setColor(color);
                lineDataPreSet.setCircleColor(color);
                lineDataPreSet.setCircleColorHole(color);
                lineDataPreSet.setHighLightColor(color);
                lineDataPreSet.setDrawValues(true);
                lineDataPreSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                lineDataPreSet.setAxisDependency(YAxis.AxisDependency.LEFT);

                lines.add(lineDataPreSet);
            }
        }

        if (sessionData.getValuesPre().size() > 0) {

            ArrayList<Integer> values = sessionData.getValuesPre();

            ArrayList<Entry> entries = new ArrayList<>();

            // Uses the same index-as-x rule as the first list, so points from both lists that
            // share an index line up on the x axis.
            for (int i = 0; i < values.size(); i++) {
                Integer val = values.get(i);
                if (val == null) {
                    continue;
                }
                float valFloat = val.floatValue();
                entries.add(new Entry(i, valFloat));
            }

            if (entries.size() > 0) {

                LineDataSet lineDataPostSet = new LineDataSet(entries, "Post");

                int color = MoMoApplication.getContext().getResources().getColor(R.color.momo_fusha);

                lineDataPostSet.setLineWidth(1.75f);
                lineDataPostSet.setCircleRadius(3f);
                lineDataPostSet.setColor(color);
                lineDataPostSet.setCircleColor(color);
                lineDataPostSet.setCircleColorHole(color);
                lineDataPostSet.setHighLightColor(color);
                lineDataPostSet.setDrawValues(true);
                lineDataPostSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                lineDataPostSet.setAxisDependency(YAxis.AxisDependency.LEFT);

                lines.add(lineDataPostSet);
            }
        }

        return lines;
    }


    /**
     * Applies fixed styling: an empty description, no touch, drag or scale, no axes, and a legend.
     * The data is set before the legend is read, and invalidate makes the reused chart view redraw
     * with the new data.
     */
    private void setupChart(LineChart chart, LineData data, int color) {

        Description description = new Description();
        description.setText("");
        chart.setDescription(description);

        // Sets the text the chart shows when it has no data to draw.
        chart.setNoDataText(context.getString(R.string.not_enough_data));

        chart.setDrawGridBackground(false);

        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);

        chart.setBackgroundColor(color);

        chart.setData(data);

        Legend legend = chart.getLegend();

        legend.setEnabled(true);

        // no axis
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);

        // no x-axis
        chart.getXAxis().setEnabled(false);

        chart.invalidate();
    }

    private int getEmotionDrawableResource(String emotion) {
        // getIdentifier returns 0 when no drawable carries this name.
        return context.getResources().getIdentifier(emotion, "drawable", context.getPackageName());
    }

    private String getEmotionDescription(String emotion) {
        // If no string carries this name, resid is 0 and getString throws
        // Resources.NotFoundException.
        int resid = context.getResources().getIdentifier(emotion, "string", context.getPackageName());
        return context.getString(resid);
    }


    private String getEmotionTitle(String emotion) {
        // Looks up the string named after the item with "_label" appended, e.g. an item named
        // "calm" reads the string "calm_label".
        int resid = context.getResources().getIdentifier(emotion + "_label", "string", context.getPackageName());
        return context.getString(resid);
    }

    /**
     * Sums into an Integer and divides as a double, e.g. [3, 4, 4] gives 11 / 3 = 3.67, which
     * getView shows as 3.7 with its %.1f format. An empty list returns 0. The list from
     * getAllValues holds no nulls, so unboxing does not fail here.
     */
    private double getAverage(List<Integer> scores) {
        Integer sum = 0;
        if (!scores.isEmpty()) {
            for (Integer mark : scores) {
                sum += mark;
            }
            return sum.doubleValue() / scores.size();
        }
        return sum;
    }

}
