package de.selbelia.morpheuscomp.ui.fragment.listener;

/**
 * Reports the picked session by its id and list position.
 */
public interface SessionSelectedListener {

    void onSessionSelected(String sessionId, int position);
    /**
     * The boolean result reports whether the long click was handled.
     */
    boolean onSessionLongClicked(String sessionId, int position);
}
