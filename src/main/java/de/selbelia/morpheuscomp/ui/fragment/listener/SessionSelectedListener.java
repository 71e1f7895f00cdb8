package de.selbelia.morpheuscomp.ui.fragment.listener;

/**
 * Reports the picked session by its id and row type.
 */
public interface SessionSelectedListener {

    void onSessionSelected(String sessionId, int type);
    /**
     * The boolean result reports whether the long click was handled.
     */
    boolean onSessionLongClicked(String sessionId, int type);
}
