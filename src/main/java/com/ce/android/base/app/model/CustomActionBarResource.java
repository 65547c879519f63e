package com.ce.android.base.app.model;

/**
 * The drawable resources of a brand's custom action bar: the left button, the right button and
 * the centre logo (see CustomActionBarActivity).
 */
public class CustomActionBarResource {

    private final int actionLeftImageResource;
    private final int actionRightImageResource;
    private final int actionCenterImageResource;

    public CustomActionBarResource(int actionLeftImageResource, int actionRightImageResource,
                                   int actionCenterImageResource) {
        this.actionLeftImageResource = actionLeftImageResource;
        this.actionRightImageResource = actionRightImageResource;
        this.actionCenterImageResource = actionCenterImageResource;
    }

    public int getActionLeftImageResource() {
        return actionLeftImageResource;
    }

    public int getActionRightImageResource() {
        return actionRightImageResource;
    }

    public int getActionCenterImageResource() {
        return actionCenterImageResource;
    }
}
