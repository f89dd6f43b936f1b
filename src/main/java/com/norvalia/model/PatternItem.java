/*
 * Plain holder for one discount pattern's id and name, both kept as text and set through setters.
 */
package com.norvalia.model;

/**
 * A discount pattern (GetPatternList): its id and name.
 */
public class PatternItem {

    private String patternId, patternName;

    public String getPatternId() { return patternId; }
    public void setPatternId(String patternId) { this.patternId = patternId; }

    public String getPatternName() { return patternName; }
    public void setPatternName(String patternName) { this.patternName = patternName; }
}
