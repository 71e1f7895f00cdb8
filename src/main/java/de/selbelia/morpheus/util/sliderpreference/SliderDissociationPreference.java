package de.selbelia.morpheus.util.sliderpreference;

import android.content.Context;
import android.util.AttributeSet;

import de.selbelia.morpheus.R;

/**
 * The delay before a stimulation detonation, in seconds: getSeekBarMin() at the slider's start and
 * getSeekBarStep() more for each of its getSeekBarSpan() positions.
 */
public class SliderDissociationPreference extends SliderPreference {

    public SliderDissociationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static int getSeekBarSpan() {
        return 60;
    }

    public static int getSeekBarStep() {
        return 1;
    }

    public static int getSeekBarMin() {
        return 10;
    }

    @Override
    protected int getPositions() {
        return getSeekBarSpan();
    }

    @Override
    protected String getValueText(int position) {
        return getContext().getString(R.string.seconds_value, getSeekBarMin() + position * getSeekBarStep());
    }
}
