package de.selbelia.morpheus.data.model.ui;

/**
 * One entry of the navigation drawer: its title and the drawable resource of its icon.
 */
public class NavigationDrawerElement {
    private String name;
    private int iconId;

    public NavigationDrawerElement(String name, int iconId) {
        this.name = name;
        this.iconId = iconId;
    }

    public String getName() {
        return name;
    }

    public int getIconId() {
        return iconId;
    }
}
