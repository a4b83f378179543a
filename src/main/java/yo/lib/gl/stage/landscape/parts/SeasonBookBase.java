/*
 * Gives landscape parts the season they should show and calls the subclass hook onRefreshSeason on
 * full updates and on day changes, but only while the part is attached. getSeasonId starts from
 * the stage model's day season. If the landscape reports a season of its own, ClimateUtil may map
 * the pair to another season. overrideSeasonId, when set, replaces the result.
 */
package yo.lib.gl.stage.landscape.parts;

import engine.core.Log2;

import app.core.time.StageChanges;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.model.location.climate.ClimateUtil;

public abstract class SeasonBookBase extends LandscapePart {
	public String overrideSeasonId;
	public String overrideAssetRoot = null;

	protected String seasonId = null;

	public SeasonBookBase(String id) {
		this(id, null);
	}

	public SeasonBookBase(String id, String layerName) {
		super(id, layerName);
		ownsContainer = false;
	}

	private void refreshSeason() {
		onRefreshSeason();
	}

	/**
	 * Falls back to the model season in two cases: the landscape has no season of its own, or
	 * ClimateUtil returns no mapping for the pair.
	 */
	private String resolveSeasonId (String modelSeasonId) {
		String effectiveSeason = this.getLandscape().getSeason();
		if (effectiveSeason == null) return modelSeasonId;

		String seasonId = ClimateUtil.reflectSeasonId(ClimateUtil.DEFAULT, effectiveSeason, modelSeasonId);
		if (seasonId != null) return seasonId;

		return modelSeasonId;
	}

	protected final String getSeasonId() {
		String modelSeasonId = getStageModel().getDay().getSeasonId();
		String seasonId = resolveSeasonId(modelSeasonId);

		// The override wins over both the model season and the landscape mapping.
		if (overrideSeasonId != null) {
			return overrideSeasonId;
		}

		return seasonId;
	}

	@Override
	protected void onUpdate(StageChanges dispatchedDelta) {
		if (!this.attached) {
			Log2.warning("SeasonBook, model change rs.lib.mp.event when not attached");
			return;
		}

		boolean all = dispatchedDelta.all;
		if (all || dispatchedDelta.day) {
			refreshSeason();
		}
	}

	protected abstract void onRefreshSeason();
}
