/*
 * Plain holder for one state: an int id, which is 0 until set, and its name.
 */
package com.norvalia.model;

/**
 * A state of the state table (GetStateList).
 */
public class StateItem {

    private int stateId;
    private String stateName;

    public int getStateId() { return stateId; }
    public void setStateId(int stateId) { this.stateId = stateId; }

    public String getStateName() { return stateName; }
    public void setStateName(String stateName) { this.stateName = stateName; }
}
