/*
 * Immutable pair of operator name and logo image name, both fixed by the constructor and only read
 * afterwards.
 */
package com.norvalia.model;

/**
 * An operator as CheckOperator's result sheet names it: its name and the name of its logo image.
 */
public class OperatorDetail {

    private final String operatorName, imageName;

    public OperatorDetail(String operatorName, String imageName) {
        this.operatorName = operatorName;
        this.imageName = imageName;
    }

    public String getOperatorName() { return operatorName; }

    public String getImageName() { return imageName; }
}
