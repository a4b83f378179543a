/*
 * Holds the flags for one batch of stage changes. YoStageModel creates one lazily, ORs flags into
 * it as changes arrive, then stamps stage, dispatches it on changeEvents and starts a fresh batch.
 */
package app.core.time;

import yo.lib.model.location.moment.MomentModelDelta;

public final class StageChanges {
    private static float createdCount;
    public MomentModelDelta delta;
    public YoStageModel stage;
    public boolean all = false;
    public boolean light = false;
    public boolean weather = false;
    public boolean air = false;
    public boolean day = false;
    public boolean pendingRefresh = false;

    public StageChanges() {
        ++createdCount;
    }

    @Override
    public String toString() {
        boolean isAll = this.all;
        String text = "";
        if (isAll) {
            text = "" + "\nall";
        }

        if (this.delta != null) {
            text = text + "\nmomentModelDelta...\n" + this.delta;
        }

        if (this.weather) {
            text = text + "\nweather";
        }

        if (this.air) {
            text = text + "\nair";
        }

        if (this.day) {
            text = text + "\nday";
        }

        return this.light ? text + "\nlight" : text;
    }
}
