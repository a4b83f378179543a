/*
 * Shows the title of the selected location as one text label and keeps it current. create builds
 * the label and subscribes to the location manager's change signal, and dispose unsubscribes. Each
 * change is handled later on the host's thread controller, which asks the host for an update and
 * then rebuilds the text. refresh resolves the selected id through the manager, looks it up in the
 * shared info collection and throws when no info exists.
 */
package weather.inspector.parts;

import n.a.text.glyph.TextField;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;

public class LocationTitle extends InfoItem {
    private TextField label;
    /**
     * The work runs later through the host's thread controller rather than inside the signal
     * handler itself.
     */
    private EventListener<Event> locationListener = (event) -> {
       host.getThreadController().runLater(() -> {
           host.requestUpdate();
           refresh();
           return null;
       });
    };

    private void layoutLabel() {
        label.setColor(host.getColor3());
        label.setAlpha(host.getAlpha2());
    }

    @Override
    public void create() {
        if (label != null) return;
        label = new TextField(host.textFont);
        label.align = 0;
        host.getModel().location.getLocationManager().onChange.add(locationListener);
    }

    @Override
    public void dispose() {
        host.getModel().location.getLocationManager().onChange.remove(locationListener);
    }

    @Override
    public DisplayObject getView() {
        return label;
    }

    @Override
    public void relayout() {
        layoutLabel();
    }

    @Override
    public void refresh() {
        LocationManager locationManager = host.getModel().location.getLocationManager();
        // The selected id goes through resolveId before the lookup, so the collection is queried
        // with the resolved id rather than the raw selection.
        String locationId = locationManager.resolveId(locationManager.getSelectedId());
        LocationInfo info = LocationInfoCollection.geti().get(locationId);
        // A selected id with no info stops refresh with an exception before the label text or its
        // colors change.
        if (info == null) {
            throw new RuntimeException("info missing for locationId=" + locationId);
        }
        String title;
        title = info.formatTitle();
        label.setText(title);
        layoutLabel();
    }
}
