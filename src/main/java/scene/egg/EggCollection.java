/*
 * Holds the fixed set of fifteen hunt eggs and an unlocked flag, and broadcasts changes through
 * signals. Each EggSpot adds itself to the list when it is constructed. When an egg is marked
 * found, it calls back into dispatchFound, so the collection's signals fire from the egg's own
 * setter. resetAll clears every egg, countRemaining and findEggByName read the found flags, and
 * setUnlocked toggles the hunt.
 */
package scene.egg;

import java.util.ArrayList;

import rs.lib.mp.event.Signal;
import rs.lib.util.ObjectUtil;

public class EggCollection {

	public Signal foundSignal = new Signal<>();
	public Signal changeSignal = new Signal<>();
	public Signal unlockSignal = new Signal<>();
	/** The names EggHuntItem listens on: the count (found or reset), a found egg. */
	public final Signal onCountChange = changeSignal;
	/**
	 * onSelect is the same object as foundSignal, just as onCountChange is changeSignal, so a
	 * listener added under either name gets the same dispatches.
	 */
	public final Signal onSelect = foundSignal;
	/** Any change: an egg found, the eggs reset, the hunt unlocked or locked. */
	public final Signal onChange = new Signal<>();
	public boolean revealed = false;

	private ArrayList<EggSpot> eggs;
	private boolean unlocked;

	public EggCollection () {
		// Each EggSpot inserts itself at its own index, so indexes must run 0, 1, 2 and on in
		// order; inserting past the current size would throw.
		eggs = new ArrayList<EggSpot>(15);

		int index = 0;
		EggSpot egg = new EggSpot(this, index);
		egg.mainColor = 0x68c8ff;
		egg.spotColor = 0xffffff;
		egg.spotsVisible = true;
		egg.regionName = "com.yowindow.village";

		index++;
		egg = new EggSpot(this, index);
		egg.mainColor = 0x1c5a29;
		egg.spotColor = 0x89c786;
		egg.spotsVisible = true;
		egg.regionName = "com.yowindow.village";

		index++;
		egg = new EggSpot(this, index);
		egg.mainColor = 0x20962b;
		egg.spotColor = 0xcccccc;
		egg.spotsVisible = true;
		egg.regionName = "com.yowindow.seaside";

		index++;
		egg = new EggSpot(this, index);
		egg.mainColor = 0xff8468;
		egg.spotColor = 0xffffff;
		egg.spotsVisible = true;
		egg.regionName = "com.yowindow.airport";

		index++;
		egg = new EggSpot(this, index);
		egg.mainColor = 0x433837;
		egg.spotColor = 0x7e7173;
		egg.spotsVisible = true;
		egg.regionName = "com.yowindow.oriental";

		index++;
		egg = new EggSpot(this, index);
		egg.mainColor = 0x6a5945;
		egg.spotColor = 0xa29383;
		egg.spotsVisible = true;
		egg.regionName = "com.yowindow.valley";

		index++;
		egg = new EggSpot(this, index);
		egg.mainColor = 0x23a7cd;
		egg.spotColor = 0xffffff;
		egg.spotsVisible = true;
		egg.regionName = "com.yowindow.town";

		index++;
		egg = new EggSpot(this, index);
		egg.mainColor = 0x516887;
		egg.spotColor = 0xffffff;
		egg.spotsVisible = true;
		egg.regionName = "com.yowindow.town";

		index++;
		egg = new EggSpot(this, index);
		// Eggs 8 to 10 keep EggSpot's default colors and hidden spots.
		egg.regionName = "com.yowindow.town";

		index++;
		egg = new EggSpot(this, index);
		egg.regionName = "com.yowindow.town";

		index++;
		egg = new EggSpot(this, index);
		egg.regionName = "com.yowindow.town";

		index++;
		egg = new EggSpot(this, index);
		egg.mainColor = 0xdd6e68;
		egg.spotsVisible = true;
		egg.spotColor = 0xffffff;
		egg.regionName = "com.yowindow.americana";

		index++;
		egg = new EggSpot(this, index);
		egg.mainColor = 0x5e7083;
		egg.spotsVisible = true;
		egg.spotColor = 0xffffff;
		egg.regionName = "com.yowindow.americana";

		index++;
		egg = new EggSpot(this, index);
		egg.mainColor = 0x68c8ff;
		egg.spotsVisible = true;
		egg.spotColor = 0xffffff;
		egg.regionName = "com.yowindow.station";

		index++;
		egg = new EggSpot(this, index);
		egg.mainColor = 0x8cc449;
		egg.spotsVisible = true;
		egg.spotColor = 0xaeee62;
		egg.regionName = "com.yowindow.station";

	}

	public EggSpot getEgg (int index) {
		return eggs.get(index);
	}

	public ArrayList<EggSpot> getEggs () {
		return eggs;
	}

	public boolean isUnlocked () {
		return unlocked;
	}

	public void resetAll () {
		int n = eggs.size();
		for (int i = 0; i < n; i++) {
			EggSpot egg = eggs.get(i);
			// An egg going from found to unfound fires its own listeners but not foundSignal, and
			// an egg that is already unfound fires nothing; the collection then sends one count
			// change and one general change.
			egg.setFound(false);
		}
		changeSignal.dispatch(null);
		onChange.dispatch(null);
	}

	public void dispatchFound (EggSpot egg) {
		// Called from EggSpot.setFound(true), before the egg notifies its own listeners.
		foundSignal.dispatch(new EggFoundEvent(egg));
		changeSignal.dispatch(null);
		onChange.dispatch(null);
	}

	public int countRemaining () {
		int r = 0;
		int n = eggs.size();
		for (int i = 0; i < n; i++) {
			EggSpot egg = eggs.get(i);
			if (egg.isFound()) continue;
			r++;
		}
		return r;
	}

	// Returns the unfound egg of the given region, else the last unfound egg
	public EggSpot findEggByName (String name) {
		EggSpot unfound = null;
		int n = eggs.size();
		for (int i = 0; i < n; i++) {
			EggSpot egg = eggs.get(i);
			if (egg.isFound()) continue;
			// Eggs are checked in index order, so the lowest-index unfound egg of the region wins;
			// when every egg is found the result is null.
			if (ObjectUtil.equals(egg.regionName, name)) return egg;
			unfound = egg;
		}
		return unfound;
	}

	public void setUnlocked (Boolean value) {
		// Nothing fires when the value is unchanged.
		if (unlocked == value) return;

		unlocked = value;
		unlockSignal.dispatch(null);
		onChange.dispatch(null);
	}

	/** The hunt is on once the eggs are unlocked. */
	public boolean isHuntActive () {
		return isUnlocked();
	}
}
