/*
 * A fading text tooltip that hosts a LabelControl and a Bubble pointer. It starts hidden. On stage
 * add it builds its content with DPI-scaled padding and an optional width limit, and starts an
 * optional delay timer that fades it out. Any child-signal event also fades it out. alignTo
 * centers it on a target rectangle, places it below or above, clamps it inside the stage and aims
 * the bubble at the target's center. When a fade ends at alpha 0, or the tooltip leaves the stage,
 * updateFocus detaches it and fires closeSignal.
 */
package rs.lib.gl.view;

import n.a.text.glyph.TextField;
import rs.lib.mp.event.Signal;

import rs.lib.animator.AnimationListener;
import rs.lib.animator.Animator;
import rs.lib.animator.Tween;
import rs.lib.gl.view.layout.BoxLayout;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.display.font.FontStyle;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;

public class Tooltip extends StateWrapper {
	/**
	 * Set when a child-signal event starts the fade-out, which tells it apart from a fade caused
	 * by the timer.
	 */
	public boolean hidePending;
	private Tween fadeAnimation;
	private String text;
    private Rectangle target;
	private LabelControl content;
	private Timer delayTimer;
	private int align;
	/**
	 * alignLeft places the tooltip above the target and alignRight places it below.
	 */
	public static int alignLeft = 1;
	public static int alignRight = 2;
	/**
	 * In unscaled units; the padding, offset and gap are each multiplied by the DPI scale where
	 * they are used.
	 */
	private int padding;
	/**
	 * The least distance kept between the tooltip and the stage edges.
	 */
	private int offset;
	private Bubble bubble;
	private int gap;
	private long fadeDuration;
	private long delay;
	
	private FontStyle textStage;
	/**
	 * NaN leaves the text width unlimited.
	 */
	private float maxWidth = Float.NaN;

    private EventListener hideListener = (EventListener<Event>) event -> {
        Tooltip.this.hidePending = true;
        Tooltip.this.fadeTo(false);
    };
	
	private EventListener timerListener = (EventListener<Event>) event -> {
        Tooltip.this.fadeTo(false);
    };

    /**
     * A single event instance is reused for every closeSignal dispatch.
     */
    private TooltipEvent defaultEvent = new TooltipEvent();

    public Signal closeSignal = new Signal();

	public Tooltip () {
		super();

		this.align = Tooltip.alignRight;
		this.padding = 8;
		this.offset = 8;
		this.gap = 2;
		/**
		 * Fade duration
		 */
		this.fadeDuration = 1000;
		/**
		 * Delay before the tooltip fades out after attached to stage, -1 for none.
		 */
		this.delay = -1;
		
		new Point();
	}

    public class TooltipEvent extends Event {

        public TooltipEvent () {
            super("RsTooltip");
        }
    }

	public void setAlign (int value) {
		if (this.align == value) {
			return;
		}
		this.align = value;
		this.requestUpdate();
	}
	
	/**
	 * Runs both when a fade-out finishes and on stage removal; it detaches the tooltip and
	 * notifies listeners.
	 */
	private void updateFocus () {
		if (this.parent != null) {
			this.parent.removeChild(this);
		}
		this.closeSignal.dispatch(this.defaultEvent);
	}
	
	@Override
	protected void onInitialize () {
		super.onInitialize();
		// Hidden at start, with alpha 0 through the setVisible3 override.
		this.setVisible3(false);
		this.setFocusable(true);
	}
	
	public void setOffset (int value) {
		if (this.offset == value) {
			return;
		}
		this.offset = value;
		this.requestUpdate();
	}
	
	public void setBubbleColor (int value) {
        this.bubble.setColor(value);
	}
	
	@Override
	protected void onStageAdded() {
		super.onStageAdded();
		
		rs.lib.mp.pixi.Stage stage = this.getStageRef();
		float s = stage.getUiManager().getDpiScale();

        // The content is built here, so text set before the stage add is stored and applied below.
        TextField textField = new TextField(this.textStage);
		this.content = new LabelControl(textField);
        ((BoxLayout) this.content.getLayout()).setPadding(this.padding * s);
		if (this.text != null) {
			this.content.setText(this.text);
		}
		this.addChild(this.content);
		if (!Float.isNaN(this.maxWidth)) {
            // Leaves room for the padding on both sides. Example: maxWidth 200, padding 8 and
            // scale 2 give 200 - 32 = 168.
            this.content.getTextModel().setMaxWidth(this.maxWidth - this.padding * 2 * s);
		}
		// A delay of -1 disables the timer. Otherwise timerListener fades the tooltip out when the
		// timer ticks.
		if (this.delay != -1) {
			this.delayTimer = new Timer(this.delay, 1);
			this.delayTimer.getTickSignal().add(this.timerListener);
			this.delayTimer.start();
		}
		this.getChildSignal().add(this.hideListener);
	}
	
	@Override
	protected void onStageRemoved() {
		this.getChildSignal().remove(this.hideListener);
		if (this.delayTimer != null) {
			this.delayTimer.getTickSignal().remove(this.timerListener);
			this.delayTimer = null;
		}
		
		// Cancelling and dropping the listeners keeps the fade-end callback from running after
		// removal.
		if (this.fadeAnimation != null) {
			this.fadeAnimation.cancel();
			this.fadeAnimation.removeAllListeners();
			this.fadeAnimation = null;
		}
        super.onStageRemoved();
		this.updateFocus();
	}
	
	public void setStage (FontStyle stage) {
		this.textStage = stage;
	}
	
	/**
	 * Sets tooltip message.
	 * @param value
	 */
	public void setText (String value) {
		this.text = value;
		// Before the stage add there is no content yet, so the text is only stored.
		if (this.content != null) {
			this.content.setText(value);
		}
	}
	
	public void setBubble (Bubble value) {
		this.bubble = value;
		this.setUpChild(value);
	}
	
	public void setDelay (long value) {
		if (this.delay == value) {
			return;
		}
		this.delay = value;
	}

    @Override
    public void setVisible3 (boolean value) {
        super.setVisible3(value);
        // Keeps alpha in step with visibility: 1 when shown, 0 when hidden.
        this.setAlpha(value ? 1 : 0);
    }

    public void alignTo (Rectangle target) {
        this.target = target;
        rs.lib.mp.pixi.Stage stage = this.getStageRef();
        float s = stage.getUiManager().getDpiScale();
        int offset = (int) (this.offset * s);
        // Needs a stage, and the refresh makes the current size valid before it is used below.
        this.refresh();
        // Centers horizontally. Example: target x 100 and width 40 with tooltip width 60 give 100
        // + 20 - 30 = 90.
        int x = (int) (target.getX() + target.getWidth() / 2 - this.getCurrentWidth() / 2);
        int y;
        if (this.align == Tooltip.alignRight) {
            // Below the target, leaving room for the bubble's label and the gap.
            y = (int) ((int) (target.getY() + target.getHeight()) + (bubble.getLabel().getScaledHeight() + this.gap * s));
        }
        else if (this.align == Tooltip.alignLeft) {
            y = (int) ((int) (target.getY() - this.getCurrentHeight()) - (bubble.getLabel().getScaledHeight() + this.gap * s));
        }
        else {
            throw new Error("Unexpected align=" + this.align);
        }

        if (x < offset) {
            x = offset;
        }

        // Example: stage width 400, tooltip width 60 and a scaled offset of 8 limit x to 332.
        if (x > (int) (stage.getWidth() - this.getCurrentWidth() - offset)) {
            x = (int) (stage.getWidth() - this.getCurrentWidth() - offset);
        }
        
        if (y < offset) {
            y = offset;
        }

        if (y > (int) (stage.getHeight() - this.getCurrentHeight() - offset)) {
            y = (int) (stage.getHeight() - this.getCurrentHeight() - offset);
        }

        // The target's center in the tooltip's local x. Example: 120 - 90 = 30, which Bubble then
        // clamps so its label stays within the bubble.
        this.bubble.setPosition(this.target.getX() + this.target.getWidth() / 2 - x);
        this.bubble.setAlign(this.align);
        this.setX(x);
        this.setY(y);
    }

	public void fadeTo (boolean value) {
		// A fade-out while hidden is ignored, but a fade-in always proceeds.
		if (!this.isVisible() && !value) {
			return;
		}
		if (this.fadeAnimation == null) {
            // The tween is created once and reused; its end value is set again on each call.
            this.fadeAnimation = Tween.ofFloat(this, "alpha", new float[0]);
			this.fadeAnimation.setDuration(this.fadeDuration);
			this.fadeAnimation.addListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // Visibility follows the final alpha, and a tooltip that ends at 0 is detached
                    // and closeSignal fires.
                    Tooltip.this.setVisible3(Tooltip.this.getAlpha() != 0.0f);
                    boolean visible = Tooltip.this.isVisible();
                    if (!visible) {
                        Tooltip.this.updateFocus();
                    }
                }
            });
		}
        float alpha = value ? 1.0f : 0.0f;
        this.fadeAnimation.setFloatValues(new float[]{alpha});
        // A running fade is cancelled before it restarts toward the new end value.
        if (this.fadeAnimation.isRunning()) {
            this.fadeAnimation.cancel();
        }
        if (value) {
            this.setVisible3(true);
        }
        this.fadeAnimation.start();
	}

	/** The least distance from the stage edges, as setOffset. */
	public void setMargin(int value) {
		setOffset(value);
	}

	/** How long the tooltip shows before it fades out, as setDelay. */
	public void setDuration(long value) {
		setDelay(value);
	}

	/** Fades the tooltip in or out. */
	public void setShown(boolean value) {
		fadeTo(value);
	}

	/** Places the tooltip at the target rectangle (stage space), as alignTo. */
	public void setTarget(Rectangle target) {
		alignTo(target);
	}

	/** The text style of the tooltip, as setStage. */
	public void setStyle(FontStyle style) {
		setStage(style);
	}

	/** The widest the tooltip may grow; its text wraps inside. */
	public void setMaxWidth(float value) {
		if (this.maxWidth == value) {
			return;
		}
		// The width limit is applied to the content in onStageAdded, where the content is built.
		this.maxWidth = value;
		this.requestUpdate();
	}
}
