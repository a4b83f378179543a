/*
 * Shows the wallpaper location's title in a text field that appears when the title changes and is
 * hidden again when its timer ticks. The view listens to the location's onChange from construction
 * until onDispose. On each change, unless the renderer is paused, it updates the text if it
 * differs, restarts the timer and invalidates the parent view so the title gets recentred.
 * Construction reads the parent view's stage theme for the font, so the parent must already be on
 * a stage.
 */
package yo.wallpaper.view;

import n.a.text.glyph.TextField;

import rs.lib.gl.view.LayoutContainer;
import rs.lib.gl.view.layout.LayoutAlgorithm;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;
import rs.lib.mp.ui.theme.Theme;
import rs.lib.util.ObjectUtil;

import yo.lib.model.location.Location;

public class LocationTitleView extends LayoutContainer {
    private WallpaperViewController parentView = null;
    /**
     * Only the text is hidden, so the container stays in place for layout.
     */
    private EventListener timeoutListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            LocationTitleView.this.titleText.setVisible3(false);
        }
    };
    private EventListener locationListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            Location location = LocationTitleView.this.parentView.getWallpaper().getModel().getLocation();
            location.getId();
            // While the renderer is paused the change is dropped entirely, including the parent
            // invalidation, so a title change during a pause shows only on a later change.
            if (LocationTitleView.this.getStage().getRenderer().isPaused()) {
                return;
            }
            // A location without info is treated as an error, not as an empty title.
            if (location.getInfo() == null) {
                throw new RuntimeException("locataion.getInfo() is null, id=" + location.getId() + ", resolvedId=" + location.getResolvedId());
            } else {
                String title = location.getInfo().formatTitle();
                // An unchanged title neither shows the text nor restarts the timer; only the
                // parent invalidation below runs.
                if (!ObjectUtil.areEqual(LocationTitleView.this.titleText.getText(), title)) {
                    LocationTitleView.this.titleText.setText(title);
                    LocationTitleView.this.titleText.setVisible3(true);
                    LocationTitleView.this.updateTitle();
                    LocationTitleView.this.isOnStage();
                    // Resetting before starting makes the hide delay count from this change, not
                    // from an earlier one.
                    LocationTitleView.this.refreshTimer.reset();
                    LocationTitleView.this.refreshTimer.start();
                }
            }
            LocationTitleView.this.parentView.invalidate();
        }
    };
    private Timer refreshTimer;
    public TextField titleText;

    public LocationTitleView(WallpaperViewController parentView) {
        super(updateFocusListener());
        this.parentView = parentView;
        TextField titleText = new TextField(parentView.getStage().getTheme().getFonts().getMediumFont());
        this.titleText = titleText;
        titleText.setText("");
        addChild(titleText);
        Timer timer = new Timer(2000L, 1);
        this.refreshTimer = timer;
        timer.getOnTick().add(this.timeoutListener);
        parentView.getWallpaper().getModel().getLocation().onChange.add(this.locationListener);
    }

    private static LayoutAlgorithm updateFocusListener() {
        return new LayoutAlgorithm();
    }

    private void updateTitle() {
        // Off stage there is no theme to read, so color and alpha keep their previous values.
        if (getStage() == null) {
            return;
        }
        Theme textStyle = getStage().getTheme();
        int color = textStyle.getInt("color");
        float alpha = textStyle.getFloat("alpha");
        this.titleText.setColor(color);
        this.titleText.setAlpha(alpha);
    }

    @Override
    protected void onDispose() {
        // Unregistering stops change events from reaching a disposed view. The timer's listener is
        // removed before the timer is stopped and dropped.
        this.parentView.getWallpaper().getModel().getLocation().onChange.remove(this.locationListener);
        this.refreshTimer.getOnTick().remove(this.timeoutListener);
        this.refreshTimer.stop();
        this.refreshTimer = null;
    }
}
