/*
 * Moves keyboard focus between registered controls with the D-pad. handleKeyEvent turns down or
 * repeat events for the four arrow keys into moveFocus, which measures each visible registered
 * control in global coordinates and presses the nearest one in that direction. The focused control
 * is kept here, and setFocused fires the start signal on each change. Finding nothing to the left
 * fires the end signal. Controls join and leave the candidate list through registerControl.
 */
package rs.lib.gl.view;

import java.util.ArrayList;

import android.view.KeyEvent;
import app.render.gl.AppKeyEvent;
import rs.lib.gl.control.DisplayUtil;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.event.Event;
import rs.lib.mp.stage.controller.ControllerSignals;
import rs.lib.mp.stage.controller.DisplayController;

public class FocusNavigator extends ControllerSignals {
	/**
	 * The control that has focus. It is null until setFocused is given a control, and while it is
	 * null moveFocus presses the first registered control instead of searching.
	 */
	private RsControl focused;
	private ArrayList<RsControl> controls = new ArrayList<RsControl>();
	
	public FocusNavigator(DisplayController dc) {
		super(dc);
	}
	
	@Override
	public void onDispose() {
		controls.clear();
		controls = null;
	}
	
	@Override
	public void dispatchEnd() {
		getEndSignal().dispatch((Event) null);
	}

	public RsControl getFocused() {
		return focused;
	}
	
	/**
	 * The old control is unset before it is released, so anything that calls back here during
	 * setPressed(false) finds no focused control. The start signal fires for null too.
	 */
	public void setFocused(RsControl control) {
		if (focused == control) return;
		if (focused != null) {
			RsControl previous = focused;
			focused = null;
			previous.setPressed(false);
		}
		focused = control;
		getStartSignal().dispatch((Event) null);
	}
	
	public boolean handleKeyEvent(AppKeyEvent event) {
		int keyCode = event.getKeyEvent().getKeyCode();
		int action = event.getKeyEvent().getAction();
		
		// ACTION_MULTIPLE covers held, repeating keys. Other keys and key-up events return false
		// so the caller can handle them.
		if ((action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_MULTIPLE) && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
			this.moveFocus(keyCode);
			return true;
		}
		return false;
	}
	
	/** Moves the focus to the nearest control on the left, as the D-pad left key does. */
	public void focusLeft() {
		moveFocus(KeyEvent.KEYCODE_DPAD_LEFT);
	}

	/** Moves the focus to the nearest control on the left. */
	public void moveLeft() {
		moveFocus(KeyEvent.KEYCODE_DPAD_LEFT);
	}

	private void moveFocus(int dir) {
		if (controls.size() == 0) return;
		
		if (focused == null) {
			controls.get(0).setPressed(true);
			return;
		}
		
		int dx = 0;
		int dy = 0;
		
		if (dir == KeyEvent.KEYCODE_DPAD_LEFT) {
			dx = -1;
		}
		else if (dir == KeyEvent.KEYCODE_DPAD_RIGHT) {
			dx = 1;
		}
		else if (dir == KeyEvent.KEYCODE_DPAD_UP) {
			dy = -1;
		}
		else if (dir == KeyEvent.KEYCODE_DPAD_DOWN) {
			dy = 1;
		}
		
		Rectangle fr = new Rectangle();
		fr.set(0, 0, focused.getCurrentWidth(), focused.getCurrentHeight());
		focused.localToGlobalRect(fr, fr);
		
		Point ll = new Point();
		RsControl selected = null;
		// Candidates that match no direction keep d at this same value, so d < minDist fails and
		// they are never chosen.
		float minDist = (float) Long.MAX_VALUE;
		Rectangle cr = new Rectangle();
		int n = controls.size();
		for (int i = 0; i < n; i++)	{
			RsControl control = controls.get(i);
			if (!control.isVisible()) continue;
			if (DisplayUtil.instance.isAncestor(control, focused)) continue;
			
			cr.set(0, 0, control.getCurrentWidth(), control.getCurrentHeight());
			control.localToGlobalRect(cr, cr);
			float d = (float) Long.MAX_VALUE;
			
			// Strict comparisons keep the focused control itself out, since its own edges equal
			// fr. Going right also needs the candidate's bottom to be below the focused top.
			// Example for left: fr spans 100 to 200, so a control whose right edge is at 80 gets d
			// = 100 - 80 = 20. A control overlapping fr can give a negative d and win.
			if (dx == 1 && cr.getLeft() > fr.getLeft() && cr.getBottom() > fr.getTop()) {
				d = cr.getLeft() - fr.getRight();
			}
			else if (dx == -1 && cr.getRight() < fr.getRight()) {
				d = fr.getLeft() - cr.getRight();
			}
			else if (dy == 1 && cr.getTop() > fr.getTop()) {
				d = cr.getTop() - fr.getBottom();
			}
			else if (dy == -1 && cr.getBottom() < fr.getBottom()) {
				d = fr.getTop() - cr.getBottom();
			}
			
			if (d < minDist) {
				minDist = d;
				selected = control;
			}
		}
		
		
		// Only the left direction reports running out of controls, through the end signal. The
		// other directions do nothing.
		if (selected == null) {
			if (dir == KeyEvent.KEYCODE_DPAD_LEFT) {
				dispatchEnd();
			}
		}
		else {
			selected.setPressed(true);
		}
	}
	
	/**
	 * There is no duplicate check: registering a control twice lists it twice, and one unregister
	 * removes one entry.
	 */
	public void registerControl(RsControl control, boolean isRegister) {
		if (isRegister) {
			controls.add(control);
		}
		else {
			controls.remove(control);
		}
	}

}
