/*
 * Change flags that SkyModel collects between dispatches. stageDelta holds the latest stage
 * change; each stage event replaces it rather than merging into it.
 */
package app.sky.model;

import app.core.time.StageChanges;

public class SkyModelDelta {
    public boolean allChanged = false;
    public StageChanges stageDelta = null;
    public boolean sunChanged = false;
    public boolean sizeChanged = false;
    public boolean mistChanged = false;

    @Override
    public String toString() {
        return "all=" + this.allChanged + "\nsize=" + this.sizeChanged + "\nmist=" + this.mistChanged + "\nstageModelDelta...\n" + this.stageDelta;
    }
}
