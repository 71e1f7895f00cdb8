/*
 * Unchecked exception that keeps a message together with the exception that caused it.
 */
package de.selbelia.morpheuscomp.exception;

public class MediaPlayerException extends RuntimeException {

    public MediaPlayerException(String message, Throwable cause) {
        super(message, cause);
    }
}
