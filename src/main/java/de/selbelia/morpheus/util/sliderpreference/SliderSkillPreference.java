package de.selbelia.morpheus.util.sliderpreference;

import android.content.Context;
import android.util.AttributeSet;

import de.selbelia.morpheus.R;

/**
 * The skill duration in seconds: getSeekBarMin() at the slider's start and
 * getSeekBarStep() more for each of its getSeekBarSpan() positions.
 */
public class SliderSkillPreference extends SliderPreference {

    public SliderSkillPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static int getSeekBarSpan() {
        return 10;
    }

    public static int getSeekBarStep() {
        return 2;
    }

    public static int getSeekBarMin() {
        return 5;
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
