package yo.lib.gl.stage.landscape;

import java.util.ArrayList;

import rs.lib.mp.pixi.DisplayObjectContainer;

public class LandscapeComponent extends LandscapePart {
	public LandscapeComponent(LandscapeBase landscape) {
		this.setLandscape(landscape);
		landscape.addChild(this.displayObject = new DisplayObjectContainer());
	}

	/**
	 * Starts the children; the root has no parent to be started under.
	 */
	public void start() {
		if (this.started) {
			return;
		}
		this.started = true;
		for (LandscapePart child : new ArrayList<>(this.myChildren)) {
			if (!child.started) {
				child.update();
			}
		}
	}

	/**
	 * Sets both flags to true, which is the reverse of detach.
	 */
	@Override
	public void attach() {
		this.started = true;
		this.attached = true;
		this.attachChildren();
	}

	@Override
	public void detach() {
		this.started = false;
		this.attached = false;
		this.detachChildren();
	}

	@Override
	public void dispose() {
		// Assumes each child's dispose removes it from myChildren; otherwise this loop never ends.
		while(this.myChildren.size() != 0) {
			this.myChildren.get(0).dispose();
		}

		this.myChildren = new ArrayList<>();
	}
}
