/*
 * Animates a decorated tree built from a display container's named children: each branch swings on
 * the wind tick, and a sway tween leans the whole tree. The constructor sorts the children into
 * one garland, snow pieces and branches, and wraps each branch in a TreeBranch that may hold its
 * own garland. setTilt sets how far the tree leans and how strongly branches swing. setEnabled
 * turns the garlands and the per-tick swing on or off, and transform pushes the light and snow
 * matrices down to the trunk, snow, branches and garlands. clear releases the tween, the tick
 * listener and the garlands.
 */
package p.c.h.c.tree;

import java.util.ArrayList;

import rs.lib.mp.Debug;
import app.render.gl.DisplayUtil;
import p.c.h.c.garland.Garland;
import rs.lib.gl.t.SwayTween;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.time.Ticker;
import rs.lib.util.MathUtil;
import rs.lib.util.ObjectUtil;
import rs.lib.util.RandomUtil;
import yo.lib.gl.stage.landscape.seasonal.SeasonalDecorVisibility;

public class ChristmasTree {
	private DisplayObjectContainer root;
	private SwayTween sway;
	private EventListener<Event> windListener = new EventListener<Event>() {

		@Override
		public void onEvent (Event e) {
			// ts is the tick length relative to 16, so a delta of 16 gives a step of 1 and a delta
			// of 32 doubles it.
			float ts = clock.delta / 16f;
			int n = branches.size();
			for (int i = 0; i < n; i++) {
				TreeBranch branch = branches.get(i);
				// The step is 0.2 degrees times swaySpeed, swayScale and clock speed, divided by
				// Debug.timeScale, added as radians.
				branch.swayAngle += (float)(branch.swaySpeed * swayScale * ts * 0.2 * Math.PI / 180.0 / Debug.timeScale);
				// The angle in degrees is swayWeight times sin(phase) times swayAmount, so weight
				// 2 with swayAmount 1 swings between -2 and 2; while swayAmount is still 0, as
				// before any setTilt, branches stay still.
				branch.setAngle((float)(branch.swayWeight * Math.sin(branch.swayAngle) * swayAmount));
			}
		}
	};
	private Ticker clock;
	private ArrayList<TreeBranch> branches;
	private Garland garland;
	private SeasonalDecorVisibility decorVisibility;
	private ArrayList<DisplayObject> snowflakes;
	private boolean enabled = false;
	private float tilt = 0;
	private float swayAmount = 0;
	private float swayScale = 0;

	public ChristmasTree (DisplayObjectContainer root_, Ticker clock, boolean snow, SeasonalDecorVisibility decorVisibility) {
		root = root_;
		this.clock = clock;
		this.decorVisibility = decorVisibility;

		sway = new SwayTween(root);
		sway.setName(root.name);
		sway.setStiffness(20);
		sway.setDamping(0.9f);
		sway.limit = 10;

		branches = new ArrayList<TreeBranch>();

		snowflakes = new ArrayList<DisplayObject>();
		ArrayList<DisplayObject> branchList = new ArrayList<DisplayObject>();

		int n = root.getChildren().size();
		for (int i = 0; i < n; i++) {
			DisplayObject dob = root.getChildAt(i);
			if (dob == null) continue;
			if (ObjectUtil.equals(dob.name, "garland")) {
				// Only the first child named garland is wrapped, and later ones are left as they
				// are.
				if (garland == null) {
					garland = new Garland((DisplayObjectContainer)dob, clock);
					garland.setScene(decorVisibility);
					garland.setEnabled(isEnabled());
				}
			}
			else if (!ObjectUtil.equals(dob.name, "trunk")) {
				// Children whose names begin with snow are snow pieces: they are shown only when
				// snow is on, and only then kept for color updates.
				if (dob.name.indexOf("snow") == 0) {
					dob.setVisible3(snow);
					if (snow) snowflakes.add(dob);
				}
				else {
					branchList.add(dob);
				}
			}
		}

		DisplayObject dob;

		n = branchList.size();
		for (int i = 0; i < n; i++) {
			dob = branchList.get(i);
			TreeBranch branch = new TreeBranch(this, dob, snow);
			branch.swaySpeed = RandomUtil.range(0.5f, 1);
			branch.swayWeight = 2;
			branches.add(branch);
		}
	}

	private void updateTilt () {
		// The lean grows faster than the tilt: tilt 4 gives 1.2 * 4^1.5 = 9.6, and the sign is
		// restored afterward, so -4 gives -9.6.
		float angle = (float)(1.2f * Math.pow(Math.abs(tilt), 1.5));
		if (tilt < 0) angle = -angle;
		sway.setAngle(angle);
	}

	// Sway runs only while enabled and tilted
	private void updateSnowVisibility () {
		boolean swayOn = enabled && tilt != 0;
		sway.setEnabled(swayOn);
	}

	public void clear () {
		sway.dispose();
		sway = null;
		clock.onTick.remove(windListener);
		if (garland != null) {
			garland.dispose();
			garland = null;
		}
		if (branches == null) return;
		int n = branches.size();
		for (int i = 0; i < n; i++) {
			branches.get(i).clear();
		}
		branches = null;
	}

	public Ticker getClock () {
		return clock;
	}

	public SeasonalDecorVisibility getDecorVisibility () {
		return decorVisibility;
	}

	public boolean isEnabled () {
		return enabled;
	}

	public void setEnabled (boolean value) {
		if (enabled == value) return;
		enabled = value;
		updateSnowVisibility();
		if (garland != null) {
			garland.setEnabled(enabled);
		}
		int n = branches.size();
		for (int i = 0; i < n; i++) {
			branches.get(i).setEnabled(enabled);
		}
		// The wind listener is attached only while enabled, so a disabled tree does no per-tick
		// branch work; the early return above keeps it from being added twice here.
		if (enabled) {
			clock.onTick.add(windListener);
		}
		else {
			clock.onTick.remove(windListener);
		}
	}

	public void setTilt (float tilt) {
		if (this.tilt == tilt) return;
		this.tilt = tilt;
		float atilt = Math.abs(tilt);
		// Both factors follow the size of the lean: |tilt| 2 maps to 0.1 and 0.2, |tilt| 10 maps
		// to 1 and 1, and |tilt| 6 maps to 0.55 and 0.6.
		swayScale = MathUtil.map(atilt, 2, 10, 0.1f, 1);
		swayAmount = MathUtil.map(atilt, 2, 10, 0.2f, 1);
		updateSnowVisibility();
		updateTilt();
	}

	public void transform (float[] lightMatrix, float[] snowCf, float[] cf, boolean overlaying) {
		DisplayObject dob = root.findDob("trunk");
		DisplayUtil.propagateMatrix(dob, lightMatrix);
		int n = snowflakes.size();
		for (int i = 0; i < n; i++) {
			dob = snowflakes.get(i);
			DisplayUtil.propagateMatrix(dob, snowCf);
		}
		n = branches.size();
		for (int i = 0; i < n; i++) {
			TreeBranch branch = branches.get(i);
			branch.transform(lightMatrix, snowCf, cf, overlaying);
		}
		if (garland != null) {
			garland.setLightColors(cf, overlaying);
		}
	}
}
