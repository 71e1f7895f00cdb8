/*
 * Stand-in for the com.hate2love HAL helper that the generated API builds on (not served by any
 * registry): a small replacement written from the project's calls.
 */
package com.hate2love.models;

/**
 * Base of the API's models. The models this stand-in reads carry no HAL links, so there is
 * nothing for fetchLinks to follow.
 */
public class HALModel {

    public HALModel() {
    }

    public void fetchLinks() throws Exception {
    }
}
