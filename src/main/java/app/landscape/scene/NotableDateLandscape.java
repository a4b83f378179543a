/*
 * Keeps a flag of whether notable-date decoration is shown and calls the show or hide hook only
 * when getDay().isNotableDate(1) differs from that flag. The check runs on attach and whenever the
 * day changes.
 */
package app.landscape.scene;

import app.core.time.StageChanges;
import yo.lib.gl.stage.landscape.LandscapePart;

public final class NotableDateLandscape extends LandscapePart {

    private boolean notableDateShown;

    public NotableDateLandscape() {
        super(null, null);
    }

    @Override
    protected void onUpdate(StageChanges delta) {
        if (delta.all || delta.day) {
            refreshNotableDate();
        }
    }

    @Override
    protected void doAttach() {
        refreshNotableDate();
    }

    @Override
    protected void doDetach() {
        if (this.notableDateShown) {
            // The flag is cleared on detach, so the next attach compares against "not shown" and
            // shows the decoration again if the date still qualifies.
            this.notableDateShown = false;
            hideNotableDecor();
        }
    }

    private final void refreshNotableDate() {
        boolean shouldShow = getStageModel().getDay().isNotableDate(1);
        if (this.notableDateShown == shouldShow) {
            return;
        }
        this.notableDateShown = shouldShow;
        if (shouldShow) {
            showNotableDecor();
        } else {
            hideNotableDecor();
        }
    }

    private final void showNotableDecor() {
    }

    private final void hideNotableDecor() {
    }
}
