package com.mq.zaldevel.util;

/**
 * One slot of the home screen's function grid: the slot view, its icon view and its label view.
 */
public class FunctIcon {
    public final int viewId;
    public final int iconId;
    public final int labelId;

    public FunctIcon(int viewId, int iconId, int labelId) {
        this.viewId = viewId;
        this.iconId = iconId;
        this.labelId = labelId;
    }
}
