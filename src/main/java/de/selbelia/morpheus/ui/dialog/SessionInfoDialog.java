/*
 * Lists the exposures of one session in a dialog. newInstance stores the session id in the
 * fragment arguments, and onCreate reads it back. onCreateDialog loads the exposures from Realm
 * into exposureList and shows one numbered label per exposure. The labels carry only a position,
 * not exposure data, and tapping one just closes the dialog.
 */
package de.selbelia.morpheus.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.selbelia.morpheus.MoMoApplication;
import de.selbelia.morpheus.R;
import de.selbelia.morpheus.data.db.RealmDB;
import de.selbelia.morpheus.data.model.realm.RealmExposure;
import de.selbelia.morpheus.data.model.ui.ExposureListElement;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog which finds and displays all exposures of the given session
 */
public class SessionInfoDialog extends DialogFragment {
    private final static String SESSION_ID = "session_id";
    public ListView list;

    private RealmDB realmDB;
    private String sessionId;
    public List<ExposureListElement> exposureList = new ArrayList<ExposureListElement>();

    /**
     * The id travels in the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static SessionInfoDialog newInstance(String sessionID) {
        SessionInfoDialog f = new SessionInfoDialog();
        Bundle bdl = new Bundle();
        bdl.putString(SESSION_ID, sessionID);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, sessionId stays null and is passed to the query as is.
        if (getArguments() != null) {
            sessionId = getArguments().getString(SESSION_ID);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // realmDB has to be set before createExposureList runs, because that method uses it.
        realmDB = ((MoMoApplication) getActivity().getApplication()).getRealmDB();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.session_exposures));

        // Cleared first, so a dialog created again lists each exposure once.
        exposureList.clear();
        createExposureList(exposureList, sessionId);
        // Labels are numbered from count plus 1; for example, three exposures give the exposure
        // string followed by 1, 2 and 3.
        String[] items = new String[exposureList.size()];
        int count = 0;

        for (ExposureListElement element : exposureList) {
            items[count] = getActivity().getString(R.string.exposure) + " " + String.valueOf(count + 1);
            count++;
        }

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Opens its own Realm session, converts every exposure found for the session into an
     * ExposureListElement while that session is open, then closes it.
     */
    private void createExposureList(List<ExposureListElement> exposureList, String sessionId) {
        Realm realm = realmDB.openRealmSession();

        for (RealmExposure result : realmDB.findAllExposuresOfSession(realm, sessionId)) {
            exposureList.add(ExposureListElement.fromRealmExposure(result));
        }
        Log.i("ExposureListFull", "ExposureList:  " + exposureList);
        // Closed only after every result has been converted, since the results are read through
        // this open session.
        realmDB.closeRealmSession(realm);
    }
}
