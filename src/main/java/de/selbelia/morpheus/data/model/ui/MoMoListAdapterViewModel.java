/*
 * Holds the views of one session row and fills them from a SessionListElement. The row shows the
 * name, a subtitle made of the import or record label, the time since creation and a rounded
 * length, and an info button labelled with the exposure count. The constructor finds the views and
 * caches the localized unit words once; populateFrom then reuses them each time the row is bound.
 * Clicking the info button opens SessionInfoDialog for the session bound last, and that needs the
 * Activity given to the constructor to be a MainActivity.
 */
package de.selbelia.morpheus.data.model.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.selbelia.morpheus.R;
import de.selbelia.morpheus.ui.activity.MainActivity;
import de.selbelia.morpheus.ui.dialog.SessionInfoDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MoMoListAdapterViewModel {

	String TAG = "MoMoListAdapaterViewModel";

	public TextView name = null;
	public TextView subTitle = null;
	/**
	 * Updated on each populateFrom call; the click listener reads this field when it is clicked,
	 * so the dialog follows whichever session the row shows at that moment.
	 */
	private String sessionId = null;

	private Context mContext;

	private String todayString = null;
	private String yesterdayString = null;
	private String dayString = null;
	private String daysString = null;
	private String yearString = null;
	private String yearsString = null;
	private String monthString = null;
	private String monthsString = null;
	private String agoString = null;
	private String hourString = null;
	private String minuteString = null;
	private String secondString = null;
	private String playtime = null;


	public Button infoButton = null;

	/**
	 * Reads all unit words from the row's resources up front, before any populateFrom call needs
	 * them.
	 */
	public MoMoListAdapterViewModel(View rowView, Activity context) {
		name = (TextView) rowView.findViewById(R.id.name);
		subTitle = (TextView) rowView.findViewById(R.id.session_subtitle);

		todayString = rowView.getContext().getResources().getString(R.string.today);
		yesterdayString = rowView.getContext().getResources().getString(R.string.yesterday);
		dayString = rowView.getContext().getResources().getString(R.string.day);
		daysString = rowView.getContext().getResources().getString(R.string.days);
		yearString = rowView.getContext().getResources().getString(R.string.year);
		yearsString = rowView.getContext().getResources().getString(R.string.years);
		monthString = rowView.getContext().getResources().getString(R.string.month);
		monthsString = rowView.getContext().getResources().getString(R.string.months);
		agoString = rowView.getContext().getResources().getString(R.string.ago);
		hourString = rowView.getContext().getResources().getString(R.string.h);
		minuteString = rowView.getContext().getResources().getString(R.string.m);
		secondString = rowView.getContext().getResources().getString(R.string.s);
		playtime = rowView.getContext().getResources().getString(R.string.playtime);

		infoButton = (Button) rowView.findViewById(R.id.info_button);
		mContext = context;

	}

	public void populateFrom(final SessionListElement sessionListElement) {
		name.setText(sessionListElement.getName());

		sessionId = sessionListElement.getId();

		String imOrRec = sessionListElement.getImportedOrRecorded();
		String timStr = getDaysAgo(sessionListElement.getCreationDate());
		String dur = getRoundedDuration(sessionListElement.getLength());

		// Joins the label, the relative date, a period, the playtime word and the duration; the
		// duration already ends in a space.
		String subTitleStr = imOrRec + " " + timStr + ". " + playtime + " " + dur;
		subTitle.setText(subTitleStr);

		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SessionInfoDialog diag = SessionInfoDialog.newInstance(sessionId);
				diag.show(((MainActivity) mContext).getSupportFragmentManager(), "");
			}
		});
		infoButton.setText(sessionListElement.getExposures());
	}

	/* input e.g. 2017-07-21 */
	private String getDaysAgo(String creationDate) {

		// Expects yyyy-MM-dd with fixed positions. The month is made zero-based for
		// GregorianCalendar. Input that is too short throws StringIndexOutOfBoundsException, and
		// non-digit input throws NumberFormatException.
		int creationY = Integer.parseInt(creationDate.substring(0, 4));
		int creationM = Integer.parseInt(creationDate.substring(5, 7)) - 1;
		int creationD = Integer.parseInt(creationDate.substring(8, 10));

		GregorianCalendar createdAt = new GregorianCalendar(creationY, creationM, creationD);
		// Holds the current time as well, but only calendar fields are compared below.
		GregorianCalendar today = new GregorianCalendar();

		if (createdAt.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
				createdAt.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
			return todayString;
		} else if (createdAt.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
				createdAt.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) - 1) {
			return yesterdayString;
		} else if (createdAt.get(Calendar.YEAR) == today.get(Calendar.YEAR) - 1 && // created last year @ 31.12 and it is day 01 of this year
				createdAt.get(Calendar.MONTH) == Calendar.DECEMBER && createdAt.get(Calendar.DAY_OF_MONTH) == 31 && today.get(Calendar.DAY_OF_YEAR) == 1) {
			return yesterdayString;
		} else {

			// Counts months from year zero so that the difference works across years, e.g. created
			// in November (month 10) and now January (month 0) of the next year gives 12 + 0 - 10
			// = 2.
			int totalMonthsCreatedAt = createdAt.get(Calendar.YEAR) * 12 + createdAt.get(Calendar.MONTH);
			int totalMonthsNow = today.get(Calendar.YEAR) * 12 + today.get(Calendar.MONTH);

			int diffMonths = totalMonthsNow - totalMonthsCreatedAt;
			int diffYears = 0;

			String diffDays = "";
			if (createdAt.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
				// same day of month: only whole months passed
			} else {
				// When the creation day of the month is later than today's, the last month is not
				// complete. One month is removed, and the days are counted to the end of the
				// creation month plus today's day, e.g. created on day 28 of a 30-day month and
				// today is day 3 gives 30 - 28 + 3 = 5 days.
				if (createdAt.get(Calendar.DAY_OF_MONTH) > today.get(Calendar.DAY_OF_MONTH)) {
					// still one month ago
					diffMonths--;
					diffDays = Integer.toString(createdAt.getActualMaximum(Calendar.DAY_OF_MONTH) - createdAt.get(Calendar.DAY_OF_MONTH) + today.get(Calendar.DAY_OF_MONTH));
				}
				if (createdAt.get(Calendar.DAY_OF_MONTH) < today.get(Calendar.DAY_OF_MONTH)) {
					diffDays = Integer.toString(today.get(Calendar.DAY_OF_MONTH) - createdAt.get(Calendar.DAY_OF_MONTH));
				}
				// Picks the singular or plural day word; each part ends in a space so that the
				// parts join directly.
				if (diffDays.equals("1")) {
					diffDays = diffDays + " " + dayString + " ";
				} else {
					diffDays = diffDays + " " + daysString + " ";
				}
			}
			String diffYearCount = "";
			// Splits the months into whole years and the months left over, e.g. 14 months gives 1
			// year and 2 months.
			if (diffMonths > 0) {
				diffYears = diffMonths / 12;
				diffMonths = diffMonths % 12;
				diffYearCount = Integer.toString(diffYears);
			}

			String diffYearString = "";
			if (diffYears < 1) {
				diffYearString = "";
			} else if (diffYearCount.equals("1")) {
				// 1 year
				diffYearString = diffYearCount + " " + yearString + " ";
			} else {
				// at least two years
				diffYearString = diffYearCount + " " + yearsString + " ";
			}

			String diffMonthsString = "";
			if (diffMonths < 1) {
				diffMonthsString = "";
			} else {
				diffMonthsString = Integer.toString(diffMonths);
				if (diffMonthsString.equals("1")) {
					// 1 month
					diffMonthsString = diffMonthsString + " " + monthString + " ";
				} else {
					// at least two months
					diffMonthsString = diffMonthsString + " " + monthsString + " ";
				}
			}

			// Any part that is zero is an empty string, e.g. created three days earlier in the
			// same month gives "3 " + daysString + " " + agoString.
			return diffYearString + diffMonthsString + diffDays + agoString;
		}

	}

	/* input e.g. hh:mm:ss */
	private String getRoundedDuration(String length) {
		// Expects hh:mm:ss with two digits in each field; a shorter string throws
		// StringIndexOutOfBoundsException.
		int seconds = Integer.parseInt(length.substring(6, 8));
		int minutes = Integer.parseInt(length.substring(3, 5));
		int hours   = Integer.parseInt(length.substring(0, 2));

		String retStr = "";

		if (hours > 0) {
			retStr = hours + " " + hourString + " ";
		}

		// Adds a minute whenever hours are shown. Otherwise it adds one only for more than 1
		// minute and more than 30 seconds, e.g. "00:05:40" gives 6 minutes, "00:05:20" stays at 5,
		// and "01:10:00" gives 1 hour and 11 minutes.
		if (hours > 0 || (minutes > 1 && seconds > 30)) {
			minutes = minutes + 1;
		}
		// Rounding 59 minutes up gives the next full hour, e.g. "01:59:10" gives "2 h".
		if (minutes == 60) {
			minutes = 0;
			hours = hours + 1;
			retStr = hours + " " + hourString + " ";
		}

		if (minutes > 0) {
			retStr = retStr + minutes + " " + minuteString + " ";
		}

		// Seconds appear only for short lengths, with no hours and 0 or 1 minutes after rounding,
		// e.g. "00:01:40" gives "1 m 40 s " in unit words. "00:00:00" returns an empty string.
		if (hours < 1 && minutes < 2 && seconds > 0) {
			retStr = retStr + seconds + " " + secondString + " ";
		}

		return retStr;
	}
}
