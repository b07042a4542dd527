package com.pribevan.mars.core.view;

/**
 * Declare the available state of the ViewState.
 */
public class FrameStates {

    /**
     * A frame starts OPEN. setStateHide and setStateDestroy move it to HIDE and DESTROY.
     */
    public enum ViewState {
        OPEN, HIDE, DESTROY
    }
}
