/*
 * Holds two fixed descriptions for one list row; the constructor sets both and nothing changes
 * them later.
 */
package com.norvalia.model;

/**
 * A spinner row with two descriptions; PrimaryDescAdapter shows the first, SecondaryDescAdapter
 * the second.
 */
public class DescItem {

    private final String primaryDesc, secondaryDesc;

    public DescItem(String primaryDesc, String secondaryDesc) {
        this.primaryDesc = primaryDesc;
        this.secondaryDesc = secondaryDesc;
    }

    public String getPrimaryDesc() { return primaryDesc; }

    public String getSecondaryDesc() { return secondaryDesc; }
}
