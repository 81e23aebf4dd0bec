package com.bravolor.mainmodel.custom;

/**
 * A description pane that the host resizes by its layout weight.
 */
public interface DescriptionViewInterface {
    int getViewHeight();

    float getYWeight();

    void setYWeight(float yWeight);
}
