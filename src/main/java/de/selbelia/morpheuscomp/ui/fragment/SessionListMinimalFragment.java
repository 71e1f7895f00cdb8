/*
 * Minimal session screen: record opens the recording activity, and import picks an audio file
 * through the system chooser and saves it with SaveSessionAsyncTask. onCreateView wires the
 * buttons; onActivityResult checks the pick and starts the task, which calls onTaskCompleted when
 * done. The import and button code matches the full list fragment, but no progress bar is shown
 * while saving.
 */
package de.selbelia.morpheuscomp.ui.fragment;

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

import de.selbelia.morpheus.R;
import de.selbelia.morpheus.ui.dialog.ErrorNotAnAudioFileDialog;
import de.selbelia.morpheuscomp.MoMoApplication;
import de.selbelia.morpheuscomp.data.db.RealmDB;
import de.selbelia.morpheuscomp.task.SaveSessionAsyncTask;
import de.selbelia.morpheuscomp.ui.activity.MainActivity;
import de.selbelia.morpheuscomp.ui.activity.RecordSessionActivity;
import de.selbelia.morpheuscomp.ui.fragment.listener.SessionSelectedListener;
import de.selbelia.morpheuscomp.util.AudioUtil;
import de.selbelia.morpheuscomp.util.FileUtil;

import java.io.File;
import java.util.UUID;

/**
 * Shown when no sessions exist: only the record and import buttons, with the action bar hidden.
 * After an import, onTaskCompleted switches to the full list.
 */
public class SessionListMinimalFragment extends Fragment implements SaveSessionAsyncTask.OnTaskCompleted {
  private View view;
  private RealmDB realmDB;
  private FloatingActionMenu fabMenu;
  private FloatingActionButton fabRecord;
  private FloatingActionButton fabImport;
  private SessionSelectedListener onSessionSelectedListener;

  public static SessionListMinimalFragment newInstance() {
    SessionListMinimalFragment fragment = new SessionListMinimalFragment();
    return fragment;
  }

  public SessionListMinimalFragment() {}

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.fragment_sessions_minimal, container, false);
    // Any Activity that can call onCreateView must implement SessionSelectedListener
    onSessionSelectedListener = (SessionSelectedListener)getActivity();
    realmDB = ((MoMoApplication)getActivity().getApplication()).getRealmDB();

    // The cast requires the host to be MainActivity; the full list fragment shows the action bar
    // again when it takes over.
    ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
    if(actionBar != null) {
      actionBar.hide();
    }

    setupNewRecordingMenu();

    return view;
  }

  protected void setupNewRecordingMenu() {
    fabRecord = view.findViewById(R.id.fab_record);
    fabRecord.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startActivity(RecordSessionActivity.getIntent(getActivity(), RecordSessionActivity.RECORD_SESSION));
      }
    });

    // Import only opens the system chooser; the actual save starts later in onActivityResult.
    fabImport = view.findViewById(R.id.fab_import);
    fabImport.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        importSession();
      }
    });

    fabMenu = view.findViewById(R.id.fab_menu);
    // Starts hidden with no animation and is revealed with animation after 300 ms, unless the
    // fragment has left its activity by then.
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
    Intent importIntent = new Intent(Intent.ACTION_GET_CONTENT);
    importIntent.addCategory(Intent.CATEGORY_OPENABLE);
    importIntent.setType("audio/*");
    // Request code 1 links this launch to the check in onActivityResult.
    startActivityForResult(
      Intent.createChooser(
        importIntent, ""
      ),
      1
    );
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful pick for request code 1 is handled; cancelling the chooser does nothing.
    if (resultCode == Activity.RESULT_OK && requestCode == 1) {
      if (AudioUtil.verifyThatDataIsAudio(getActivity(), data)) {
        Time time = new Time();
        time.setToNow();
        // Formats the current local time as year-month-day, an underscore, then hours, minutes and
        // seconds without separators.
        String timeStamp = time.format("%Y-%m-%d_%H%M%S");
        // The destination is a new file in the app's external files directory named by a random
        // UUID with a .mp4 extension, and the session name comes from FileUtil using the same
        // time.
        SaveSessionAsyncTask saveSessionAsyncTask = new SaveSessionAsyncTask(
          getActivity(),
          realmDB,
          this,
          null,
          new File(getActivity().getExternalFilesDir(null).getAbsolutePath() + "/" + UUID.randomUUID() + ".mp4"),
          FileUtil.createNewSessionName(getActivity(), realmDB, time),
          timeStamp,
          getString(R.string.imported)
        );
        // Runs on the thread pool, so the buttons stay usable while the file is saved.
        saveSessionAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data); // override default HONEYCOMB+ behavior of serial task execution
      } else {
        // A non-audio pick is rejected with a dialog and no session is created.
        ErrorNotAnAudioFileDialog fragment = new ErrorNotAnAudioFileDialog();
        fragment.show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), "");
      }
    }
  }

  /**
   * The imported session exists now, so the full list replaces this one, as in SessionsFragment.
   */
  @Override // implement OnTaskCompleted
  public void onTaskCompleted() {
    // Fills the same container that SessionsFragment uses, so the full list takes this fragment's
    // place.
    getFragmentManager().beginTransaction()
      .replace(R.id.session_list_container, SessionListFullFragment.newInstance())
      .commit();
  }
}
