package de.selbelia.morpheus.util.sliderpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import de.selbelia.morpheus.R;

/**
 * A setting chosen on a slider. It is stored as a float from 0 (slider at its start) to 1 (slider
 * at its end), 0.5 by default; readers map it back onto the slider's range. This one counts
 * minutes up to getSeekBarMax(); at 0 it shows the disabled string.
 */
public class SliderPreference extends Preference {
    private static String disabledString = "";
    private float value;

    public SliderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_slider);
    }

    /**
     * The text a slider at 0 shows. Set before the preferences are inflated.
     */
    public static void setDisabledString(String disabledString) {
        SliderPreference.disabledString = disabledString;
    }

    /**
     * The slider ends at 30 minutes.
     */
    public static int getSeekBarMax() {
        return 30;
    }

    /**
     * Positions of the slider after its start.
     */
    protected int getPositions() {
        return getSeekBarMax();
    }

    protected String getValueText(int position) {
        return getContext().getString(R.string.minutes_value, position);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getFloat(index, 0.5f);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        value = restorePersistedValue ? getPersistedFloat(0.5f) : (Float) defaultValue;
        persistFloat(value);
    }

    @Override
    public CharSequence getSummary() {
        int position = Math.round(value * getPositions());
        return position == 0 ? disabledString : getValueText(position);
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);
        SeekBar seekBar = view.findViewById(R.id.slider_seekbar);
        seekBar.setMax(getPositions());
        seekBar.setProgress(Math.round(value * getPositions()));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    value = (float) progress / getPositions();
                    persistFloat(value);
                    ((TextView) view.findViewById(android.R.id.summary)).setText(getSummary());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
