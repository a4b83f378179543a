/*
 * Checks that a SnortEffect group starts sounds on its EffectSource only while playing and not
 * disposed, and pauses, resumes and stops the streams it started; RecordingSource logs each call
 * as text and numbers streams from 1.
 */
package app.render.sound;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SnortEffectTest {
	private static class RecordingSource extends EffectSource {
		final List<String> log = new ArrayList<>();
		int nextStream = 1;

		@Override
		public void play(String name, float volume, float pan, int loop, StreamCallback onStream) {
			int stream = nextStream++;
			log.add("play " + name + " " + stream);
			// The id is handed back before play returns, so the group can track the stream at
			// once.
			onStream.onStream(stream);
		}

		@Override
		public void pauseStream(int stream) {
			log.add("pause " + stream);
		}

		@Override
		public void resumeStream(int stream) {
			log.add("resume " + stream);
		}

		@Override
		public void stopStream(int stream) {
			log.add("stop " + stream);
		}
	}

	@Test
	public void pausedOrDisposedGroupStartsNothingAndHoldsItsStreams() {
		RecordingSource source = new RecordingSource();
		SnortEffect group = new SnortEffect(source);
		group.getSound("a").play();
		group.setPlay(false);
		group.getSound("b").play();
		group.setPlay(false);
		group.setPlay(true);
		group.play("c");
		group.dispose();
		group.play("d");
		group.setPlay(false);
		// "b" and "d" start nothing, the repeated pause and the pause after dispose log nothing,
		// and dispose stops both streams.
		assertEquals(List.of("play a 1", "pause 1", "resume 1", "play c 2", "stop 1", "stop 2"), source.log);
	}
}
