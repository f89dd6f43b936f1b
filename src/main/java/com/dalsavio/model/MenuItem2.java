/*
 * Data holder for one menu row. The drawable id and title are set at construction, and the icon
 * name, set separately, is what MenuAdapter resolves to a drawable at bind time.
 */
package com.dalsavio.model;

/**
 * A row of the menus (support, reports, profile, settings): a title and an icon, given as a
 * drawable id or by its name.
 */
public class MenuItem2 {

    private int icon;
    private String title;
    private String iconName = "";
    /** An operator row of OperatorSpinnerAdapter: its name and logo address. */
    public String name, imageUrl;

    public MenuItem2(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() { return icon; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getIconName() { return iconName; }
    public void setIconName(String iconName) { this.iconName = iconName; }
}
