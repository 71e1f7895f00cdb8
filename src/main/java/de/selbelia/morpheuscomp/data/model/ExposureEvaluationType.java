/*
 * Two constants, PRE and POST, name the phase of an exposure evaluation.
 */
package de.selbelia.morpheuscomp.data.model;

public enum ExposureEvaluationType {
    PRE,
    POST
}
