/*
 * Copies the content behind a Uri into a local file in 1024-byte chunks, and builds readable,
 * unique session names. createNewSessionName joins localized strings in a fixed order: the month,
 * the day of month with an ordinal suffix, a part-of-day phrase chosen by hour, and a default
 * session label. It then hands the name to addSessionNumberIfDuplicate. That method opens a Realm
 * through the RealmDB and compares the name against every stored session name. It appends or
 * raises a bracketed counter until nothing matches, then closes the Realm before returning.
 */
package de.selbelia.morpheuscomp.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.format.Time;
import android.util.Log;

import de.selbelia.morpheus.R;
import de.selbelia.morpheuscomp.data.db.RealmDB;
import de.selbelia.morpheuscomp.data.model.realm.RealmSession;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class FileUtil {

    /**
     * Failures are logged, not thrown, and the method returns void, so the caller cannot tell from
     * the call whether the copy finished.
     */
    public static void saveUriToFile(Context c, Uri uri, File output) {
        Log.i("ContentValues","saving file to uri");

        // The buffer is reused across reads, and each read fills at most 1024 bytes of it.
        byte[] bArray = new byte[1024];
        ContentResolver contentResolver = c.getContentResolver();
        try {

            InputStream inputStream = contentResolver.openInputStream(uri);
            OutputStream outputStream = new FileOutputStream(output);
            int l;

            // Read input and write to output
            while ((l = inputStream.read(bArray)) > 0) {
                // Only the first l bytes of this read are new, so the buffer is cut to that
                // length; a last short read of 300 bytes writes 300 bytes, not 1024.
                outputStream.write(Arrays.copyOfRange(bArray, 0, Math.max(0, l)));
            }

            // Close files
            inputStream.close();
            outputStream.close();
            Log.i("ContentValues", "done saving file to uri");

        } catch (Exception e) {
            Log.e("ContentValues", "error saving uri to file", e);
        }
    }

    /**
     * Time.month counts from 0 (0 is January) and monthDay from 1, matching the case labels below.
     * Example: the 2nd of March at 14:00 gives the March string, " 2", the "nd" string, a space,
     * the afternoon string and the default session name. Any space between the last two parts must
     * come from the strings themselves.
     */
    public static String createNewSessionName(Context c, RealmDB db, Time time) {
        String sessionName;
        switch (time.month) {
            case 0:  sessionName = c.getString(R.string.jan);
                break;
            case 1:  sessionName = c.getString(R.string.feb);
                break;
            case 2:  sessionName = c.getString(R.string.mar);
                break;
            case 3:  sessionName = c.getString(R.string.apr);
                break;
            case 4:  sessionName = c.getString(R.string.may);
                break;
            case 5:  sessionName = c.getString(R.string.jun);
                break;
            case 6:  sessionName = c.getString(R.string.jul);
                break;
            case 7:  sessionName = c.getString(R.string.aug);
                break;
            case 8:  sessionName = c.getString(R.string.sep);
                break;
            case 9:  sessionName = c.getString(R.string.oct);
                break;
            case 10:  sessionName = c.getString(R.string.nov);
                break;
            case 11:  sessionName = c.getString(R.string.dec);
                break;
            // A month outside 0-11 leaves an empty prefix, so the name then starts with the space
            // added next.
            default:  sessionName = "";
                break;
        }
        sessionName = sessionName + " " + time.monthDay;
        // Days 1, 21 and 31 take the st string, 2 and 22 take nd, 3 and 23 take rd, and the other
        // days up to 31 take th. A day outside 1-31 gets no suffix and no trailing space.
        switch(time.monthDay){
            case 1:  sessionName = sessionName + c.getString(R.string.st) + " ";
                break;
            case 2:  sessionName = sessionName + c.getString(R.string.nd) + " ";
                break;
            case 3:  sessionName = sessionName + c.getString(R.string.rd) + " ";
                break;
            case 4:  sessionName = sessionName + c.getString(R.string.th) + " ";
                break;
            case 5:  sessionName = sessionName + c.getString(R.string.th) + " ";
                break;
            case 6: sessionName = sessionName + c.getString(R.string.th) + " ";
                break;
            case 7: sessionName = sessionName + c.getString(R.string.th) + " ";
                break;
            case 8:  sessionName = sessionName + c.getString(R.string.th) + " ";
                break;
            case 9:  sessionName = sessionName + c.getString(R.string.th) + " ";
                break;
            case 10:  sessionName = sessionName + c.getString(R.string.th) + " ";
                break;
            case 11:  sessionName = sessionName + c.getString(R.string.th) + " ";
                break;
            case 12:  sessionName = sessionName + c.getString(R.string.th) + " ";
                break;
            case 13:  sessionName = sessionName + c.getString(R.string.th) + " ";
                break;
            case 14:  sessionName = sessionName + c.getString(R.string.th) + " ";
                break;
            case 15:  sessionName = sessionName + c.getString(R.string.th) + " ";
                break;
            case 16:  sessionName = sessionName + c.getString(R.string.th) + " ";
                break;
            case 17: sessionName = sessionName + c.getString(R.string.th) + " ";
                break;
            case 18:  sessionName = sessionName + c.getString(R.string.th) + " ";
                break;
            case 19:  sessionName = sessionName + c.getString(R.string.th) + " ";
                break;
            case 20:  sessionName = sessionName + c.getString(R.string.th) + " ";
                break;
            case 21:  sessionName = sessionName + c.getString(R.string.st) + " ";
                break;
            case 22:  sessionName = sessionName + c.getString(R.string.nd) + " ";
                break;
            case 23:  sessionName = sessionName + c.getString(R.string.rd) + " ";
                break;
            case 24:  sessionName = sessionName + c.getString(R.string.th) + " ";
                break;
            case 25:  sessionName = sessionName + c.getString(R.string.th) + " ";
                break;
            case 26:  sessionName = sessionName + c.getString(R.string.th) + " ";
                break;
            case 27: sessionName = sessionName + c.getString(R.string.th) + " ";
                break;
            case 28:  sessionName = sessionName + c.getString(R.string.th) + " ";
                break;
            case 29:  sessionName = sessionName + c.getString(R.string.th) + " ";
                break;
            case 30:  sessionName = sessionName + c.getString(R.string.th) + " ";
                break;
            case 31:  sessionName = sessionName + c.getString(R.string.st) + " ";
                break;
        }

        // Hours map to phrases: 23 and 0-2 night, 3-5 early morning, 6-8 morning, 9-11 late
        // morning, 12 mid day, 13 early afternoon, 14-15 afternoon, 16-17 late afternoon, 18 early
        // evening, 19-20 evening, and 21-22 late evening. An hour outside 0-23 adds nothing.
        switch(time.hour){
            case 0:  sessionName = sessionName + c.getString(R.string.night);
                break;
            case 1:  sessionName = sessionName + c.getString(R.string.night);
                break;
            case 2:  sessionName = sessionName + c.getString(R.string.night);
                break;
            case 3:  sessionName = sessionName + c.getString(R.string.early_morning);
                break;
            case 4:  sessionName = sessionName + c.getString(R.string.early_morning);
                break;
            case 5:  sessionName = sessionName + c.getString(R.string.early_morning);
                break;
            case 6:  sessionName = sessionName + c.getString(R.string.morning);
                break;
            case 7:  sessionName = sessionName + c.getString(R.string.morning);
                break;
            case 8:  sessionName = sessionName + c.getString(R.string.morning);
                break;
            case 9:  sessionName = sessionName + c.getString(R.string.late_morning);
                break;
            case 10:  sessionName = sessionName + c.getString(R.string.late_morning);
                break;
            case 11:  sessionName = sessionName + c.getString(R.string.late_morning);
                break;
            case 12:  sessionName = sessionName + c.getString(R.string.mid_day);
                break;
            case 13:  sessionName = sessionName + c.getString(R.string.early_afternoon);
                break;
            case 14:  sessionName = sessionName + c.getString(R.string.afternoon);
                break;
            case 15: sessionName = sessionName + c.getString(R.string.afternoon);
                break;
            case 16:  sessionName = sessionName + c.getString(R.string.late_afternoon);
                break;
            case 17: sessionName = sessionName + c.getString(R.string.late_afternoon);
                break;
            case 18: sessionName = sessionName + c.getString(R.string.early_evening);
                break;
            case 19:  sessionName = sessionName + c.getString(R.string.evening);
                break;
            case 20:  sessionName = sessionName + c.getString(R.string.evening);
                break;
            case 21:  sessionName = sessionName + c.getString(R.string.late_evening);
                break;
            case 22:  sessionName = sessionName + c.getString(R.string.late_evening);
                break;
            case 23:  sessionName = sessionName + c.getString(R.string.night);
                break;
        }
        // The default label always comes last, even when the month or suffix was left out, so
        // every generated name ends with it before the duplicate check.
        sessionName = sessionName + c.getString(R.string.default_session_name);
        // The duplicate check runs on the finished name, so any counter lands at the very end, as
        // in "... (2)".
        sessionName = addSessionNumberIfDuplicate(db,sessionName);
        return sessionName;
    }

    /**
     * Returns sessionName unchanged when no stored session has that name. Otherwise it rewrites
     * the name and scans all sessions again, so the returned name differs from every stored one.
     */
    public static String addSessionNumberIfDuplicate(RealmDB db, String sessionName) {
        // The results read below belong to this Realm, so it stays open for the whole loop and is
        // closed only afterwards.
        Realm realm = db.openRealmSession();

        RealmResults<RealmSession> realmSessions = db.findAllSessions(realm);

        // Setting i to -1 further down works because the loop's i++ brings it back to 0 before the
        // next check. The loop ends because each rename yields a higher counter than before, and
        // only finitely many stored names can match.
        for (int i = 0; i < realmSessions.size(); i++){
            if (realmSessions.get(i).getSessionName().equals(sessionName)) {
                // A name that already ends in ')' is treated as carrying a counter, which is
                // raised instead of adding a second bracket.
                if (sessionName.charAt(sessionName.length() - 1) == ')') {
                    String digitAsString = "";
                    // The digits between the last '(' and the closing bracket form the counter,
                    // and that '(' marks where the name is cut.
                    int indexOfBracket = 0;
                    // The scan stops before the closing bracket. Each '(' resets the collected
                    // digits, so only digits after the last '(' remain. For "Session (3)",
                    // digitAsString ends as "3" and indexOfBracket points at that '('.
                    for(int digitIndex = 0; digitIndex < sessionName.length()-1; digitIndex++) {
                        if (sessionName.charAt(digitIndex) == '(') {
                            indexOfBracket = digitIndex;
                            digitAsString = "";
                        }
                        if (sessionName.charAt(digitIndex) >= '0' && sessionName.charAt(digitIndex) <= '9'){
                            digitAsString = digitAsString + sessionName.charAt(digitIndex);
                        }
                    }
                    int number = Integer.parseInt(digitAsString);
                    // Cutting at indexOfBracket keeps the space before it, so "Session (3)"
                    // becomes "Session (4)".
                    sessionName = sessionName.substring(0,indexOfBracket) + "(" + Integer.toString(++number) + ")";
                } else {
                    // On the first duplicate, "Session" becomes "Session (2)", which the next pass
                    // may raise to "(3)".
                    sessionName += " (2)";
                }
                // restart the scan from the first session with the new name
                i = -1;
            }
        }
        db.closeRealmSession(realm);
        return sessionName;
    }
}
