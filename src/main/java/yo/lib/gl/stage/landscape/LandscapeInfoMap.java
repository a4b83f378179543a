/*
 * Groups info holders by landscape id and keeps every holder added for an id in order, so one id
 * can carry several change records gathered between validations.
 */
package yo.lib.gl.stage.landscape;

import java.util.ArrayList;
import java.util.HashMap;

public class LandscapeInfoMap {
    public HashMap<String, ArrayList<LandscapeInfoHolder>> itemsByLandscapeId = new HashMap<String, ArrayList<LandscapeInfoHolder>>();

    public void addItem(String landscapeId, LandscapeInfoHolder infoForId) {
        ArrayList<LandscapeInfoHolder> infos = this.itemsByLandscapeId.get(landscapeId);
        if (infos == null) {
            infos = new ArrayList<LandscapeInfoHolder>();
            this.itemsByLandscapeId.put(landscapeId, infos);
        }
        infos.add(infoForId);
    }
}
