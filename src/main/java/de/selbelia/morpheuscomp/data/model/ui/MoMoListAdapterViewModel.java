/*
 * Binds one session list row. The constructor finds the row's name, subtitle and info button views
 * and reads every localized word it needs once, and populateFrom then fills those views from a
 * SessionListElement. The subtitle joins the imported-or-recorded text, a relative age that
 * getDaysAgo builds from the creation date, and a rounded playtime from getRoundedDuration. The
 * info button's text is the exposure count, and a click on it opens a SessionInfoDialog for the
 * session.
 */
package de.selbelia.morpheuscomp.data.model.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.selbelia.morpheus.R;
import de.selbelia.morpheuscomp.ui.activity.MainActivity;
import de.selbelia.morpheuscomp.ui.dialog.SessionInfoDialog;

import java.util.GregorianCalendar;

public class MoMoListAdapterViewModel {

    String TAG = "MoMoListAdapaterViewModel";

    public TextView name=null;
    public TextView subTitle=null;
    private String sessionId=null;
    private String todayString=null;
    private String yesterdayString=null;
    private String dayString=null;
    private String daysString=null;
    private String yearString=null;
    private String yearsString=null;
    private String monthString=null;
    private String monthsString=null;
    private String agoString=null;
    private String hourString=null;
    private String minuteString=null;
    private String secondString=null;
    private String playtime=null;
    public Button infoButton=null;

    private Context mContext = null;

    public MoMoListAdapterViewModel(View base, Activity activity) {

        name = (TextView) base.findViewById(R.id.name);
        subTitle = (TextView) base.findViewById(R.id.session_subtitle);

        todayString = base.getContext().getResources().getString(R.string.today);
        yesterdayString = base.getContext().getResources().getString(R.string.yesterday);
        dayString = base.getContext().getResources().getString(R.string.day);
        daysString = base.getContext().getResources().getString(R.string.days);
        yearString = base.getContext().getResources().getString(R.string.year);
        yearsString = base.getContext().getResources().getString(R.string.years);
        monthString = base.getContext().getResources().getString(R.string.month);
        monthsString = base.getContext().getResources().getString(R.string.months);
        agoString = base.getContext().getResources().getString(R.string.ago);
        hourString = base.getContext().getResources().getString(R.string.h);
        minuteString = base.getContext().getResources().getString(R.string.m);
        secondString = base.getContext().getResources().getString(R.string.s);
        playtime = base.getContext().getResources().getString(R.string.playtime);

        infoButton = (Button) base.findViewById(R.id.info_button);

        // The activity is kept and cast to MainActivity on each click, so passing any other
        // Activity makes the click throw ClassCastException.
        mContext = activity;


    }

    public void populateFrom(SessionListElement e) {

        name.setText(e.getName());
        sessionId = e.getId();

        String importRecordString = e.getImportedOrRecorded();
        String daysAgoString = getDaysAgo(e.getCreationDate());
        String roundedLength = getRoundedDuration(e.getLength());

        String subTitleText = importRecordString + " " + daysAgoString + ". " + playtime + " " + roundedLength;
        subTitle.setText(subTitleText);

        // The listener reads the sessionId field when clicked, not when set, so after populateFrom
        // runs again for another element the button opens that element's session.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show session info dialog fragment
                SessionInfoDialog dialog = SessionInfoDialog.newInstance(sessionId);
                dialog.show(((MainActivity) mContext).getSupportFragmentManager(), "");
            }
        });

        infoButton.setText(e.getExposures());


    }


    /**
     * Expects creationDate to start with year, month and day in the form yyyy-MM-dd. The month is
     * lowered by one because GregorianCalendar counts months from 0.
     */
    private String getDaysAgo(String creationDate) {

        int year, month, day;
        year = Integer.parseInt(creationDate.substring(0, 4));
        month = Integer.parseInt(creationDate.substring(5, 7)) - 1;
        day = Integer.parseInt(creationDate.substring(8, 10));
        GregorianCalendar cal = new GregorianCalendar(year,month,day);

        GregorianCalendar today = new GregorianCalendar();

        if(cal.get(GregorianCalendar.YEAR) == today.get(GregorianCalendar.YEAR) && cal.get(GregorianCalendar.DAY_OF_YEAR) ==today.get(GregorianCalendar.DAY_OF_YEAR)) {
            //today
            return todayString;
        }

        if(cal.get(GregorianCalendar.YEAR) == today.get(GregorianCalendar.YEAR) && cal.get(GregorianCalendar.DAY_OF_YEAR) ==today.get(GregorianCalendar.DAY_OF_YEAR) - 1) {
            //yesterday
            return yesterdayString;
        }

        // Catches yesterday across a year boundary, which the day-of-year check above misses
        // because the years differ.
        if(cal.get(GregorianCalendar.YEAR) == today.get(GregorianCalendar.YEAR) - 1 && cal.get(GregorianCalendar.MONTH) == GregorianCalendar.DECEMBER &&
                cal.get(GregorianCalendar.DAY_OF_MONTH) == 31 && today.get(GregorianCalendar.DAY_OF_YEAR) == 1) {
            //yesterday
            return yesterdayString;
        }

        // Counts whole calendar months between the two dates from year and month alone. The day
        // check below lowers this by one when the creation day of month comes after today's.
        int monthsAgo = (today.get(GregorianCalendar.YEAR) * 12) - (cal.get(GregorianCalendar.YEAR) * 12) + today.get(GregorianCalendar.MONTH) - cal.get(GregorianCalendar.MONTH);


        String daysAgoString="";
        // When both dates share the day of month, the days part is left out, so the text shows
        // only years and months.
        if(cal.get(GregorianCalendar.DATE) != today.get(GregorianCalendar.DATE)) {
            int daysAgo = 0;
            if (cal.get(GregorianCalendar.DAY_OF_MONTH) > today.get(GregorianCalendar.DAY_OF_MONTH)) {
                // Borrows a month: the days left in the creation month plus today's day. Created
                // on day 28 of a 31-day month with today on day 3 gives 3 + 31 - 28 = 6 days and
                // one month fewer.
                daysAgo = today.get(GregorianCalendar.DAY_OF_MONTH) + cal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH) - cal.get(GregorianCalendar.DAY_OF_MONTH);
                monthsAgo--;
            }
            if (cal.get(GregorianCalendar.DAY_OF_MONTH) < today.get(GregorianCalendar.DAY_OF_MONTH)) {
                daysAgo = today.get(GregorianCalendar.DAY_OF_MONTH) - cal.get(GregorianCalendar.DAY_OF_MONTH);

            }
            daysAgoString = Integer.toString(daysAgo);
            if (daysAgoString.equals("1")) {
                daysAgoString = daysAgoString + " " + this.dayString + " ";
            } else
                daysAgoString = daysAgoString + " " + this.daysString + " ";
        }

        String yrsAgoString="";
        int yrsAgo = 0;
        // Splits the month count into years and remaining months, so 14 months gives 1 year and 2
        // months. The result then joins years, months, days and the ago word, with each part
        // ending in a space.
        if(monthsAgo > 0){
            yrsAgo = monthsAgo / 12;
            monthsAgo = monthsAgo % 12;
            yrsAgoString = Integer.toString(yrsAgo);
        }

        String yearsAgoString="";

        if(yrsAgo < 1) {

        } else if (yrsAgoString.equals("1")) {
            yearsAgoString = yrsAgoString + " " + this.yearString + " ";
        } else
        {
            yearsAgoString = yrsAgoString + " " + this.yearsString + " ";
        }

        String moAgoString = "";
        if(monthsAgo >= 1) {
            moAgoString = Integer.toString(monthsAgo);
            if (moAgoString.equals("1")) {
                moAgoString = moAgoString + " " + this.monthString + " ";
            } else
                moAgoString = moAgoString + " " + this.monthsString + " ";
        }


        return yearsAgoString+moAgoString+daysAgoString+this.agoString;
    }

    /**
     * Expects duration as HH:mm:ss and reads hours, minutes and seconds from fixed positions.
     * Seconds appear only when there are no hours and fewer than two minutes: 00:05:45 rounds to 6
     * minutes with no seconds, while 00:01:20 stays 1 minute 20 seconds. Each part ends in a
     * space.
     */
    private String getRoundedDuration(String duration) {

        int hours;
        int min;
        int sec;
        String returnString = "";

        sec = Integer.parseInt(duration.substring(6, 8));
        min = Integer.parseInt(duration.substring(3, 5));
        hours = Integer.parseInt(duration.substring(0, 2));

        if(hours > 0) {
            returnString = hours + " " + this.hourString + " ";
        }

        if(hours > 0 || ((min > 1) && (sec > 30)))
            min = min + 1;
        // Rounding 59 minutes up gives the next full hour, e.g. 01:59:10 gives 2 h.
        if(min == 60) {
            min = 0;
            hours = hours + 1;
            // Rebuilds the hour part instead of appending to it, so the earlier hour text is
            // replaced by the raised hour count.
            returnString = hours + " " + this.hourString + " ";
        }

        if(min > 0) {
            returnString = returnString + min + " " + this.minuteString + " ";
        }

        if(hours < 1 && min < 2 && sec > 0) {
            returnString = returnString + sec + " " + this.secondString + " ";
        }

        return returnString;
    }
}
