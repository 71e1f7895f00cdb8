/*
 * Unchecked exception whose message and cause are both passed unchanged to RuntimeException.
 */
package de.selbelia.morpheus.exception;

public class MediaPlayerException extends RuntimeException {

    public MediaPlayerException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
