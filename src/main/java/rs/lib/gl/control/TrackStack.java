/*
 * Holds movie clip tracks by name and shows at most one, the selected track, as a child. Selecting
 * another name stops the old track and removes its clip before adding the new clip; the new track
 * is not started here. Disposal removes the shown clip and disposes every track, which must happen
 * on each clip's own thread.
 */
package rs.lib.gl.control;

import java.util.HashMap;

import engine.core.Log2;
import app.render.gl.FrameAnimation;

import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.util.ObjectUtil;

public class TrackStack extends DisplayObjectContainer {
	private String selectedName;
	private boolean disabled = false;
	/**
	 * Keys are track names; addTrack rejects a null name and a name that is already present.
	 */
	private HashMap<String, MovieClipPlayer> tracksByName = new HashMap<String, MovieClipPlayer>();

	public TrackStack(FrameAnimation[] tracks) {
		super();
		if (tracks != null) addTracks(tracks);
	}

	

	@Override
	protected void onBeforeDispose() {
		removeAll();
	}



	public void addTracks(FrameAnimation[] tracks) {
		int n = tracks.length;
		for (int i = 0; i < n; i++) {
			FrameAnimation track = tracks[i];
			addTrack(new MovieClipPlayer(track));
		}
	}
	
	public void selectTrack(MovieClipPlayer track) {
		// Goes by name, so a different track object with the same name selects the stored one.
		selectTrackByName(track.getName());
	}
	
	public MovieClipPlayer getTrackByName(String name) {
		return tracksByName.get(name);
	}

	public MovieClipPlayer getSelectedTrack() {
		if (selectedName == null) return null;
		return tracksByName.get(selectedName);
	}
	
	/**
	 * enable and disable showing of selected track
	 */
	public MovieClipPlayer selectTrackByName(String name) {
		if (disabled) return null;
		// Reselecting the current name returns it without stopping it or re-adding its clip.
		if (ObjectUtil.equals(selectedName, name)) {
			return tracksByName.get(selectedName);
		}
		
		if (selectedName != null) {
			MovieClipPlayer currentTrack = tracksByName.get(selectedName);
			// A selected name without a stored track logs an error and keeps the old selection.
			if (currentTrack == null) {
				Log2.error("TrackStack.selectTrackByName(), not found, name=" + selectedName);
				return null;
			}
			currentTrack.setRunning(false);
			removeChild(currentTrack.getMovieClip());
		}
		// The name is kept even when no track matches, so a later addTrack with that name shows it
		// at once.
		selectedName = name;
		if (name == null) return null;
		MovieClipPlayer selectedTrack = tracksByName.get(name);
		if (selectedTrack == null) return null;
		addChild(selectedTrack.getMovieClip());
		
		return selectedTrack;
	}
	
	public void removeAll() {
		if (tracksByName == null) {
			Log2.error("TrackStack.removeAll(), myNameToTrack==null");
			return;
		}
		MovieClipPlayer currentTrack = getSelectedTrack();
		if (currentTrack != null) removeChild(currentTrack.getMovieClip());

		for (String name : tracksByName.keySet()) {
			MovieClipPlayer track = tracksByName.get(name);
			if (track == null) continue;
			// Throws if the track belongs to a clip of another thread, before that track is
			// disposed.
			if (!track.getMovieClip().getThreadGuard().isCurrentThread()) throw new IllegalThreadStateException("not an mc thread");
			track.dispose();
		}
		tracksByName.clear();
		// The map is dropped, so a second call logs an error, and adding tracks after disposal is
		// not possible.
		tracksByName = null;
	}

	public void addTrack(MovieClipPlayer track) {
		if (track == null) {
			Log2.error("TrackStack.add(), track missing");
			return;
		}
		String name = track.getName();
		if (name == null) {
			Log2.error("TrackStack.add(), name missing, track.mc=" + track.getMovieClip());
			return;
		}
		
		MovieClipPlayer t = tracksByName.get(name);
		if (t != null) {
			Log2.error("TrackStack.add(), track is already added, name=" + name);
			return;
		}
		
		tracksByName.put(name, track);
		// Compares string contents, not references.
		if (ObjectUtil.equals(selectedName, name)) {
			addChild(track.getMovieClip());
		}
	}
}
