/*
 * Stands in for the session list while no sessions exist: it hides the action bar and offers only
 * the floating menu to record or import. Recording starts RecordSessionActivity. Importing runs
 * the same picker, audio check and SaveSessionAsyncTask as the full list. When the save completes,
 * this fragment replaces itself with SessionListFullFragment in the shared container.
 */
package de.selbelia.morpheus.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import de.selbelia.morpheus.MoMoApplication;
import de.selbelia.morpheus.R;
import de.selbelia.morpheus.data.db.RealmDB;
import de.selbelia.morpheus.task.SaveSessionAsyncTask;
import de.selbelia.morpheus.ui.activity.MainActivity;
import de.selbelia.morpheus.ui.activity.RecordSessionActivity;
import de.selbelia.morpheus.ui.dialog.ErrorNotAnAudioFileDialog;
import de.selbelia.morpheuscomp.ui.fragment.listener.SessionSelectedListener;
import de.selbelia.morpheuscomp.util.AudioUtil;
import de.selbelia.morpheus.util.FileUtil;

import java.io.File;
import java.util.UUID;

public class SessionListMinimalFragment extends Fragment implements SaveSessionAsyncTask.OnTaskCompleted {

    private SessionSelectedListener onSessionSelectedListener;

    private FloatingActionButton fabRecord;
    private FloatingActionButton fabImport;
    private FloatingActionMenu fabMenu;
    private RealmDB realmDB;
    /**
     * Root view from onCreateView, kept so setupNewRecordingMenu can find the floating buttons in
     * it.
     */
    private View view;

    public static SessionListMinimalFragment newInstance() {
        return new SessionListMinimalFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_sessions_minimal, container, false);
        onSessionSelectedListener = (SessionSelectedListener) getActivity();
        realmDB = ((MoMoApplication) getActivity().getApplication()).getRealmDB();

        // The host must be MainActivity; the action bar is hidden here and shown again by the full
        // list.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        setupNewRecordingMenu();

        return view;
    }

    protected void setupNewRecordingMenu() {
        fabRecord = view.findViewById(R.id.fab_record);
        fabRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(RecordSessionActivity.getIntent(
                        getActivity(), RecordSessionActivity.RECORD_SESSION));
            }
        });

        fabImport = view.findViewById(R.id.fab_import);
        fabImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importSession();
            }
        });

        fabMenu = view.findViewById(R.id.fab_menu);
        // Same delayed entrance as the full list: the menu is hidden at once and shown with
        // animation after 300 ms, only if the fragment is still attached to an activity.
        fabMenu.hideMenuButton(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fabMenu != null && getActivity() != null) {
                    fabMenu.showMenuButton(true);
                    fabMenu.setMenuButtonShowAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.show_from_bottom));
                    fabMenu.setMenuButtonHideAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.hide_to_bottom));
                }
            }
        }, 300);
    }

    private void importSession() {
        Intent audioIntent = new Intent(Intent.ACTION_GET_CONTENT);
        audioIntent.addCategory(Intent.CATEGORY_OPENABLE);
        audioIntent.setType("audio/*");

        // Request code 1 must match the check in onActivityResult.
        startActivityForResult(
                Intent.createChooser(audioIntent, ""),
                1
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and other request codes do nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // A pick that is not audio shows an error dialog, and nothing is saved.
                if (AudioUtil.verifyThatDataIsAudio(getActivity(), data)) {
                    Time mTime = new Time();
                    mTime.setToNow();
                    String timeStamp = mTime.format("%Y-%m-%d_%H%M%S");
                    // Saves to a new .mp4 file in the app's external files directory, named by a
                    // random UUID, with a generated session name, the current time stamp and the
                    // imported label.
                    SaveSessionAsyncTask saveSessionTask =
                            new SaveSessionAsyncTask(getActivity(), realmDB, this, null, new File(getActivity().getExternalFilesDir(null)
                                    .getAbsolutePath() + "/" + UUID.randomUUID()
                                    + ".mp4"),
                                    FileUtil.createNewSessionName(getActivity(), realmDB, mTime), timeStamp, getString(R.string.imported));
                    // No progress is shown here; onTaskCompleted shows the full list when the
                    // save finishes.
                    saveSessionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
                } else {
                    new ErrorNotAnAudioFileDialog().show(
                            ((AppCompatActivity) getActivity()).getSupportFragmentManager(), "");
                }
            }
        }
    }

    @Override
    public void onTaskCompleted() {
        // The session now exists, so the full list takes this one's place, as SessionsFragment
        // places it.
        getFragmentManager().beginTransaction()
                .replace(R.id.session_list_container, SessionListFullFragment.newInstance())
                .commit();
    }
}
