/*
 * Shows the exposures of one session as a numbered list. newInstance puts the session id in the
 * fragment arguments, and onCreate reads it back into sessionId. onCreateDialog takes the RealmDB
 * from the application, loads the session's exposures through createExposureList and turns them
 * into labels. Tapping an item only closes the dialog.
 */
package de.selbelia.morpheuscomp.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.selbelia.morpheus.R;
import de.selbelia.morpheuscomp.MoMoApplication;
import de.selbelia.morpheuscomp.data.db.RealmDB;
import de.selbelia.morpheuscomp.data.model.realm.RealmExposure;
import de.selbelia.morpheuscomp.data.model.ui.ExposureListElement;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class SessionInfoDialog extends DialogFragment {
	private static final String SESSION_ID = "session_id";
	public List<ExposureListElement> exposureList = new ArrayList<>();
	public ListView list;
	private RealmDB realmDB;
	private String sessionId;
	
	/**
	 * Passing the id through arguments lets the framework restore it when it recreates the
	 * fragment, where a constructor parameter would be lost.
	 */
	public static SessionInfoDialog newInstance(String sessionId) {
	    SessionInfoDialog fragment = new SessionInfoDialog();
	    Bundle args = new Bundle();
	    args.putString(SESSION_ID, sessionId);
	    fragment.setArguments(args);
	    return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Without arguments sessionId stays null, and that null is passed to the exposure query.
	    if (getArguments() != null) {
	    	sessionId = getArguments().getString(SESSION_ID);
	    }
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Must be set before createExposureList runs, because it opens its Realm session through
		// this field.
		realmDB = ((MoMoApplication) getActivity().getApplication()).getRealmDB();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        builder.setTitle(getActivity().getString(R.string.session_exposures));
        
        
        // Appends one element per exposure of the session, so items below gets the same length.
        // The list is cleared first, so a dialog created again lists each exposure once.
        exposureList.clear();
        createExposureList(exposureList, sessionId);
        String [] items = new String[exposureList.size()];
        
        int count = 0;
        for ( ExposureListElement exp : exposureList ){
        	// The index is read before ++count runs, so each slot gets the next number: with three
        	// exposures, items holds the exposure string followed by 1, 2 and 3 at indices 0 to 2.
        	items[count] = getActivity().getString(R.string.exposure) + " " + String.valueOf(++count);
        }
        
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }
	
	private void createExposureList(List<ExposureListElement> eList, String id){
		// Each exposure is converted into an ExposureListElement while the Realm session is open,
		// and the session is closed only after the loop.
		Realm realm = realmDB.openRealmSession();
		List<RealmExposure> exposures = realmDB.findAllExposuresOfSession(realm, id);
		
		for ( RealmExposure exp : exposures ){
			eList.add(ExposureListElement.fromRealmExposure(exp));
		}
		
		Log.i("ExposureListFull", "ExposureList:  " + eList);
		realmDB.closeRealmSession(realm);
	}
}
