/*
 * Runs after a landscape selection is stored: unless the preview screen is disposed, it clears the
 * stage's loaded flag and refreshes the screen's visibility.
 */
package app.forecast.ui;

import app.stage.LandscapeStage;

import rs.lib.mp.ThreadCallback;

class SelectDoneTask implements ThreadCallback {
    final LandscapePreviewScreen screen;
    final LandscapeStage model;

    SelectDoneTask(LandscapePreviewScreen screen, LandscapeStage model) {
        this.screen = screen;
        this.model = model;
    }

    @Override
    public void run() {
        if (screen.isDisposed2()) {
            return;
        }
        model.landscapeLoaded = false;
        screen.updateVisibility();
    }
}
