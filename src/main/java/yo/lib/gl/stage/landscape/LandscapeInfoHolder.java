/*
 * Pairs one LandscapeInfo with a ready flag that notifyChanged sets.
 */
package yo.lib.gl.stage.landscape;

public class LandscapeInfoHolder {
    public boolean ready = false;
    public final LandscapeInfo info;

    public LandscapeInfoHolder(LandscapeInfo info) {
        this.info = info;
    }
}
