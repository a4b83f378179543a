/*
 * Drives a room door. It shows the day or night front clip and back-door clip, chosen from the
 * room set's clip by whether the stage light is dark, and makes both clickable to toggle open. The
 * main and side leaves are rotated to their open or closed limits. onUpdate attaches the door and
 * has to come before setOpen, enterPerson or onArraysChanged; onStart detaches it and disposes its
 * actors. A stage-model change listener, added in the constructor and removed in markReady,
 * reapplies the clips and colors while the door is attached.
 */
package app.landscape.room;

import java.util.ArrayList;

import app.creature2.ManCreature;
import engine.core.Log2;
import app.render.gl.AppMotionEvent;
import app.render.gl.TextureDisplayObject;
import app.render.sound.SnortEffect;
import app.stage.LandscapeStage;

import rs.lib.gl.control.ClickHandler;
import rs.lib.gl.control.DisplayUtil;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.stage.landscape.LandscapeWeatherLayer;
import kotlin.ranges.RangesKt;

public class Door extends RoomComponent {
    /**
     * While true, door clicks are ignored; enterPerson sets it.
     */
    private boolean actorInside;
    public String dayName;
    /**
     * Room-set clip, or its child named after the door when one exists; set in onUpdate.
     */
    private DisplayObjectContainer hostMc;
    /**
     * Visible, clickable front clip (door_day or door_night); null until the first onUpdate.
     */
    private DisplayObjectContainer currentMc;
    public String nightName;

    /**
     * Half-width of the random horizontal scatter around enterScreenPoint used by enterPerson.
     */
    public int spread;
    private final String name;
    private Rectangle clipRect;

    /**
     * Point in the street-life container's coordinates where entering people are placed; its x
     * also sets the sound's pan.
     */
    public Point enterScreenPoint;
    private final ArrayList<LandscapeWeatherLayer> actors;
    private RotationController mainDoorAnim;
    private RotationController sideDoorAnim;

    private DisplayObject backDoor;
    private final ClickHandler dayTween;
    private final ClickHandler nightTween;
    /**
     * True from onUpdate until onStart; gates the change listener and setOpen.
     */
    private boolean attached;
    private boolean open;
    private final Point tmpPoint;
    private final EventListener<Event> attachListener;
    private final ClickHandler.Listener doorListener;

    public Door(Room room, String name) {
        super(room);
        this.name = name;
        mainDoorAnim = new RotationController();
        this.sideDoorAnim = new RotationController();
        actors = new ArrayList<>();
        dayTween = new ClickHandler();
        nightTween = new ClickHandler();
        tmpPoint = new Point();
        // Runs on every stage-model change; refreshDoorState must run first, because
        // onArraysChanged throws while currentMc is null.
        attachListener = new EventListener<Event>() {
            @Override
            public void onEvent(Event e) {
                // The stage model stands for the room's environment, which reaches the door only on its clip.
                if (!attached) return;
                Door.this.refreshDoorState();
                Door.this.onArraysChanged();
            }
        };
        // Only the side leaf's controller is switched to mode 1.
        sideDoorAnim.setMode(1);
        room.getRoomSet().getLandscape().getStageModel().changeEvents.add(attachListener);
        // Shared by the front and back clips: a click toggles open and plays the matching sound,
        // unless someone is inside.
        doorListener = new ClickHandler.Listener() {
            @Override
            public void onClick(AppMotionEvent e) {
                if(actorInside) return;
                boolean open = !Door.this.open;
                Door.this.setOpen(open);
                Door.this.updateEnterImage(open);
            }
        };
    }

    public Door(Room room) {
        this(room, "door");
    }

    /**
     * Opening plays dayName's sound and closing plays nightName's, both under a yolib/ prefix.
     * Throws when the landscape has no stage and plays nothing when no sound source exists.
     */
    private final void updateEnterImage(boolean open) {
        RoomSet house = room.getRoomSet();
        LandscapeStage stage = house.getLandscape().getYostage();
        if(stage == null) {
            throw new IllegalStateException("Required value was null.");
        }
        SnortEffect audioEffects = stage.getSnortEffect();
        if(audioEffects != null) {
            SnortEffect.SoundEffect effect = audioEffects.getSound("yolib/" + (open ? dayName : this.nightName));
            float x = enterScreenPoint.getX();
            // Pan follows the door's horizontal position on screen
            effect.pan = RangesKt.coerceAtMost(1.0F, RangesKt.coerceAtLeast(-1.0F, x / room.getRoomSet().getStage().getLandscape().getViewWidth() * 2 - 1));
            // Clamping the constant 0.4 to [0, 1] leaves it at 0.4.
            effect.volume = RangesKt.coerceAtMost(1.0F, RangesKt.coerceAtLeast(0.0F, 0.4F));
            effect.play();
        }
    }

    /**
     * door_day is required and used alone when there is no door_night; when both exist, only the
     * one for the current light is visible and clickable.
     */
    private final void switchDoorMc(boolean night) {
        DisplayObjectContainer dayMc = (DisplayObjectContainer) hostMc.findDob("door_day");
        if(dayMc == null)
            throw new IllegalStateException("Required value was null.");
        DisplayObjectContainer mc = dayMc;
        DisplayObjectContainer nightMc = (DisplayObjectContainer) hostMc.findDob("door_night");
        if(nightMc != null) {
            dayMc.setVisible3(!night);
            nightMc.setVisible3(night);
            if(night) mc = nightMc;
        }
        // Nothing is re-attached when the visible clip has not changed and its click handler is
        // still attached.
        if(currentMc != null && currentMc == mc && dayTween.isAttached()) return;
        if(dayTween.isAttached()) dayTween.detach();

        currentMc = mc;
        // Measured once; later switches reuse these first bounds.
        if(clipRect == null) {
            Point size = new Point();
            DisplayUtil.instance.measureBounds(hostMc, size);
            clipRect = new Rectangle(0.0F, 0.0F, size.getX(), size.getY());
        }
        mc.setInteractive(true);
        dayTween.attach(mc, doorListener);
        // Points the rotation controllers at the new clip's leaves so they match the open state.
        updateDoorTweens();
    }

    /**
     * Finds name_back and name_back_night on the room-set clip and throws if either is missing. It
     * shows the one for the current light and moves the back click handler only when that clip
     * changes.
     */
    private final void switchBackDoor(boolean night) {
        DisplayObjectContainer housePo = room.getRoomSet().getClip();
        String prefix = name;
        if(prefix == null) {
            prefix = "door";
        }
        DisplayObjectContainer backMc = (DisplayObjectContainer) housePo.findDob(prefix + "_back");
        if(backMc == null) {
            throw new IllegalStateException("door back not found, myName=" + name);
        }
        DisplayObjectContainer backNightMc = (DisplayObjectContainer) housePo.findDob(prefix + "_back_night");
        if(backNightMc == null) {
            throw new IllegalStateException("Required value was null.");
        }
        backMc.setVisible3(!night);
        backNightMc.setVisible3(night);
        if(night) backMc = backNightMc;
        DisplayObject current = backDoor;
        if(current == backMc) return;
        if(current != null) nightTween.detach();
        backDoor = backMc;
        backMc.setInteractive(true);
        nightTween.attach(backMc, doorListener);
    }

    /**
     * Both switches get the same dark flag, read fresh from the stage light, so front and back
     * always change together.
     */
    private final void refreshDoorState() {
        boolean night = room.getRoomSet().getLandscape().getStageModel().light.isDark();
        switchDoorMc(night);
        switchBackDoor(night);
    }

    /**
     * door_right, when present, takes the main controller in place of door, and door_left takes
     * the side controller. Each leaf found is rotated to max when open and to min when closed; a
     * missing leaf leaves its controller as it was.
     */
    private final void updateDoorTweens() {
        DisplayObject mainMc = currentMc.findDob("door");
        DisplayObject sideMc = currentMc.findDob("door_left");
        DisplayObject rightMc = currentMc.findDob("door_right");
        if(rightMc != null) mainMc = rightMc;

        if(mainMc != null) {
            mainDoorAnim.setTarget(mainMc);
            if(open) mainDoorAnim.rotateToMax();
            else mainDoorAnim.rotateToMin();

        }
        if(sideMc != null) {
            sideDoorAnim.setTarget(sideMc);
            if(open)
                sideDoorAnim.rotateToMax();
            else
                sideDoorAnim.rotateToMin();

        }
    }

    /**
     * Bodies, the top and the frame take coords, while glass panes and the back door take matrix
     * at night and coords by day. A part that is a TextureDisplayObject is colored itself;
     * otherwise its body child is colored and its glass child looked up.
     */
    @Override
    protected void onArraysChanged() {
        boolean night = room.getRoomSet().getLandscape().getStageModel().light.isDark();
        DisplayObjectContainer mc = currentMc;
        if (mc == null) throw new IllegalStateException("Required value was null.");

        DisplayObject mainMc = mc.findDob("door");
        DisplayObject sideMc = mc.findDob("door_left");
        DisplayObject rightMc = mc.findDob("door_right");
        DisplayObject topMc = mc.findDob("door_top");
        DisplayObject topGlassMc = null;
        DisplayObject glassMc;

        if(mainMc != null) {
            if(mainMc instanceof TextureDisplayObject) {
                glassMc = null;
            } else {
                DisplayObjectContainer container = (DisplayObjectContainer) mainMc;
                mainMc = container.findDob("body");
                if(mainMc != null) glassMc = container.findDob("glass");
                else glassMc = null;
            }
            if(mainMc == null)
                throw new IllegalStateException("Required value was null.");

            mainMc.setColorTransform(coords);
            if(glassMc != null) {
                glassMc.setColorTransform(night ? matrix : coords);
            }
        } else {
            glassMc = null;
        }

        // door_frame on hostMc comes first; the frame child of the current clip is the fallback.
        TextureDisplayObject frameDob = (TextureDisplayObject) hostMc.findDob("door_frame");
        if(frameDob == null) {
            frameDob = (TextureDisplayObject) mc.findDob("frame");
        }

        if(frameDob != null) {
            frameDob.setInteractive(false);
        }

        if(sideMc != null) {
            if(sideMc instanceof TextureDisplayObject) {
                glassMc = null;
            } else {
                DisplayObjectContainer container = (DisplayObjectContainer) sideMc;
                sideMc = container.findDob("body");
                if(sideMc != null) glassMc = container.findDob("glass");
            }
            // A missing side body logs a warning and returns, so the right, top, frame and back
            // parts get no new transforms; a missing main or right body throws instead.
            if(sideMc == null) {
                Log2.warn("Door, body is null");
                return;
            }
            sideMc.setColorTransform(coords);
            if(glassMc != null) glassMc.setColorTransform(night ? matrix : coords);

        }

        if(rightMc != null) {
            if(rightMc instanceof TextureDisplayObject) {
                glassMc = null;
            } else {
                DisplayObjectContainer container = (DisplayObjectContainer) rightMc;
                rightMc = container.findDob("body");
                if(rightMc != null) glassMc = container.findDob("glass");
            }
            if(rightMc == null) {
                throw new IllegalStateException("Required value was null.");
            }
            rightMc.setColorTransform(coords);
            if(glassMc != null) {
                glassMc.setColorTransform(night ? matrix : coords);
            }
        }
        if(topMc != null) {
            if(!(topMc instanceof TextureDisplayObject)) {
                DisplayObjectContainer container = (DisplayObjectContainer) topMc;
                topMc = container.findDob("body");
                if(topMc != null) topGlassMc = container.findDob("glass");
                else topGlassMc = glassMc;
            }
            if(topMc == null) {
                throw new IllegalStateException("Required value was null.");
            }
            topMc.setColorTransform(coords);
            if(topGlassMc != null) {
                topGlassMc.setColorTransform(night ? matrix : coords);
            }
        }
        if(frameDob != null) {
            frameDob.setColorTransform(coords);
        }
        DisplayObject back = backDoor;
        if(back != null) {
            back.setColorTransform(night ? this.matrix : this.coords);
        }
    }

    public final RotationController getMainDoorAnim() {
        return mainDoorAnim;
    }

    public final DisplayObjectContainer getCurrentMc() {
        return currentMc;
    }

    public final RotationController getSideDoorAnim() {
        return sideDoorAnim;
    }

    public final boolean isAttached() {
        return this.attached;
    }

    public final boolean isOpenNow() {
        return open;
    }

    /**
     * Detaches the door: clears the attached flag, removes and disposes each actor, detaches both
     * click handlers and forgets the back clip.
     */
    @Override
    public void onStart() {
        attached = false;
        int count = actors.size();

        for(int i = 0; i < count; ++i) {
            // Always takes the last actor, since removeActor shrinks the list on each pass; count
            // was captured before the loop.
            LandscapeWeatherLayer actor = actors.get(actors.size() - 1);

            if(actor.isDisposed()) {
                Log2.warn("Door.dispose(), actor is disposed, actor=" + actor);
            }

            this.removeActor(actor);
            actor.dispose();
        }

        dayTween.detach();
        if(backDoor != null) {
            nightTween.detach();
        }

        backDoor = null;
    }

    /**
     * Unsubscribes from stage-model changes and stops both rotation controllers before the base
     * handling.
     */
    @Override
    public void markReady() {
        room.getRoomSet().getLandscape().getStageModel().changeEvents.remove(attachListener);
        mainDoorAnim.stopTicking();
        sideDoorAnim.stopTicking();
        super.markReady();
    }

    public final void setEnterScreenPoint(Point value) {
        enterScreenPoint = value;
    }

    /**
     * hostMc becomes the room-set clip, narrowed to its child named after the door when found, and
     * then the clips for the current light are picked.
     */
    @Override
    public void onUpdate() {
        attached = true;
        hostMc = this.room.getRoomSet().getClip();
        if(name != null) {
            DisplayObjectContainer namedMc = (DisplayObjectContainer) hostMc.findDob(name);
            if(namedMc != null) hostMc = namedMc;
        }
        refreshDoorState();
    }

    public final void setActorInside(boolean value) {
        if(this.actorInside == value) return;
        actorInside = value;
    }

    @Override
    protected void onEnabledChanged(boolean value) {
        mainDoorAnim.setTicking(value);
        sideDoorAnim.setTicking(value);
    }

    /**
     * Moves a man from the street into the door clip: he stops reacting to weather, faces front,
     * takes state 4 and is paused, and the door then ignores clicks. Needs enterScreenPoint set
     * and a current clip.
     */
    public final void enterPerson(ManCreature man) {
        if(man.getStreetLife().containsActor(man)) {
            man.getStreetLife().removeActor(man);
        }

        man.setWeatherAware(false);
        man.getBody2().selectArmature("Front");
        Point point = tmpPoint;
        // Scatter of up to spread on either side: with spread 10 and a random value of 0.25,
        // 20*(0.5-0.25) adds 5.
        point.setX((float) ((double) enterScreenPoint.getX() + (double) (spread * 2) * (0.5 - Math.random())));
        point.setY(enterScreenPoint.getY());
        // The point goes from the street-life container's space through global space into the door
        // clip's space.
        Point globalPoint = man.getStreetLife().getContainer().localToGlobal(point);
        Point localPoint = currentMc.globalToLocal(globalPoint);
        man.setX(localPoint.getX());
        man.setY(localPoint.getY());
        this.addActor(man);
        man.setState(4);
        this.setActorInside(true);
        man.setPaused(true);
    }

    public final void removeActor(LandscapeWeatherLayer actor) {
        DisplayObjectContainer parent = actor.parent;
        if(parent != null) parent.removeChild(actor);

        this.actors.remove(actor);
    }

    public final void addActor(LandscapeWeatherLayer actor) {
        // Index 0 draws the actor behind the clip's other children.
        currentMc.addChildAt(actor, 0);
        this.actors.add(actor);
    }

    /**
     * Ignored once ready, and throws before onUpdate has attached the door. Setting the current
     * state again does nothing; otherwise the leaves rotate toward the new state.
     */
    public final void setOpen(boolean value) {
        if(this.ready) return;
        if(!this.attached) throw new RuntimeException("Door is not attached");
        if(this.open == value) return;
        open = value;
        updateDoorTweens();
    }
}
