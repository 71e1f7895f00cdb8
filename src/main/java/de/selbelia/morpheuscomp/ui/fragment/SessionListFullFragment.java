/*
 * Lists the stored sessions in up to three sections (in progress, new, completed) read from Realm,
 * and offers record and import buttons. Each refresh goes through setupAndPopulateListView:
 * identifyRecordings queries each category sorted by creation date, setupListViews turns the
 * results into headline, session and divider rows, and populateListView binds the adapter and
 * click handlers. The adapter and sessionList receive the same rows in the same order, so a click
 * position indexes sessionList directly. Refreshes run on create, on resume, after a delete and
 * when an import task reports completion.
 */
package de.selbelia.morpheuscomp.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import de.selbelia.morpheus.R;
import de.selbelia.morpheuscomp.MoMoApplication;
import de.selbelia.morpheuscomp.data.db.RealmDB;
import de.selbelia.morpheuscomp.data.model.realm.RealmSession;
import de.selbelia.morpheuscomp.data.model.ui.SessionListElement;
import de.selbelia.morpheuscomp.task.SaveSessionAsyncTask;
import de.selbelia.morpheuscomp.ui.activity.MainActivity;
import de.selbelia.morpheuscomp.ui.activity.RecordSessionActivity;
import de.selbelia.morpheuscomp.ui.adapter.MoMoListAdapter;
import de.selbelia.morpheuscomp.ui.dialog.DiscardExposureInProgressDialog;
import de.selbelia.morpheus.ui.dialog.ErrorNotAnAudioFileDialog;
import de.selbelia.morpheuscomp.ui.fragment.listener.SessionSelectedListener;
import de.selbelia.morpheuscomp.util.AudioUtil;
import de.selbelia.morpheuscomp.util.FileUtil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Implements OnTaskCompleted so that the SaveSessionAsyncTask started by an import can call back
 * into onTaskCompleted once the session is saved.
 */
public class SessionListFullFragment extends Fragment implements SaveSessionAsyncTask.OnTaskCompleted {
  /**
   * First visible row index seen at the last scroll callback, compared with the new one to tell
   * scroll direction; starts at 0.
   */
  private int previousVisibleItem;
  private View view;
  private RealmDB realmDB;
  private FloatingActionMenu fabMenu;
  private FloatingActionButton fabRecord;
  private FloatingActionButton fabImport;
  private ListView sessionListView;
  private MoMoListAdapter viewAdapter;
  /**
   * Holds the rows in the same order as viewAdapter, because the click and long-click listeners
   * look elements up here by adapter position. It is replaced, not cleared, on each rebuild.
   */
  private ArrayList<SessionListElement> sessionList;
  private SessionSelectedListener onSessionSelectedListener;
  private LinearLayout inProgressListViewDefaultingToVisibilityGone;
  private LinearLayout newSessionsLinearLayout;
  private LinearLayout completedSessionsLinearLayout;
  public ListFragment listFragment;
  private TextView finishCurrentSessionFirstInNewSessions;
  private TextView finishCurrentSessionFirstInCompletedSessions;

  private ProgressBar progressBar;

  public static SessionListFullFragment newInstance() {
    SessionListFullFragment fragment = new SessionListFullFragment();
    return fragment;
  }

  public SessionListFullFragment() {}

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.fragment_sessions_full, container, false);
    // Any Activity that can call onCreateView must implement SessionSelectedListener
    onSessionSelectedListener = (SessionSelectedListener)getActivity();
    realmDB = ((MoMoApplication)getActivity().getApplication()).getRealmDB();

    // The cast requires the host to be MainActivity; the action bar is shown here, while the
    // minimal list hides it.
    ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
    if(actionBar != null) {
      actionBar.show();
    }

    sessionListView = view.findViewById(R.id.fragment_sessions_full_list);
    progressBar = view.findViewById(R.id.progress_bar);
    finishCurrentSessionFirstInNewSessions =  view.findViewById(R.id.finish_current_session_first_new_sessions);
    finishCurrentSessionFirstInCompletedSessions =  view.findViewById(R.id.finish_current_session_first_completed_sessions);

    // The list view must already be found before both calls: the first binds the adapter to it and
    // the second attaches its scroll listener.
    setupAndPopulateListView();
    setupNewRecordingMenu();

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Rebuilds the list on every return so that sessions recorded or changed in another activity
    // show up; on first display this follows the build in onCreateView, so the list is built
    // twice.
    setupAndPopulateListView();
  }

  private void setupAndPopulateListView() {
    ArrayList<SessionListElement> inProgressSessions = new ArrayList<>();
    ArrayList<SessionListElement> completeSessions = new ArrayList<>();
    ArrayList<SessionListElement> newSessions = new ArrayList<>();

    identifyRecordings(inProgressSessions, completeSessions, newSessions);

    // A new adapter and list are made each time instead of clearing the old ones; populateListView
    // then sets the new adapter and its listeners capture the new list.
    viewAdapter = new MoMoListAdapter(getActivity());
    sessionList = new ArrayList<>();
    setupListViews(inProgressSessions, completeSessions, newSessions);
    populateListView(sessionListView, sessionList);
  }

  /**
   * Row types depend on whether any session is in progress. With one, new and completed sessions
   * are TYPE_SESSION_DISABLED under their own headlines; without one, TYPE_SESSION. A separator
   * goes only between two non-empty sections, never first or last. For example, 1 in progress, 0
   * new and 2 completed gives 6 rows: headline, session, separator, headline, session, session.
   */
  private void setupListViews(
    List<SessionListElement> inProgressSessions,
    List<SessionListElement> completeSessions,
    List<SessionListElement> newSessions) {

    // One divider instance is reused wherever a separator is needed, so the same object can appear
    // twice in the adapter and in sessionList.
    SessionListElement horizontalSeparator = new SessionListElement(MoMoListAdapter.TYPE_DIVIDER);

    if (inProgressSessions.size() > 0) {
      // In Progress
      SessionListElement headline = new SessionListElement(MoMoListAdapter.TYPE_HEADER_IN_PROGRESS);
      viewAdapter.add(headline);
      sessionList.add(headline);
      for (int i = 0; i < inProgressSessions.size(); i++) {
        // setType overwrites the element's type, which decides how the adapter draws the row.
        inProgressSessions.get(i).setType(MoMoListAdapter.TYPE_SESSION_IN_PROGRESS);
        viewAdapter.add(inProgressSessions.get(i));
        sessionList.add(inProgressSessions.get(i));
      }

      // New Sessions
      if (newSessions.size() > 0 || completeSessions.size() > 0) {
        viewAdapter.add(horizontalSeparator);
        sessionList.add(horizontalSeparator);
      }
      if (newSessions.size() > 0) {
        SessionListElement headlineNew = new SessionListElement(MoMoListAdapter.TYPE_HEADER_DISABLED_SESSIONS_NEW);
        viewAdapter.add(headlineNew);
        sessionList.add(headlineNew);
        for (int i = 0; i < newSessions.size(); i++) {
          newSessions.get(i).setType(MoMoListAdapter.TYPE_SESSION_DISABLED);
          viewAdapter.add(newSessions.get(i));
          sessionList.add(newSessions.get(i));
        }
        if (completeSessions.size() > 0) {
          viewAdapter.add(horizontalSeparator);
          sessionList.add(horizontalSeparator);
        }
      }

      // Completed Sessions
      if (completeSessions.size() > 0) {
        SessionListElement headlineComplete = new SessionListElement(MoMoListAdapter.TYPE_HEADER_DISABLED_COMPLETED_SESSIONS);
        viewAdapter.add(headlineComplete);
        sessionList.add(headlineComplete);
        for (int i = 0; i < completeSessions.size(); i++) {
          completeSessions.get(i).setType(MoMoListAdapter.TYPE_SESSION_DISABLED);
          viewAdapter.add(completeSessions.get(i));
          sessionList.add(completeSessions.get(i));
        }
      }
    } else {
      // New Sessions
      if (newSessions.size() > 0) {
        // With nothing in progress, the same layout is built without an in-progress section, using
        // the enabled header and row types.
        SessionListElement headlineNew = new SessionListElement(MoMoListAdapter.TYPE_HEADER_SESSIONS_NEW);
        viewAdapter.add(headlineNew);
        sessionList.add(headlineNew);
        for (int i = 0; i < newSessions.size(); i++) {
          newSessions.get(i).setType(MoMoListAdapter.TYPE_SESSION);
          viewAdapter.add(newSessions.get(i));
          sessionList.add(newSessions.get(i));
        }
        if (completeSessions.size() > 0) {
          viewAdapter.add(horizontalSeparator);
          sessionList.add(horizontalSeparator);
        }
      }

      // Completed Sessions
      if (completeSessions.size() > 0) {
        SessionListElement headlineComplete = new SessionListElement(MoMoListAdapter.TYPE_HEADER_COMPLETED_SESSIONS);
        viewAdapter.add(headlineComplete);
        sessionList.add(headlineComplete);
        for (int i = 0; i < completeSessions.size(); i++) {
          completeSessions.get(i).setType(MoMoListAdapter.TYPE_SESSION);
          viewAdapter.add(completeSessions.get(i));
          sessionList.add(completeSessions.get(i));
        }
      }
    }
  }

  protected void setupNewRecordingMenu() {
    fabRecord = view.findViewById(R.id.fab_record);
    fabRecord.setOnClickListener(
      view -> startActivity(RecordSessionActivity.getIntent(getActivity(), RecordSessionActivity.RECORD_SESSION)));

    fabImport = view.findViewById(R.id.fab_import);
    fabImport.setOnClickListener(view -> importSession());

    fabMenu = view.findViewById(R.id.fab_menu);
    // Hidden at once without animation, then revealed with animation after 300 ms; the check
    // inside the delayed task skips this if the fragment has left its activity by then. The show
    // and hide animations used while scrolling are set only after that first reveal.
    fabMenu.hideMenuButton(false);

    new Handler().postDelayed(() -> {
      if (fabMenu != null && getActivity() != null) {
        fabMenu.showMenuButton(true);
        fabMenu.setMenuButtonShowAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.show_from_bottom));
        fabMenu.setMenuButtonHideAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.hide_to_bottom));
      }
    }, 300);

    sessionListView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (fabMenu != null) {
          // Scrolling down raises the first visible index, e.g. from 3 to 5, which hides the menu;
          // going back to 4 shows it again, and an unchanged index leaves it as it is.
          if (firstVisibleItem > previousVisibleItem) {
            fabMenu.hideMenuButton(true);
          } else if (firstVisibleItem < previousVisibleItem) {
            fabMenu.showMenuButton(true);
          }
          previousVisibleItem = firstVisibleItem;
        }
      }
    });
  }

  protected void populateListView(ListView listView, final List<SessionListElement> list) {
    // The handlers read from list, so it must hold exactly the rows of viewAdapter in the same
    // order for a position to match.
    listView.setAdapter(viewAdapter);
    listView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row, headlines and dividers included, is reported with its id and type;
                // what happens next is up to the activity.
                onSessionSelectedListener.onSessionSelected(
                        list.get(position).getId(),
                        list.get(position).getType()
                );
              }
            }
    );

    listView.setOnItemLongClickListener(
            new AdapterView.OnItemLongClickListener() {
              @Override
              public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only a session in progress offers to discard its latest exposure. Every other
                // session row gets the delete-session prompt; title and divider rows get none.
                if (list.get(position).getId() != null && realmDB.isSessionInProgress(list.get(position).getId())) {
                  DiscardExposureInProgressDialog discardExposureInProgressDialog = new DiscardExposureInProgressDialog();
                  discardExposureInProgressDialog.setOnDialogClickListener(
                          new DiscardExposureInProgressDialog.OnDialogClickListener() {
                            @Override
                            public void onDeleteLatestExposureSelected() {
                              // Acts on the session at the long-pressed position, then rebuilds
                              // the list so sections and row types reflect the changed data.
                              realmDB.deleteLatestExposureFromSession(list.get(position).getId());
                              setupAndPopulateListView();
                            }
                          }
                  );
                  discardExposureInProgressDialog.show(
                          ((AppCompatActivity) getActivity()).getSupportFragmentManager(),
                          ""
                  );
                } else if (list.get(position).getId() != null) {
                  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                  builder.setMessage(getActivity().getString(R.string.delete_session));
                  builder.setPositiveButton(
                          getActivity().getString(R.string.yes_delete),
                          (dialog, which) -> {
                            realmDB.deleteSession(
                                    list.get(position).getId()
                            );
                            setupAndPopulateListView();
                          }
                  );
                  builder.setNegativeButton(
                          R.string.no,
                          (dialog, which) -> {}
                  );
                  AlertDialog alert = builder.create();
                  alert.show();
                }
                // Returns true for every row, consuming the long press so no normal click follows
                // it.
                return true;
              }
            }
    );
  }

  private void identifyRecordings(List<SessionListElement> inProgressSessions, List<SessionListElement> completeSessions, List<SessionListElement> newSessions) {
    // Each category fills its own list from its own Realm query, so the order of these three calls
    // does not change the result.
    createSessionList(newSessions, "new");
    createSessionList(inProgressSessions, "inProgress");
    createSessionList(completeSessions, "completed");
  }

  /**
   * sortByField names the category to fetch, not a sort field; any value other than the three
   * cases throws IllegalArgumentException. Every category is sorted ascending by creationDate, and
   * each result is turned into a SessionListElement while the Realm is still open.
   */
  private void createSessionList(List<SessionListElement> listToPopulate, String sortByField) {
    Realm realm = realmDB.openRealmSession();
    RealmResults<RealmSession> realmSessions;

    switch (sortByField) {
      case "completed":
        realmSessions = realmDB.findCompletedSessions(realm);
        break;
      case "inProgress":
        realmSessions = realmDB.findActiveSessions(realm);
        break;
      case "new":
        realmSessions = realmDB.findNewSessions(realm);
        break;
      default:
        throw new IllegalArgumentException("Expected to sort on one of:  [COMPLETED, IN_PROGRESS, NEW]");
    }
    realmSessions = realmSessions.sort(
      "creationDate"
    );

    for (RealmSession session: realmSessions) {
      listToPopulate.add(
        SessionListElement.fromRealmSession(session)
      );
    }
    Log.i("SessionListFull", "SessionList:  " + listToPopulate);
    realmDB.closeRealmSession(realm);
  }

  private void importSession() {
    // Offers any app that can return openable audio content; request code 1 ties the result back
    // to onActivityResult.
    Intent importIntent = new Intent(Intent.ACTION_GET_CONTENT);
    importIntent.addCategory(Intent.CATEGORY_OPENABLE);
    importIntent.setType("audio/*");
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
    // Both a successful result and request code 1 are required; cancelling the chooser does
    // nothing.
    if (resultCode == Activity.RESULT_OK && requestCode == 1) {
      if (AudioUtil.verifyThatDataIsAudio(getActivity(), data)) {
        Time time = new Time();
        time.setToNow();
        // Formats the current local time as year-month-day, an underscore, then hours, minutes and
        // seconds without separators.
        String timeStamp = time.format("%Y-%m-%d_%H%M%S");
        // The destination is a new file in the app's external files directory named by a random
        // UUID with a .mp4 extension; the session name comes from FileUtil using the same time.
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
        saveSessionAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data); // override default HONEYCOMB+ behavior of serial task execution
        // Stays visible until the task calls onTaskCompleted.
        progressBar.setVisibility(ProgressBar.VISIBLE);
      } else {
        ErrorNotAnAudioFileDialog fragment = new ErrorNotAnAudioFileDialog();
        fragment.show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), "");
      }
    }
  }

  @Override // implement OnTaskCompleted
  public void onTaskCompleted() {
    // Hides the progress bar and rebuilds the list so the imported session appears among the
    // others.
    progressBar.setVisibility(ProgressBar.GONE);
    setupAndPopulateListView();
  }
}
