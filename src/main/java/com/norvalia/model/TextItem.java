/*
 * Holds one row's text, read through getText.
 */
package com.norvalia.model;

/**
 * A row of plain text, as TextArrayAdapter shows it.
 */
public class TextItem {

    private String text;

    public String getText() { return text; }
}
