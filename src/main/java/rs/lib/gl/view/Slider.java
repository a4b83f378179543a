/*
 * Horizontal value slider built from a track quad, a thumb quad and an optional text tooltip that
 * shows the value. The track and thumb are created on the first stage add and resized for the
 * stage's DPI scale on every add. Pointer events arrive through the child signal. A press sets the
 * value from its position on the track, a move shifts it by the horizontal distance from the
 * press, and a release ends the drag and fires releasedSignal. setValue clamps to [minValue,
 * maxValue] and, only while on stage, moves the thumb, refreshes the tooltip and fires
 * changedSignal.
 */
package rs.lib.gl.view;

import engine.core.Log2;
import app.render.gl.AppMotionEvent;
import app.render.gl.ColorQuad;
import n.a.text.glyph.TextField;
import rs.lib.mp.event.Signal;

import rs.lib.mp.pixi.Point;
import rs.lib.mp.display.font.FontStyle;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.util.ObjectUtil;

public class Slider extends RsControl {
	/**
	 * Reused for every drag move to hold the pointer position converted to local space.
	 */
	private Point pointer = new Point();
	/**
	 * Unscaled size; onStageAdded multiplies the track height and the thumb size by the DPI scale.
	 */
	private static int trackHeight = 4;
	private static int thumbSize = 8;
	private ColorQuad track;
	private ColorQuad thumb;
	/**
	 * The text style for the tooltip; while it is null, no tooltip is ever created.
	 */
	private FontStyle tooltipStage;
	private TextField tooltip;
	private Point dragStartPoint;
	public static int stateIdle = 1;
	public static int stateDragging = 2;
	private int state = stateIdle;
	private float dragStartValue;
	private ValueFormatter formatter;
	private EventListener mouseListener = new EventListener<Event>() {
        @Override
        public void onEvent(Event event) {
            // While disabled, events pass through without being cancelled and without changing
            // state.
            if (!Slider.this.enabled) {
                return;
            }
            AppMotionEvent mouseEvent = ((AppMotionEvent) event);
            if (mouseEvent.isDown()) {
                // The press and the release are cancelled, but moves are not.
                mouseEvent.cancelled = true;
                Slider.this.onDragStart(mouseEvent);
            }
            else if (mouseEvent.isMove()) {
                Slider.this.onDragMove(mouseEvent);
            }
            else if (mouseEvent.isUp()) {
                mouseEvent.cancelled = true;
                Slider.this.onDragEnd(mouseEvent);
            }
        }

	};

	public Signal changedSignal = new Signal();
	public Signal releasedSignal = new Signal();
	/** The changed signal under the name the debug panels use. */
	public final Signal changeSignal = changedSignal;
	/** The released signal under the name the debug panels use. */
	public final Signal releaseSignal = releasedSignal;
	private String prefix;
	private boolean enabled;
	private float value;
	/**
	 * The default range is 0..1. setMinValue and setMaxValue neither reclamp the current value nor
	 * relayout.
	 */
	private float minValue = 0;
	private float maxValue = 1;

	public Slider () {
		super();
		this.enabled = true;
		this.value = 0;
		this.setTarget(200, 20);
		this.setFocusable(true);
	}

	/**
	 * Example: track width 200, range 0..1, drag start value 0.25 and a pointer moved 50 to the
	 * right give 0.25 + 50 / 200 * 1 = 0.5.
	 */
	private void updateDrag(AppMotionEvent event) {
		this.pointer.setX(event.getX());
		this.pointer.setY(event.getY());
		this.globalToLocal(this.pointer, this.pointer);
		float w = this.track.getScaledWidth();
		float dx = this.pointer.getX() - this.dragStartPoint.getX();
		float delta = dx / w;
		this.setValue(this.dragStartValue + delta * (this.maxValue - this.minValue));
	}
	
	private void updateFocusListener () {
		// Maps the value to a fraction of the range that places the thumb's left edge along the
		// track. Example: value 0.5 in 0..1 on a track at x 0 with width 200 puts the thumb at x
		// 100.
		float p = (this.value - this.minValue) / (this.maxValue - this.minValue);
		this.thumb.setX(this.track.getX() + this.track.getScaledWidth() * p);
		// Centers the thumb vertically on the track.
		this.thumb.setY(this.track.getY() + this.track.getScaledHeight() / 2 - this.thumb.getScaledHeight() / 2);
	}
	
	private void refreshTooltip () {
		// Without a formatter, the raw float text is used, for example "0.5".
		String text = this.value + "";
		if (this.formatter != null) {
			text = this.formatter.format(this.value);
		}
		String prefix = this.prefix != null ? this.prefix : "";
		text = prefix + text;
		// onStageAdded calls this method again, so the text is shown once the slider is staged.
		if (this.getStageRef() == null) {
			// do not create tooltip if not on stage, will be created later on stage added.
			return;
		}
		
		this.showTooltip(text);
	}
	
	private void updateThumbColor () {
		boolean enabled = this.enabled;
		this.thumb.setColor(enabled ? 0x5479af : 0x555555);
	}
	
	@Override
	protected void onLayout () {
		// Requires a stage, because the DPI scale comes from its UI manager.
		rs.lib.mp.pixi.Stage stage = this.getStageRef();
		float s = stage.getUiManager().getDpiScale();
		this.track.setY(8 * s);
		this.track.setWidth(this.getCurrentWidth());
		this.updateFocusListener();
		if (this.tooltip != null) {
			this.tooltip.setX(0);
			this.tooltip.setY(this.track.getY() + this.track.getScaledHeight() + 2 * s);
		}
		// The control's height ends at the bottom of the tooltip, or 16 DPI-scaled units below the
		// track when there is no tooltip.
		this.setTargetY(this.track.getY() + this.track.getScaledHeight() + (this.tooltip != null ? this.tooltip.getTextHeight() * this.tooltip.getScaleY() : 16 * s));
	}
	
	@Override
	public void onStageAdded() {
		super.onStageAdded();
        rs.lib.mp.pixi.Stage stage = this.getStageRef();
		float s = stage.getUiManager().getDpiScale();
		// Children are created only once, so a slider that is removed and added again reuses them.
		if (this.track == null) {
			this.track = new ColorQuad();
			this.track.setColor(0xEEEEEE);
			this.addChild(this.track);
			this.thumb = new ColorQuad();
			this.addChild(this.thumb);
		}
        this.track.setFrameSize(trackHeight, trackHeight * s);
		this.updateThumbColor();
        this.thumb.setFrameSize(thumbSize * s, thumbSize * s);
		this.refreshTooltip();
		this.updateFocusListener();
		// Paired with the removal in onStageRemoved, so each stage add leaves exactly one listener
		// attached.
		this.getChildSignal().add(this.mouseListener);
	}
	
	@Override
	public void onStageRemoved() {
		this.getChildSignal().remove(this.mouseListener);
        super.onStageRemoved();
	}

    public void setMaxValue (float value) {
        this.maxValue = value;
    }

	/**
	 * Returns slider current value.
	 */
	public float getValue () {
		return this.value;
	};

    public void setMinValue (float value) {
        this.minValue = value;
    }

	/**
	 * Sets slider current value.
	 * @param value
	 */
	public void setValue (float value) {
		// NaN never equals the stored value, so it always reaches the check below.
		if (this.value == value) {
			return;
		}
		
		if (Float.isNaN(value)) {
			Log2.error("RsSlider.setValue(), value is Float.NaN");
			return;
		}
		
		// Example: range 0..1 turns 1.3 into 1 and -0.2 into 0.
		if (value < this.minValue) {
			value = this.minValue;
		}
		if (value > this.maxValue) {
			value = this.maxValue;
		}
		this.value = value;
        rs.lib.mp.pixi.Stage stage = this.getStageRef();
		// Off stage the value is stored, but the thumb, the tooltip and changedSignal are not
		// updated.
		if (stage == null) {
			return;
		}
		this.updateFocusListener();
		this.refreshTooltip();
		this.changedSignal.dispatch(null);
	};
	
	private void onDragEnd(AppMotionEvent event) {
		//check state is dragging
		int s = this.state;
		// A release without a prior press on this slider is ignored.
		if (!ObjectUtil.equals(s, stateDragging)) {
			return;
		}
		this.state = Slider.stateIdle;
		this.releasedSignal.dispatch(null);
	}
	
	public void setPrefix (String value) {
		this.prefix = value;
		this.refreshTooltip();
	}
	
	public void setStage (FontStyle stage) {
		this.tooltipStage = stage;
	}

    public void setEnabled (boolean value) {
        if (this.enabled == value) {
            return;
        }
        this.enabled = value;
        this.updateThumbColor();
        this.requestUpdate();
    }
	
	private void onDragStart(AppMotionEvent event) {
		this.state = Slider.stateDragging;
		this.dragStartPoint = new Point(event.getX(), event.getY());
		this.globalToLocal(this.dragStartPoint, this.dragStartPoint);
		float w = this.track.getScaledWidth();
		// The press position is measured from the track's left edge. Example: track at x 0 with
		// width 200 and a press at x 50 give 0.25 in the range 0..1.
		float dx = this.dragStartPoint.getX() - this.track.getX();
		float delta = dx / w;
		// Kept unclamped as the base for later moves; only the value passed to setValue is
		// clamped.
		this.dragStartValue = this.minValue + delta * (this.maxValue - this.minValue);
		this.setValue(this.dragStartValue);
	};
	
	private void onDragMove(AppMotionEvent event) {
		// Moves before a press, or after a release, are ignored.
		if (this.state != Slider.stateDragging) {
			return;
		}
		this.updateDrag(event);
	};
	
	/**
	 * Shows tooltip
	 */
	public void showTooltip(String text) {
		FontStyle stage = this.tooltipStage;
		// Without a text style the text is dropped.
		if (stage == null) {
			return;
		}
		if (this.tooltip == null) {
			// Created lazily on the first call and reused afterwards.
			this.tooltip = new TextField(stage);
			this.addChild(this.tooltip);
		}
		this.tooltip.setText(text);
		// The tooltip's position and the control's height both depend on it, so a relayout is
		// needed.
		this.requestUpdate();
	};
	
	/**
	 * Specifies simple formatter for tooltip text. Pass null to cancel.
	 */
	public void setFormatter (ValueFormatter formatter) {
		this.formatter = formatter;
		this.refreshTooltip();
	}

    public static abstract class ValueFormatter {

        public abstract String format(float value);

    }

	/** The tooltip's text style (see setStage). */
	public void setFont(FontStyle style) {
		setStage(style);
	}

	/** The tooltip's prefix (see setPrefix). */
	public void setLabel(String value) {
		setPrefix(value);
	}

	/**
	 * Delegates to setMinValue, so the current value is not reclamped.
	 */
	public void setMin(float value) {
		setMinValue(value);
	}

	/**
	 * Delegates to setMaxValue, so the current value is not reclamped.
	 */
	public void setMax(float value) {
		setMaxValue(value);
	}

	public void setValueFormatter(ValueFormatter formatter) {
		setFormatter(formatter);
	}
}
