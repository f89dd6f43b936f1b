/*
 * Immutable tile data whose label and int icon reference are fixed by the constructor and only
 * read afterwards.
 */
package com.norvalia.model;

/**
 * A tile of the home grid: its label and icon.
 */
public class GridItem {

    private final String title;
    private final int iconRes;

    public GridItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() { return title; }

    public int getIconRes() { return iconRes; }
}
