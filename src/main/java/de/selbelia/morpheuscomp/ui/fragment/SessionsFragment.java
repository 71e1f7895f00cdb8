/*
 * Chooses which session list to show each time it resumes: a Runnable posted to a Handler checks
 * Realm for sessions and puts the full or minimal list fragment into the container. onPause
 * removes that Runnable so a pending swap does not run once the fragment is paused.
 */
package de.selbelia.morpheuscomp.ui.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.selbelia.morpheus.R;
import de.selbelia.morpheuscomp.MoMoApplication;
import de.selbelia.morpheuscomp.data.db.RealmDB;

import io.realm.Realm;

// Shows the full or the minimal session list, depending on whether sessions exist
public class SessionsFragment extends Fragment {
  Fragment sessionListFragment;
  private RealmDB realmDB;
  /**
   * Created without a looper argument, so it posts to the thread that creates this fragment.
   */
  private final Handler fragmentHandler = new Handler();
  private Runnable runPager;

  public static SessionsFragment newInstance() {
    SessionsFragment fragment = new SessionsFragment();
    return fragment;
  }

  public SessionsFragment() {}

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    realmDB = ((MoMoApplication) getActivity().getApplication()).getRealmDB();
    return inflater.inflate(R.layout.fragment_sessions, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onPause(){
    super.onPause();
    fragmentHandler.removeCallbacks(runPager);
  }

  @Override
  public void onResume() {
    super.onResume();
    runPager = new Runnable() {
      @Override
      public void run() {
        final FragmentManager fragmentManager = getFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.session_list_container);

        // A visible fragment of the right kind is kept; otherwise, e.g. after the last session is
        // deleted, a new fragment of the other kind is created.
        if (hasSessions()) {
          if (!(currentFragment instanceof SessionListFullFragment) || !currentFragment.isVisible()) {
            currentFragment = SessionListFullFragment.newInstance();
          }
        } else {
          if (!(currentFragment instanceof SessionListMinimalFragment) || !currentFragment.isVisible()) {
            currentFragment = SessionListMinimalFragment.newInstance();
          }
        }
        sessionListFragment = currentFragment;
        // The replace is committed even when the kept fragment is already in the container.
        fragmentManager.beginTransaction()
          .replace(R.id.session_list_container, sessionListFragment)
          .commit();
      }
    };
    fragmentHandler.post(runPager);
  }

  private boolean hasSessions() {
    // Opens a Realm just for this check and closes it before returning.
    Realm realm = realmDB.openRealmSession();
    boolean result = realmDB.hasSessions(realm);
    realmDB.closeRealmSession(realm);
    return result;
  }
}
