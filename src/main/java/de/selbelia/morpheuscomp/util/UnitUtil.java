/*
 * Formats a millisecond duration as zero-padded hours:minutes:seconds, taking whole hours out of
 * the minutes and whole minutes out of the seconds. For example, 3,725,000 ms gives 01:02:05.
 */
package de.selbelia.morpheuscomp.util;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class UnitUtil {

    public static String durationToString(long milliseconds) {
        return String.format(Locale.GERMANY,"%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(milliseconds),
                TimeUnit.MILLISECONDS.toMinutes(milliseconds) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }
}
