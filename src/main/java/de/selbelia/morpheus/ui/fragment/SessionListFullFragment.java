/*
 * Shows every stored session in one scrolling list, grouped into in-progress, new and completed
 * sections, and lets the user open, delete, record or import sessions. Each build runs
 * identifyRecordings to query the three groups from Realm. setupListViews then fills the adapter
 * and the parallel sessionList in the same order, and populateListView attaches both to the
 * ListView, so a click position indexes sessionList directly. Deleting a session or an exposure,
 * or finishing an import, ends by calling setupAndPopulateListView again, which replaces the
 * adapter rather than editing it. The floating menu hides while the list scrolls down and returns
 * when it scrolls up.
 */
package de.selbelia.morpheus.ui.fragment;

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

import de.selbelia.morpheus.MoMoApplication;
import de.selbelia.morpheus.R;
import de.selbelia.morpheus.data.db.RealmDB;
import de.selbelia.morpheus.data.model.realm.RealmSession;
import de.selbelia.morpheus.data.model.ui.SessionListElement;
import de.selbelia.morpheus.task.SaveSessionAsyncTask;
import de.selbelia.morpheus.ui.activity.MainActivity;
import de.selbelia.morpheus.ui.activity.RecordSessionActivity;
import de.selbelia.morpheus.ui.adapter.MoMoListAdapter;
import de.selbelia.morpheus.ui.dialog.DiscardExposureInProgressDialog;
import de.selbelia.morpheus.ui.dialog.ErrorNotAnAudioFileDialog;
import de.selbelia.morpheuscomp.ui.fragment.listener.SessionSelectedListener;
import de.selbelia.morpheuscomp.util.AudioUtil;
import de.selbelia.morpheus.util.FileUtil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Receives the save-finished callback from the SaveSessionAsyncTask that an import starts.
 */
public class SessionListFullFragment extends Fragment implements SaveSessionAsyncTask.OnTaskCompleted {

    /**
     * Set to the host activity in onCreateView, so a host that does not implement
     * SessionSelectedListener fails there with a ClassCastException.
     */
    private SessionSelectedListener onSessionSelectedListener;

    private FloatingActionButton fabRecord;
    private FloatingActionButton fabImport;
    private FloatingActionMenu fabMenu;
    private ListView sessionListView;
    private ProgressBar progressBar;
    private LinearLayout newSessionsLinearLayout;
    private LinearLayout completedSessionsLinearLayout;
    private LinearLayout inProgressListViewDefaultingToVisibilityGone;
    private TextView finishCurrentSessionFirstInNewSessions;
    private TextView finishCurrentSessionFirstInCompletedSessions;
    private MoMoListAdapter viewAdapter;
    private RealmDB realmDB;
    private View view;
    /**
     * Mirrors the adapter row for row, headers and dividers included, so a position reported by a
     * click handler picks the same element the adapter shows at that position.
     */
    private ArrayList<SessionListElement> sessionList;
    /**
     * First visible row seen by the previous onScroll call; comparing the new value with it gives
     * the scroll direction.
     */
    private int previousVisibleItem;

    public ListFragment listFragment;

    public static SessionListFullFragment newInstance() {
        return new SessionListFullFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sessions_full, container, false);
        onSessionSelectedListener = (SessionSelectedListener) getActivity();
        // Uses the RealmDB instance held by the application, the same one the save task and the
        // other session fragments use.
        realmDB = ((MoMoApplication) getActivity().getApplication()).getRealmDB();

        // The host must be MainActivity; the minimal list fragment hides the action bar, so this
        // one shows it again.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }

        sessionListView = view.findViewById(R.id.fragment_sessions_full_list);
        progressBar = view.findViewById(R.id.progress_bar);
        finishCurrentSessionFirstInNewSessions = view.findViewById(R.id.finish_current_session_first_new_sessions);
        finishCurrentSessionFirstInCompletedSessions = view.findViewById(R.id.finish_current_session_first_completed_sessions);


        // The list view must be found before setupNewRecordingMenu runs, because that method
        // attaches its scroll listener to sessionListView.
        setupAndPopulateListView();
        setupNewRecordingMenu();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds on every resume, so sessions changed elsewhere, for example by
        // RecordSessionActivity, appear when the user returns; on first display this runs after
        // onCreateView has already built the list once.
        setupAndPopulateListView();
    }

    /**
     * Starts from fresh lists each time: a new adapter and a new sessionList replace the old ones,
     * so no rows survive from an earlier build.
     */
    private void setupAndPopulateListView() {
        ArrayList<SessionListElement> inProgress = new ArrayList<>();
        ArrayList<SessionListElement> completed = new ArrayList<>();
        ArrayList<SessionListElement> newSessions = new ArrayList<>();
        // Fills the three lists from Realm, each sorted by creation date.
        identifyRecordings(inProgress, completed, newSessions);

        viewAdapter = new MoMoListAdapter(getActivity());
        sessionList = new ArrayList<>();
        setupListViews(inProgress, completed, newSessions);

        populateListView(sessionListView, sessionList);
    }

    /**
     * The row types depend on whether any session is in progress. With one, in-progress rows are
     * TYPE_SESSION_IN_PROGRESS, other rows TYPE_SESSION_DISABLED, and the titles the in-progress
     * and disabled headers. Without one, rows are TYPE_SESSION under the plain headers. If all
     * three lists are empty, the adapter stays empty.
     */
    private void setupListViews(List<SessionListElement> inProgress,
                                List<SessionListElement> completed, List<SessionListElement> newSessions)
    {
        // One divider object is reused, and it only goes between two groups that both have rows,
        // never before the first group or after the last. Example: in progress 1, new 0, completed
        // 2 gives the in-progress header, one session, a divider, the completed header and two
        // sessions.
        SessionListElement divider = new SessionListElement(MoMoListAdapter.TYPE_DIVIDER);
        if (inProgress.size() > 0) {
            SessionListElement title = new SessionListElement(MoMoListAdapter.TYPE_HEADER_IN_PROGRESS);
            viewAdapter.add(title);
            sessionList.add(title);
            for (int i = 0; i < inProgress.size(); ++i) {
                inProgress.get(i).setType(MoMoListAdapter.TYPE_SESSION_IN_PROGRESS);
                viewAdapter.add(inProgress.get(i));
                sessionList.add(inProgress.get(i));
            }
            // Within the in-progress branch, a divider follows the in-progress rows only if
            // another group comes after them.
            if (newSessions.size() > 0 || completed.size() > 0) {
                viewAdapter.add(divider);
                sessionList.add(divider);
            }
            if (newSessions.size() > 0) {
                SessionListElement newSessionsTitle = new SessionListElement(MoMoListAdapter.TYPE_HEADER_DISABLED_SESSIONS_NEW);
                viewAdapter.add(newSessionsTitle);
                sessionList.add(newSessionsTitle);
                for (int i = 0; i < newSessions.size(); ++i) {
                    // Elements are retyped in place, so the type set here is the one the click
                    // handler later forwards to the listener.
                    newSessions.get(i).setType(MoMoListAdapter.TYPE_SESSION_DISABLED);
                    viewAdapter.add(newSessions.get(i));
                    sessionList.add(newSessions.get(i));
                }
                if (completed.size() > 0) {
                    viewAdapter.add(divider);
                    sessionList.add(divider);
                }
            }
            if (completed.size() > 0) {
                SessionListElement completedTitle = new SessionListElement(MoMoListAdapter.TYPE_HEADER_DISABLED_COMPLETED_SESSIONS);
                viewAdapter.add(completedTitle);
                sessionList.add(completedTitle);
                for (int i = 0; i < completed.size(); ++i) {
                    completed.get(i).setType(MoMoListAdapter.TYPE_SESSION_DISABLED);
                    viewAdapter.add(completed.get(i));
                    sessionList.add(completed.get(i));
                }
            }
        } else { /* No in-progress sessions */
            // Without an in-progress session, the same layout is built with the plain header and
            // row types.
            if (newSessions.size() > 0) {
                SessionListElement newSessionTitle =
                        new SessionListElement(MoMoListAdapter.TYPE_HEADER_SESSIONS_NEW);
                viewAdapter.add(newSessionTitle);
                sessionList.add(newSessionTitle);
                for (int i = 0; i < newSessions.size(); ++i) {
                    newSessions.get(i).setType(MoMoListAdapter.TYPE_SESSION);
                    viewAdapter.add(newSessions.get(i));
                    sessionList.add(newSessions.get(i));
                }
                if (completed.size() > 0) {
                    viewAdapter.add(divider);
                    sessionList.add(divider);
                }
            }

            if (completed.size() > 0) {
                SessionListElement completedTitle = new SessionListElement(MoMoListAdapter.TYPE_HEADER_COMPLETED_SESSIONS);
                viewAdapter.add(completedTitle);
                sessionList.add(completedTitle);
                for (int i = 0; i < completed.size(); ++i) {
                    completed.get(i).setType(MoMoListAdapter.TYPE_SESSION);
                    viewAdapter.add(completed.get(i));
                    sessionList.add(completed.get(i));
                }
            }
        }
    }

    protected void setupNewRecordingMenu() {
        fabRecord = view.findViewById(R.id.fab_record);
        // Starts RecordSessionActivity in record mode; the list picks up the result through
        // onResume when the user comes back.
        fabRecord.setOnClickListener(
                v -> startActivity(RecordSessionActivity.getIntent(
                        getActivity(), RecordSessionActivity.RECORD_SESSION)));

        fabImport = view.findViewById(R.id.fab_import);
        fabImport.setOnClickListener(v -> importSession());

        fabMenu = view.findViewById(R.id.fab_menu);
        // Hidden at once without animation, then shown with animation after 300 ms. The show and
        // hide animations are set only after that first show, so the scroll listener's later hide
        // and show calls use show_from_bottom and hide_to_bottom.
        fabMenu.hideMenuButton(false);
        new Handler().postDelayed(() -> {
            // The delayed runnable can run after the fragment has been detached, so it checks for
            // an activity before loading the animations.
            if (fabMenu != null && getActivity() != null) {
                fabMenu.showMenuButton(true);
                fabMenu.setMenuButtonShowAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.show_from_bottom));
                fabMenu.setMenuButtonHideAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.hide_to_bottom));
            }
        }, 300L);

        sessionListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (fabMenu != null) {
                    // Example: previous 3 and now 5 means the list scrolled down, so the button
                    // hides; now 2 shows it again; an unchanged value leaves it as it is.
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

    protected void populateListView(ListView sessionListView, final List<SessionListElement> sessionList) {
        // The adapter and the list passed in must hold the same rows in the same order, because
        // both handlers index the list with the adapter position.
        sessionListView.setAdapter(viewAdapter);
        sessionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                // Rows that are not sessions, headers and dividers included, are forwarded too,
                // with their id and type.
                onSessionSelectedListener.onSessionSelected(sessionList.get(position).getId(),
                        sessionList.get(position).getType());
            }
        });

        sessionListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only sessions in progress offer dropping their latest exposure. Every other
                // session row asks to delete the whole session; title and divider rows ask nothing.
                if (sessionList.get(position).getId() != null &&
                        realmDB.isSessionInProgress(sessionList.get(position).getId())) {
                    DiscardExposureInProgressDialog dialogFragment = new DiscardExposureInProgressDialog();
                    dialogFragment.setOnDialogClickListener(new DiscardExposureInProgressDialog.OnDialogClickListener() {
                        @Override
                        public void onDeleteLatestExposureSelected() {
                            // The captured position indexes the sessionList that existed when the
                            // listener was set. The dialog acts on the session at that position,
                            // then rebuilds the whole list from the database.
                            realmDB.deleteLatestExposureFromSession(sessionList.get(position).getId());
                            setupAndPopulateListView();
                        }
                    });
                    dialogFragment.show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), "");
                } else if (sessionList.get(position).getId() != null) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setMessage(getActivity().getString(R.string.delete_session));
                    alertDialog.setPositiveButton(getActivity().getString(R.string.yes_delete), (dialog, which) -> {
                        realmDB.deleteSession(sessionList.get(position).getId());
                        setupAndPopulateListView();
                    });
                    alertDialog.setNegativeButton(R.string.no, (dialog, which) -> { });
                    alertDialog.create().show();
                }
                // Returning true consumes the long press, so no ordinary click is delivered as
                // well.
                return true;
            }
        });
    }

    private void identifyRecordings(
            List<SessionListElement> inProgress,
            List<SessionListElement> completed,
            List<SessionListElement> newSessions)
    {
        // Query order does not decide display order; setupListViews puts in-progress first, then
        // new, then completed.
        createSessionList(newSessions, "new");
        createSessionList(inProgress, "inProgress");
        createSessionList(completed, "completed");
    }

    /**
     * Each call opens its own realm and closes it before returning, so the three groups come from
     * separate reads.
     */
    private void createSessionList(List<SessionListElement> sessions, String sortIdentifier) {
        RealmResults<RealmSession> realmSessions;
        Realm realm = realmDB.openRealmSession();
        switch (sortIdentifier) {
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
                // Only the three literal identifiers above are accepted; any other string throws.
                throw new IllegalArgumentException("Expected to sort on one of: " +
                        " [COMPLETED, IN_PROGRESS, NEW]");
        }
        // Sorted ascending by creationDate, so the oldest session of each group comes first.
        realmSessions = realmSessions.sort("creationDate");
        for (RealmSession sess : realmSessions) {
            // Each result is copied into a SessionListElement while the realm is still open, so
            // the list holds these elements rather than Realm objects after closeRealmSession.
            sessions.add(SessionListElement.fromRealmSession(sess));
        }
        Log.i("SessionListFull", "SessionList:  " + sessions);
        realmDB.closeRealmSession(realm);
    }

    private void importSession() {
        // Asks any app that can open audio content to pick one file; the chooser has an empty
        // title.
        Intent audioIntent = new Intent(Intent.ACTION_GET_CONTENT);
        audioIntent.addCategory(Intent.CATEGORY_OPENABLE);
        audioIntent.setType("audio/*");

        // Request code 1 is the code onActivityResult checks to recognise an import.
        startActivityForResult(
                Intent.createChooser(audioIntent, ""),
                1
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // Content that fails the audio check shows an error dialog, and nothing is saved.
                if (AudioUtil.verifyThatDataIsAudio(getActivity(), data)) {
                    Time mTime = new Time();
                    mTime.setToNow();
                    // Formats the current local time as year-month-day, an underscore, then hours,
                    // minutes and seconds with no separators.
                    String timeStamp = mTime.format("%Y-%m-%d_%H%M%S");
                    // The session goes to a new .mp4 file in the app's external files directory,
                    // named by a random UUID so each import gets its own file name, together with
                    // a generated session name and the time stamp.
                    SaveSessionAsyncTask saveSessionTask =
                            new SaveSessionAsyncTask(
                                    getActivity(),
                                    realmDB,
                                    this,
                                    null,
                                    new File(getActivity().getExternalFilesDir(null)
                                            .getAbsolutePath() + "/" + UUID.randomUUID()
                                            + ".mp4"),
                                    FileUtil.createNewSessionName(getActivity(), realmDB, mTime),
                                    timeStamp,
                                    getString(R.string.imported));
                    // The picked content is passed as the task's parameter and saved off the main
                    // thread on the shared thread pool; the progress bar stays visible until
                    // onTaskCompleted runs.
                    saveSessionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    new ErrorNotAnAudioFileDialog().show(
                            ((AppCompatActivity) getActivity()).getSupportFragmentManager(), "");
                }
            }
        }
    }

    @Override
    public void onTaskCompleted() {
        // Hides the progress bar shown when the import began and rebuilds the list so the imported
        // session appears.
        progressBar.setVisibility(View.GONE);
        setupAndPopulateListView();
    }
}
