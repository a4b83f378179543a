/*
 * A button control that draws a skin behind an optional icon and text label and sizes itself to
 * that content on each axis with no target. It dispatches pressedSignal when a press is released,
 * and on any key down. Pointer events from its children move the state between up and down. State
 * changes and the skin and icon setters only set flags and invalidate; onLayout later swaps the
 * skin, swaps the icon, sizes the button and positions the parts. Colours come from an explicit
 * tint and opacity, or from named values in the stage's DisplayController, which the button
 * listens to while it is on stage and a name is set.
 */
package rs.lib.gl.view;

import rs.lib.mp.event.Signal;
import app.render.gl.AppKeyEvent;
import app.render.gl.AppMotionEvent;
import app.render.gl.TextureDisplayObject;
import n.a.text.glyph.TextField;
import rs.lib.gl.control.DisplayUtil;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.display.font.FontStyle;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.layout.LayoutDirection;
import rs.lib.mp.stage.controller.DisplayController;
import rs.lib.util.ObjectUtil;

public class ButtonView extends RsControl {
    public static int ALIGN_CENTER = 1;
    public static int ALIGN_LEFT = 2;
    /**
     * Left at the int default 0, so the alignments are center 1, left 2 and right 0.
     */
    public static int ALIGN_RIGHT;
    public Signal pressedSignal;
    public Signal changeSignal;
    /** The pressed signal under the name the debug panels use. */
    public Signal selectSignal;
    public FontStyle atlas;
    /**
     * Copied into each pointer event's consumed flag at the end of eventListener, whatever the
     * handlers set before.
     */
    public boolean eventConsumed;
    private TextField label;
    private FocusSource focusNode;
	/**
	 * Checks the focus highlight again whenever the focus node reports a change.
	 */
	private EventListener focusListener = new EventListener<Event>() {
        @Override
		public void onEvent(Event event) {
			updateFocusState();
		}
	};
    /**
     * skinDirty and iconDirty leave the skin and icon swaps to the next onLayout, so the setters
     * only set a flag and invalidate.
     */
    private boolean skinDirty;
    private boolean iconDirty;
    private boolean enabled;
    private DisplayObject disabledSkin;
    private TextureDisplayObject iconDisplay;
    private DisplayObject appliedSkin;
    private TextureDisplayObject icon;
    /**
     * Holds the icon; the tint goes on this container's transform, while alpha goes on the icon
     * itself.
     */
    private DisplayObjectContainer iconTint;
    private String text;
    private DisplayObject downSkin;
    private DisplayObject upSkin;
    /**
     * STATE_UP or STATE_DOWN; after construction it changes only through setState.
     */
    private int state;
    private int alignment;
    /**
     * A tint of -1 or an opacity of NaN means unset, and the named value from the
     * DisplayController is used in its place.
     */
    private int tintColor;
    private float opacity;
    public static int STATE_UP = 1;
    public static int STATE_DOWN = 2;
    /**
     * When true, the down state keeps the up skin and shows it turned by half a circle instead of
     * switching to downSkin.
     */
    private boolean rotatePressed;
    private float iconSpacing;
    /**
     * offsetX is the left inset and offsetY the right one (setPaddingLeft, setPaddingRight); in
     * mirrored right-to-left layout offsetY is the start side.
     */
    private float offsetX;
    private float paddingTop;
    private float offsetY;
    private float paddingBottom;
    private String alphaName;
    private String colorName;
    /**
     * Calls to setColorName or setAlphaName with a name add 1 and calls with null subtract 1;
     * while the count is not 0, updateListener is subscribed to the DisplayController's changed
     * signal.
     */
    private int listenerCount;
    private EventListener updateListener = (event) -> {
        updateStyle();
    };
    /**
     * Handles pointer events only while enabled: a down cancels the event and presses, an up
     * cancels it and releases, a move refreshes the selected flag.
     */
    private EventListener eventListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            AppMotionEvent e = (AppMotionEvent) event;
            if (enabled) {
                if (e.isDown()) {
                    e.cancelled = true;
                    handlePress(e);
                } else if (e.isMove()) {
                    handleMove(e);
                } else if (e.isUp()) {
                    e.cancelled = true;
                    handleRelease(e);
                }
            }
            // Runs for disabled buttons too, and replaces any consumed value the handlers set.
            e.consumed = eventConsumed;
        }
    };

    public ButtonView() {
        this.pressedSignal = new Signal<>();
        this.changeSignal = new Signal<>();
        this.selectSignal = this.pressedSignal;
        this.eventConsumed = false;
        this.skinDirty = false;
        this.iconDirty = false;
        this.state = STATE_UP;
        this.alignment = ALIGN_CENTER;
        this.tintColor = -1;
        this.opacity = Float.NaN;
        this.rotatePressed = false;
        this.iconSpacing = 0;
        this.offsetX = 0;
        this.paddingTop = 0;
        this.offsetY = 0;
        this.paddingBottom = 0;
        this.enabled = true;
        this.listenerCount = 0;
        // Mouse enabling controls whether a release dispatches pressedSignal and whether the skin
        // is shown selected.
        setMouseEnabled(true);
    }

    /**
     * An explicit tintColor or opacity wins, a named value fills in only where the explicit one is
     * unset, and the pressed flag overrides both. For example, with tintColor -1 and a colour name
     * that resolves to 0x336699, the icon is tinted 0x336699. It returns early with no icon or off
     * stage, so applyIcon and onStageAdded call it again.
     */
    private void updateColors() {
        if (iconDisplay == null) return;

        if (getStageRef() == null) return;
        DisplayController dc = getStageRef().getDisplayController();
        int color = this.tintColor;
        float alpha = this.opacity;

        int c = 0;
        float a = Float.NaN;
        if (this.colorName != null) {
            c = dc.getInt(this.colorName);
            if (color == -1 && c != -1) color = c;
        }

        if (this.alphaName != null) {
            a = dc.getFloat(this.alphaName);
            if (Float.isNaN(alpha) && !Float.isNaN(a)) alpha = a;
        }

        // the pressed look is drawn in opaque white
        if (pressed) {
            color = 0xffffff;
            alpha = 1;
        }
        // An unresolved colour (-1) or alpha (NaN) leaves the current tint or alpha as it is.
        if (color != -1) iconTint.applyColorToTransform(color);
        if (!Float.isNaN(alpha)) iconDisplay.setAlpha(alpha);
    }

    /**
     * Colours the label from the named values alone; tintColor and opacity apply only to the icon.
     */
    private void applySkin() {
        if (label == null) return;
        if (getStageRef() == null) return;
        DisplayController dc = getStageRef().getDisplayController();

        int color = dc.getInt(this.colorName);
        float alpha = dc.getFloat(this.alphaName);
        if (pressed) {
            color = 0xffffff;
            alpha = 1;
        }
        if (color != -1) label.setColor(color);
        if (!Float.isNaN(alpha)) label.setAlpha(alpha);

    }

    /**
     * Uses the up skin by default and the down skin while down (unless rotatePressed). The
     * disabled skin is used whenever the inherited pressed flag is set; that check comes last, so
     * it wins.
     */
    private void refreshStyle() {
        this.skinDirty = false;
        DisplayObject skin = upSkin;
        if (this.state == STATE_DOWN && !this.rotatePressed && this.downSkin != null) skin = this.downSkin;
        if (pressed && disabledSkin != null) skin = disabledSkin;

        // The chosen skin is already shown, so there is nothing to swap.
        if (appliedSkin == skin) return;
        if (appliedSkin != null) removeChild(appliedSkin);

        appliedSkin = skin;

        // Index 0 keeps the skin drawn beneath the icon container and the label.
        if (appliedSkin != null) addChildAt(appliedSkin, 0);
    }

    /**
     * Repeated values are ignored, so changeSignal fires once for each real up/down change; the
     * skin swap waits for onLayout through skinDirty.
     */
    private void setState(int state) {
        if (this.state == state) return;
        this.state = state;
        this.skinDirty = true;
        // Runs before the layout swap, so it flags the skin that is still shown.
        updateStateFlag();
        changeSignal.dispatch(null);
        invalidate();
    }

    /**
     * Returns false without sizing when both targets are set. Example: an icon 24 wide, spacing 4,
     * text 60 wide and offsets 8 and 8 give a width of 24+4+60+8+8 = 104.
     */
    private boolean resizeToContent() {

		boolean fitWidth = Float.isNaN(targetX);
        boolean fitHeight = Float.isNaN(targetY);

        if (!fitWidth && !fitHeight) return false;

		float w = 0, h = 0;
		TextureDisplayObject icon = this.iconDisplay;

		if (icon != null) {
			if (fitWidth) {
				w += icon.getScaledWidth() + this.iconSpacing;
            }
			// The icon height counts even when only the width is fitted.
			h = icon.getScaledHeight();
        }

		if (label != null) {
			if (fitWidth) {
                w += label.getTextWidth();
            }
            if (fitHeight) {
                h = Math.max(h, label.getTextHeight());
            }
        }

		w += this.offsetX + this.offsetY;
		h += this.paddingTop + this.paddingBottom;
		// minHeight is a floor: content 18 plus padding 6 gives 24, which a minHeight of 32 raises
		// to 32.
		h = Math.max(h, this.minHeight);
        
		return applySize(w, h, false);
	}

    /**
     * Called from resetInteraction, so an interrupted touch does not leave the button down; it
     * fires changeSignal but not pressedSignal.
     */
    private void resetPressed() {
		if (ObjectUtil.equal(this.state, STATE_DOWN)) setState(STATE_UP);
	}

    /**
     * The up skin's highlight shows only while the focus position is not -1 and is less than
     * matrix[5] plus the current height. With matrix[5] 100, height 40 and position 120 it shows,
     * since 140 > 120.
     */
    private void updateFocusState() {
        if (focusNode == null) return;

        DisplayObject skin = upSkin;
		if (!(skin instanceof Highlighter)) return;
		Highlighter highlighter = (Highlighter)skin;
		
        if (highlighter.getWidth() == 0) return;
		
        highlighter.setVisible3(focusNode.getPosition() != -1 && (matrix[5] + getCurrentHeight()) > focusNode.getPosition());
	}

    /**
     * A Selectable skin is marked selected only while the button is down and mouse-enabled.
     */
    private void updateStateFlag() {
        if (appliedSkin instanceof Selectable) {
            Selectable o = (Selectable)appliedSkin; 
            o.setSelected(this.state == STATE_DOWN && isMouseEnabled());
        }
    }

    private void updateStyle() {
        updateColors();
		applySkin();
    }

    /**
     * Swaps in the icon given to setIcon. The tint container is created on first use and added
     * after the skin, so it draws above it.
     */
    private void applyIcon() {
        this.iconDirty = false;
        TextureDisplayObject newOne = this.icon;
        TextureDisplayObject oldOne = this.iconDisplay;
        if (oldOne != null) iconTint.removeChild(oldOne);
        this.iconDisplay = newOne;
        if (newOne != null) {
            if (iconTint == null) {
                iconTint = new DisplayObjectContainer();
                addChild(iconTint);
            }
            iconTint.addChild(newOne);
            // The current tint and alpha are put on the newly shown icon.
            updateColors();
        }
    } 

	@Override
	protected void onMatrixChange() {
		super.onMatrixChange();
		updateFocusState();
	}

	public void setDisabledSkin(DisplayObject skin) {
		disabledSkin = skin;
		skinDirty = true;
		invalidate();
    }

	/**
	 * Without a label or atlas the text is only stored; setLabel puts it on a label given later.
	 */
	public void setText(final String value) {
		if (text == value) return;
		text = value;
		if (label != null || atlas != null) {
			getOrCreateLabel().setText(value);
			invalidate();
		}
	}

    public void doLayout() {
        applyLayout();
    }

    @Override
    public void onLayout() {
		// The skin is swapped first so that it is sized below, and the icon before
		// resizeToContent, which measures iconDisplay.
		if (skinDirty) refreshStyle();
		
        if (this.iconDirty) applyIcon();

		resizeToContent();
		
        if (appliedSkin != null) {
            DisplayUtil.instance.setSize(appliedSkin, this.currentWidth, this.currentHeight);
			if (appliedSkin instanceof Highlighter) ((Highlighter)appliedSkin).validate();
			// the pressed state may be shown as the up skin turned by half a circle
			if (this.rotatePressed && ObjectUtil.equal(this.state, STATE_DOWN)) {
				// Pivot and position both sit at the floored centre, so turning by PI keeps the
				// skin in place; for example, a width of 101 gives 50.
				appliedSkin.setX((float)Math.floor(getCurrentWidth() / 2f));
				appliedSkin.setY((float)Math.floor(getCurrentHeight() / 2f));
				appliedSkin.setPivotX((float)Math.floor(getCurrentWidth() / 2f));
				appliedSkin.setPivotY((float)Math.floor(getCurrentHeight() / 2f));
				appliedSkin.setRotation((float) (Math.PI));
			} else {
				// Setting all five values back clears a turn left over from an earlier down state.
				appliedSkin.setX(0);
				appliedSkin.setY(0);
				appliedSkin.setPivotX(0);
				appliedSkin.setPivotY(0);
				appliedSkin.setRotation(0);
			}
		}
		
        // True only in right-to-left layout with mirroring on.
        boolean hoz = this.rtlMirroring && LayoutDirection.rtl;
        // shared by icon and label: a centered label keeps the icon's x
        float x = 0;
		if (iconDisplay != null) {
			float y = 0;

			// ALIGN_RIGHT puts the icon offsetX from the left edge, or offsetY from the right edge
			// when mirrored. ALIGN_CENTER centres it: a width of 100 and an icon 24 wide give x
			// 38.
			if (ObjectUtil.equal(this.alignment, ALIGN_RIGHT)) {
				if (hoz) {
                    x = (getCurrentWidth() - iconDisplay.getScaledWidth()) - this.offsetY;
                } else {
                    x = this.offsetX;
                }
			} else if (ObjectUtil.equal(this.alignment, ALIGN_CENTER)){
				x = (getCurrentWidth() / 2) - (iconDisplay.getScaledWidth() / 2);
            }
			if (ObjectUtil.equal(this.alignment, ALIGN_LEFT)) {
				x = this.offsetX + label.getTextWidth() + this.iconSpacing;
            }

			// The icon is centred vertically; the positions are then floored to whole pixels.
			y = (getCurrentHeight() / 2) - (iconDisplay.getScaledHeight() / 2);
			
            iconDisplay.setX((float)Math.floor(x));
			iconDisplay.setY((float)Math.floor(y));
        }
		
        if (label != null) {
			float y = 0;
			if (iconDisplay != null) {
				if (ObjectUtil.equal(alignment, ALIGN_RIGHT)) {
					// With ALIGN_RIGHT the label follows the icon after iconSpacing; when
					// mirrored, it ends iconSpacing before the icon's left edge.
					x = iconDisplay.getX() + iconDisplay.getScaledWidth() + this.iconSpacing;
					if (hoz) {
						x = iconDisplay.getX() - (this.iconSpacing) - getLabel().getTextWidth();
					}
				} else if (ObjectUtil.equal(alignment, ALIGN_LEFT)) {
					x = this.offsetX;
				}
			} else {
				x = this.offsetX;

				// Centred text with no icon: a width of 100 and text 60 wide give x 20.
				if (ObjectUtil.equal(this.alignment, ALIGN_CENTER)) {
					x = (getCurrentWidth() / 2f) - (label.getTextWidth() / 2f);
				}
				if (ObjectUtil.equal(this.alignment, ALIGN_LEFT)) {
                    x = getCurrentWidth() - label.getTextWidth();
                }
			}

			// Centres the text in the height left after both paddings, then shifts it down by
			// paddingTop. A height of 40, text 20 high, top 4 and bottom 0 give 4 + 16/2 = 12.
			y = this.paddingTop + (((this.currentHeight - label.getTextHeight()) - this.paddingTop - this.paddingBottom) / 2);
			
            label.setX((float)Math.floor(x));
			label.setY((float)Math.floor(y));
		}
    }

    @Override
    public void onStageAdded() {
        DisplayController dc = getStageRef().getDisplayController();
		if (this.listenerCount != 0) dc.getChangedSignal().add(this.updateListener);
		super.onStageAdded();
		// Pointer events from children reach eventListener only while the button is on stage.
		getChildSignal().add(eventListener);
		updateStyle();
    }

    @Override
    public void onStageRemoved() {
        // Undoes the subscriptions made in onStageAdded before calling super.
        DisplayController dc = getStageRef().getDisplayController();
		if (this.listenerCount != 0) dc.getChangedSignal().remove(this.updateListener);
        getChildSignal().remove(eventListener);
		super.onStageRemoved();
    }


    @Override
    public void resetInteraction() {
        super.resetInteraction();
        // Also lifts a down state that was left held.
        resetPressed();
	}

	public void setIconSpacing(float v) {
		if (this.iconSpacing == v) return;
		this.iconSpacing = v;
		invalidate();
	}

	public TextureDisplayObject getIcon() {
		return icon;
	}

	public void setPaddingBottom(float v) {
		if (this.paddingBottom == v) return;
		this.paddingBottom = v;
		invalidate();
	}

	public DisplayObject getUpSkin() {
		return upSkin;
	}

	/**
	 * The start is offsetX normally and offsetY in mirrored right-to-left layout; setEndOffset
	 * does the reverse.
	 */
	public void setStartOffset(float value) {
        boolean hoz = this.rtlMirroring && LayoutDirection.rtl;
		if (hoz) {
            setOffsetY(value);
        } else {
            setOffsetX(value);
        }
    }

	public TextField getLabel() {
		return getOrCreateLabel();
	}

	public void setOffsetX(float value) {
		if (this.offsetX == value) return;
		this.offsetX = value;
		invalidate();
	}

	public int getState() {
		return state;
	}

	public void setOffsetY(float v) {
		if (this.offsetY == v) return;
		this.offsetY = v;
		invalidate();
    }

	public TextField getOrCreateLabel() {
		// The skin gives the label or its style: a button labelled before it is on stage takes them now.
		if (label == null && atlas == null) init();
		if (label == null) {
			label = new TextField(atlas);
			addChild(label);
			// A new label takes the named colour and alpha at once.
			applySkin();
			invalidate();
		}
		return label;
	}

	public void setEndOffset(float v) {
		boolean hoz = this.rtlMirroring && LayoutDirection.rtl;
		if (hoz) setOffsetX(v);
		else setOffsetY(v);
	}

	public void setPaddingTop(float v) {
		if (this.paddingTop == v) return;
		this.paddingTop = v;
		invalidate();
    }
    
    /**
     * A release with no press before it only marks the event consumed. Otherwise the button goes
     * back up, and pressedSignal fires only if the gesture was not cancelled and the button is
     * still mouse-enabled.
     */
    private void handleRelease(AppMotionEvent e) {
		if (!ObjectUtil.equal(this.state, STATE_DOWN)) {
			e.consumed = true;
			return;
		}
		
        setState(STATE_UP);

		// action 3: the gesture was cancelled, so it is no press
		var nativeEvent = e.getEvent();
		if (nativeEvent.getAction() == 3) return;
		
		if (isMouseEnabled()) {
			pressedSignal.dispatch(null); 
		}
    }

    private void handleMove(AppMotionEvent e) {
        updateStateFlag();
    }

    private void handlePress(AppMotionEvent e) {
        // Shows the down state; pressedSignal waits for the release.
        setState(STATE_DOWN);
		e.consumed = true;
    }

    public void setUpSkin(DisplayObject skin) {
		if (upSkin == skin) return;
		upSkin = skin;
		skinDirty = true;
		invalidate();
	}

    public void setAlignment(int value) {
        if (this.alignment == value) return;
        this.alignment = value;
		invalidate();
    }

	@Override
	protected void onKeyDown(AppKeyEvent e) {
		// Any key that reaches the button dispatches pressedSignal at once and is consumed; no
		// down state is shown and the enabled flag is not checked.
		super.onKeyDown(e);

		e.consumed = true;

        pressedSignal.dispatch(null);
	}

    private boolean debugVisible;

    /** A debug-visible button stays shown whatever its owner sets, so it can be tried out. */
    public void setDebugVisible(boolean value) {
        debugVisible = value;
        if (value) setVisible3(true);
    }

    @Override
    public void setVisible3(boolean value) {
        super.setVisible3(value || debugVisible);
    }

    /** A button that is not clickable shows no press and dispatches no pressedSignal. */
    public void setClickable(boolean value) {
        setMouseEnabled(value);
        invalidate();
    }

    public void setPaddingLeft(float value) {
        setOffsetX(value);
    }

    public void setPaddingRight(float value) {
        setOffsetY(value);
    }

    /**
     * Also switches mouse enabling, so a disabled button ignores pointer events and fires no
     * pressedSignal.
     */
    public void setEnabled(boolean value) {
        if (this.enabled == value) return;
		this.enabled = value;
		setMouseEnabled(value);
		invalidate();
    }
    
    /**
     * Setting both names gives a count of 2. On stage, the listener is added when a name brings
     * the count to 1 and removed at 0; off stage only the count changes, and onStageAdded
     * subscribes later.
     */
    private void updateListenerCount(String colorOrAlphaName) {
        this.listenerCount = this.listenerCount + ((colorOrAlphaName == null) ? -1 : 1);

        if (getStageRef() == null) return;

		DisplayController dc = getStageRef().getDisplayController();

        if (this.listenerCount == 1 && colorOrAlphaName != null) {
			dc.getChangedSignal().add(this.updateListener);
		} else if (this.listenerCount == 0) {
			dc.getChangedSignal().remove(this.updateListener);
		}
    }
    
    public void setAlphaName(String value) {
        // The same name set again is ignored, so it is not counted twice.
        if (ObjectUtil.equal(this.alphaName, value)) return;
		this.alphaName = value;
		updateListenerCount(value);
    }

    public void setColorName(String value) {
		if (ObjectUtil.equal(this.colorName, value)) return;
		this.colorName = value;
		updateListenerCount(value);
    }

    public void setTintColor(int value) {
		// Applies to the icon at once; a tint of -1 falls back to the colour name.
		if (this.tintColor == value) return;
		this.tintColor = value;
		updateColors();
    }

	@Override
	public void setPressed(boolean value) {
		// Only the colours are refreshed here; refreshStyle, which also reads the pressed flag,
		// runs only once skinDirty is set.
		super.setPressed(value);
		updateStyle();
	}

    /**
     * Replaces the label and moves the stored text onto it; markChildrenChanged asks for a new
     * layout.
     */
    public void setLabel(TextField v) {
		if (label != null) removeChild(label);
		label = v;
		if (text != null) v.setText(text);
		if (v != null) addChild(v);
		markChildrenChanged();
    }

    public void setIcon(TextureDisplayObject value) {
        // The swap happens in applyIcon at the next layout.
        this.icon = value;
		this.iconDirty = true;
		invalidate();
    }

    /**
     * Moves focusListener from the old node to the new one and checks the highlight at once; null
     * only detaches.
     */
    public void setFocusNode(FocusSource value) {
        FocusSource node = this.focusNode;
		if (node == value) return;
		if (node != null) node.changeSignal.remove(focusListener);
		focusNode = value;
		if (value == null) return;
		value.changeSignal.add(focusListener);
		updateFocusState();
    }
	public String getAlphaName() {
		return alphaName;
	}

    /** Dispatched when the button is pressed. */
    public Signal getOnAction() {
        return pressedSignal;
    }

    /**
     * Sets both insets to the same value, so 8 gives offsetX 8 and offsetY 8.
     */
    public void setHorizontalPadding(float value) {
        setPaddingLeft(value);
        setPaddingRight(value);
    }

    public void setVerticalPadding(float value) {
        setPaddingTop(value);
        setPaddingBottom(value);
    }

    /** The label's alignment (see setAlignment). */
    public void setAlign(int value) {
        setAlignment(value);
    }

    /** The label's style: the button takes the named colour and alpha for its label (setColorName, setAlphaName). */
    public ButtonView getTextStyle() {
        return this;
    }

	/** The least height a content-sized button takes. */
	public float minHeight = 0;
	public String getColorName() {
		return colorName;
	}

	public float getPaddingTop() {
		return paddingTop;
	}

	public int getAlignment() {
		return alignment;
	}
    /** The skin drawn under the icon and label (a Highlighter in the app's skins). */
    public DisplayObject getDecoration() {
        return getUpSkin();
    }

    /** A disabled button takes no touches. */
    public void setDisabled(boolean value) {
        setEnabled(!value);
    }

    /** The button's skin: its up skin, the one getDecoration gives. */
    public void setSkin(DisplayObject skin) {
        setUpSkin(skin);
    }

    /** A custom display becomes the button's up skin; null keeps its own. */
    public void setDisplay(rs.lib.mp.pixi.DisplayObjectContainer display) {
        if (display != null) {
            setUpSkin(display);
        }
    }
	/**
	 * Stays NaN until setTargetAlpha is called; until then setFadeDelay starts no timer.
	 */
	private float targetAlpha = Float.NaN;
	/**
	 * A one-shot timer made on the first setFadeDelay and reused after that; its tick fades to the
	 * latest targetAlpha.
	 */
	private rs.lib.mp.time.Timer fadeDelayTimer;

	/** Fades the button to the alpha; while a fade delay runs, the fade waits for it. */
	public void setTargetAlpha(float value) {
		targetAlpha = value;
		// While the delay runs only the target is stored; the tick picks it up.
		if (fadeDelayTimer != null && fadeDelayTimer.isRunning()) return;
		fadeToAlpha(value);
	}

	/** Holds the fade to the target alpha back for the delay (ms): a fade under way starts again after it. */
	public void setFadeDelay(int delayMs) {
		if (fadeDelayTimer == null) {
			fadeDelayTimer = new rs.lib.mp.time.Timer(delayMs, 1);
			fadeDelayTimer.getOnTick().add(e -> fadeToAlpha(targetAlpha));
		}
		// Stopping and resetting with the new delay means a second call starts the wait over.
		fadeDelayTimer.stop();
		fadeDelayTimer.setDelay(delayMs);
		fadeDelayTimer.reset();
		// With no target yet the timer is reset but not started.
		if (Float.isNaN(targetAlpha)) return;
		// Stops the fade where it is until the delay is over.
		fadeToAlpha(getAlpha());
		fadeDelayTimer.start();
	}

	/** The label, made when missing. */
	public TextField getTextField() {
		return getOrCreateLabel();
	}

	/** The up skin (a Highlighter in the app's skins). */
	public DisplayObject getSkin() {
		return getUpSkin();
	}

	/** The text style of the label. */
	public void setStyle(FontStyle style) {
		// The style is also used for any label getOrCreateLabel makes later.
		atlas = style;
		if (label != null) label.setStyle(style);
		invalidate();
	}
}
