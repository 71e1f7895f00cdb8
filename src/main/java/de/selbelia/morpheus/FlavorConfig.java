package de.selbelia.morpheus;

public class FlavorConfig {

    /**
     * Only two flavors exist; type below picks one per build.
     */
    public enum Type {
        BASIC,
        SKILLS
    }

    // Get the current type, change for every flavor
    public static final Type type = Type.SKILLS;
}
