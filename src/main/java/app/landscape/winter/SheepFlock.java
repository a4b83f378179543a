/*
 * Places a grazing flock of sheep on this part outside winter. doStart builds a shadow mapper,
 * doAttach picks one of two graze paths and builds the flock with a factory that makes sheep from
 * the SheepShape display object, then fills it with a random count; doDetach disposes it.
 */
package app.landscape.winter;

import app.sheep.Flock;
import app.sheep.Sheep;
import app.sheep.SheepHolder;
import rs.lib.Kicker;
import engine.core.Log2;
import app.render.geom.Polyline;
import app.render.gl.TextureDisplayObject;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.util.ObjectUtil;
import rs.lib.util.RandomUtil;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.model.location.climate.SeasonMap;

public class SheepFlock extends LandscapePart {
	private Flock flock;
	private Kicker shadow;
	
	/**
	 * Flat coordinate lists handed to Polyline; A holds 10 values and B holds 6.
	 */
	private static final double[] grazePointsA = {619.2, 910.2, 570.5, 934.65, 438.7, 915.2, 552.7, 884.7, 609.7, 875.2};
	private static final double[] grazePointsB = {632, 859.5, 436.9, 908.25, 313.75, 872};

	public SheepFlock(){
		super("sheep");
	}
	
	@Override
	protected void doAttach() {
		// Guards against a second attach: the existing flock is kept and only a warning is logged.
		if (this.flock != null) {
			Log2.warn("myFlock is not null");
			return;
		}
		boolean isWinter = ObjectUtil.equal(stageModel.getLocation().getInfo().getSeasonId(), SeasonMap.SEASON_WINTER);
		// No sheep in winter; flock stays null, which doDetach tolerates.
		if (isWinter) {
			return;
		}
		
		// Path B is picked about one time in five, A otherwise.
		double[] x = Math.random() < 0.2 ? SheepFlock.grazePointsB : SheepFlock.grazePointsA;
		Polyline grazeCurve = new Polyline(x);
		SheepHolder holder = new SheepHolder();
		holder.body = grazeCurve;
		DisplayObjectContainer c = getContainer();
		this.flock = new Flock(this.landscape, c, holder);
		flock.sheepFactory = new FlockFactory();
		flock.sunModel = this.shadow;
		flock.size = getViewScale();
		
		// The count is drawn by randomInt between 15 and 25.
		int count = RandomUtil.randomInt(15, 25);
		this.flock.saturate(count);
	}
	
	@Override
	protected void doDetach() {
		if (this.flock == null) {
			return;
		}
		this.flock.dispose();
		// Clearing the field lets the next doAttach build a fresh flock instead of hitting the
		// guard.
		this.flock = null;
	}
	
	@Override
	protected void doRelocate() {
		super.doRelocate();
	}
	
	@Override
	protected void doStart() {
		float scale = getViewScale();
		// The shadow is made here, and doAttach passes it to the flock, so the flock only has one
		// if this ran first.
		this.shadow = new Kicker();
		// Bounds scale with the view; at scale 1.5 they become 1302, 900, 1365 and 600.
		this.shadow.setBounds(868*scale, 600*scale, 910 *scale, 400 * scale);
		this.shadow.setHorizonLevel(400 * scale);
		this.shadow.setEnabled(false);
	}
	
	/**
	 * Each sheep takes the SheepShape display object set to cached frame 1, at uniform scale 1,
	 * mapped through the shared shadow.
	 */
	private class FlockFactory implements Flock.Factory {

			@Override
			public Sheep create() {
				DisplayObject shape = findDob("SheepShape");
				TextureDisplayObject texturedDob = (TextureDisplayObject)shape;
				texturedDob.setCachedFrame(1);
				Sheep member = new Sheep(flock, getView(), shape);
				member.setUniformScale(1);
				member.setMapper(shadow);
				return member;
			}
		
	}
	
}
