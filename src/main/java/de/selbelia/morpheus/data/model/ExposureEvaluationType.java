/*
 * Tells whether an evaluation belongs before or after an exposure.
 */
package de.selbelia.morpheus.data.model;

public enum ExposureEvaluationType {
    PRE,
    POST
}
