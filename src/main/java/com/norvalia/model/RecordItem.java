/*
 * Plain holder of two key and value pairs from a local table row, each part set and read
 * separately.
 */
package com.norvalia.model;

/**
 * A pair of columns read from a local table, as key and value or as the alternate pair.
 */
public class RecordItem {

    /**
     * All four start null; filling key and value leaves the alternate pair untouched, and the
     * reverse.
     */
    private String key, value, altKey, altValue;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }

    public String getAltKey() { return altKey; }
    public void setAltKey(String altKey) { this.altKey = altKey; }

    public String getAltValue() { return altValue; }
    public void setAltValue(String altValue) { this.altValue = altValue; }
}
