/*
 * Fixes the build variant at compile time to the SKILLS flavor.
 */
package de.selbelia.morpheuscomp;

public class FlavorConfig {
  public enum Type {
    BASIC, SKILLS
  }

  public static final Type type = Type.SKILLS;
}
