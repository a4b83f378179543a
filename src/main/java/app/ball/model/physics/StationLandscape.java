/*
 * setLevel derives every tuning value from level alone, so calling it again recomputes all of
 * them. The constructor starts at level 1.
 */
package app.ball.model.physics;

/**
 * The football game's difficulty level (the screen's score field): from level 1, raised every ten
 * kicks, the ball shrinks and flies faster and wider. Speeds are in the ball's physics units.
 */
public class StationLandscape {
	private int level;
	/** The ball's radius as a share of its base size. */
	public float targetOffset;
	/** The least horizontal speed the ball keeps after a wall bounce. */
	public float minBounceSpeed;
	/** The factor a slow kick is multiplied by. */
	public float kickPower;
	/** The chance that a kick from a foot moving down gets the boost. */
	public float boostChance;
	public float boostFactor;
	/** How fast a sideways hit turns into horizontal speed. */
	public float angleFactor;
	/** The horizontal speed of a fully sideways kick. */
	public float horizontalSpeed;
	/** The random horizontal speed added to each kick. */
	public float randomSpread;

	public StationLandscape() {
		setLevel(1);
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
		// Levels 1 and below share step 0. Level 6 (step 5) gives targetOffset 0.5, minBounceSpeed
		// 1.0, kickPower 1.25, boostChance 0.35, angleFactor 4.5, horizontalSpeed 3.25 and
		// randomSpread 1.0.
		int step = Math.max(0, level - 1);
		targetOffset = Math.max(0.5f, 1f - 0.1f * step);
		minBounceSpeed = Math.min(1.5f, 0.5f + 0.1f * step);
		kickPower = Math.min(1.5f, 1f + 0.05f * step);
		boostChance = Math.min(0.5f, 0.1f + 0.05f * step);
		boostFactor = 1.3f;
		// angleFactor is the only value with no cap; every other value stops changing by step 10
		// at the latest.
		angleFactor = 2f + 0.5f * step;
		horizontalSpeed = Math.min(4f, 2f + 0.25f * step);
		randomSpread = Math.min(1.5f, 0.5f + 0.1f * step);
	}
}
