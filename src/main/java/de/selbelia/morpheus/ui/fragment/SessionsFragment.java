/*
 * Hosts the session list container and, on every resume, fills it with the full list when any
 * session is stored and with the minimal one otherwise. The choice runs in a runnable posted to
 * fragmentHandler. onPause removes that runnable if it has not run yet, so no transaction is
 * started after the fragment pauses.
 */
package de.selbelia.morpheus.ui.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.selbelia.morpheus.MoMoApplication;
import de.selbelia.morpheus.R;
import de.selbelia.morpheus.data.db.RealmDB;

import io.realm.Realm;

/**
 * A simple {@link Fragment} subclass. Use the {@link SessionsFragment#newInstance} factory
 * method to create an instance of this fragment.
 */
public class SessionsFragment extends Fragment {

    private final Handler fragmentHandler = new Handler();

    Fragment sessionListFragment;
    private RealmDB realmDB;
    /**
     * Recreated on each resume; onPause removes the most recent one.
     */
    private Runnable runPager;

    public static SessionsFragment newInstance() {
        SessionsFragment fragment = new SessionsFragment();
        return fragment;
    }

    public SessionsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        realmDB = ((MoMoApplication) getActivity().getApplication()).getRealmDB();

        return inflater.inflate(R.layout.fragment_sessions, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause();
        fragmentHandler.removeCallbacks(runPager);
    }

    @Override
    public void onResume() {
        super.onResume();

        runPager = new Runnable() {

            public void run() {

                // figure out which fragment to put in the session list container
                FragmentManager fm = getFragmentManager();
                Fragment fragmentToLoad = fm.findFragmentById(R.id.session_list_container);

                // A visible fragment of the right type is kept, otherwise a new one is made;
                // either way the container is replaced, so a kept fragment replaces itself.
                if (hasSessions()) {
                    if (!(fragmentToLoad instanceof SessionListFullFragment && fragmentToLoad.isVisible()))
                        fragmentToLoad = SessionListFullFragment.newInstance();
                } else {
                    if (!(fragmentToLoad instanceof SessionListMinimalFragment && fragmentToLoad.isVisible()))
                        fragmentToLoad = SessionListMinimalFragment.newInstance();
                }

                sessionListFragment = fragmentToLoad;
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.session_list_container, sessionListFragment);

                ft.commit();
            }

        };
        // Posting defers the fragment transaction until after onResume has returned.
        fragmentHandler.post(runPager);
    }

    /**
     * Opens a realm only for this check and closes it before returning.
     */
    private boolean hasSessions() {
        boolean hasSessions = true;
        Realm realm = realmDB.openRealmSession();
        if (!realmDB.hasSessions(realm)) hasSessions = false;

        realmDB.closeRealmSession(realm);
        return hasSessions;
    }

}
