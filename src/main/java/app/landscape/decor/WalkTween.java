/*
 * Moves a clip horizontally at a constant signed speed from one side of a span to the other. It
 * adds the clip to its parent on start and removes it on finish. The sign of speed chooses the
 * starting side.
 */
package app.landscape.decor;

import lib.core.task.AnimationTask;

import rs.lib.gl.control.DisplayUtil;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;

public class WalkTween extends AnimationTask {
	public float startX = 0;
	public float endX = 100;
	public float speed = 1;
	private DisplayObjectContainer parent;
	private DisplayObject clip;
	private float minX = 0;
	private float maxX = 0;
	private float currentX = 0;

	public WalkTween(DisplayObjectContainer parent) {
		this.parent = parent;
	}

	public void setClip( DisplayObject clip ) {
		this.clip = clip;
	}

	@Override
	protected void doFinish() {
		if(!this.parent.isDisposed())
			this.parent.removeChild(this.clip);
	}

	@Override
	protected void doPlay(boolean play) {
		super.doPlay(play);
	}

	@Override
	protected void doStart() {
		// Extends the span by half the clip width at each end.
		this.minX = this.startX - DisplayUtil.instance.getWidth(clip)/2;
		this.maxX = this.endX + DisplayUtil.instance.getWidth(clip)/2;
		// A positive speed starts at minX and moves right; zero or a negative speed starts at
		// maxX.
		this.currentX = this.speed > 0 ? this.minX : this.maxX;
		this.clip.setX(this.currentX);
		this.parent.addChild(this.clip);
	}

	@Override
	protected void doTick(long timeDelta) {
		// speed is in pixels per second
		float d = timeDelta * this.speed / 1000;
		this.currentX += d;
		boolean finish = false;

		// Clamps at the far end and finishes on the same tick the bound is crossed.
		if (d > 0) {
			if (this.currentX > this.maxX) {
				this.currentX = this.maxX;
				finish = true;
			}
		} else {
			if (this.currentX < this.minX) {
				this.currentX = this.minX;
				finish = true;
			}
		}
		this.clip.setX(this.currentX);

		if(finish)
			this.finish();
	}
}
