package com.net.netlunchmobile.Modal;

/**
 * One entry of the navigation drawer: its title and its icon's resource id.
 */
public class NavDrawItem {
    private String title;
    private int icon;

    public NavDrawItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
