package de.selbelia.morpheus.ui.fragment;

/**
 * Only its listener is used: activities hosting statistics implement it.
 */
public class StatisticsAllInOneFragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String sessionId);
    }
}
