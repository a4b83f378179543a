/*
 * Hands out an array of FrameAnimations with simple reference counting. The first acquire, or the
 * first after every holder released, gets the original array; later ones get copies from
 * ArrayCopier. release only lowers the count, never below zero. dispose disposes the original
 * clips, and any later acquire throws.
 */
package rs.lib.gl.control;

import engine.core.Log2;
import app.render.gl.FrameAnimation;

public class MovieClipVectorSource {

	private FrameAnimation[] original;
	private int refCount = 0;

	public MovieClipVectorSource(FrameAnimation[] vectors) {
		this.original = vectors;
		if (this.original == null) {
			throw new RuntimeException("myOriginal is null");
		}
	}

	public void dispose() {
		refCount = 0;
		if (original == null) {
			return;
		}
		for (int i = 0; i < original.length; i++) {
			FrameAnimation v = original[i];
			if (!v.isDisposed()) {
				v.dispose();
			}
		}
		original = null;
	}

	public void release() {
		if (refCount == 0) {
			Log2.log("MovieClipVectorSource.release(), myCounter = 0");
			return;
		}
		refCount--;
	}

	public FrameAnimation[] acquire() {
		refCount++;
		if (original == null) {
			throw new RuntimeException("myOriginal is null");
		}
		// The first consumer gets the original clips, later ones get copies
		if (refCount == 1) {
			return original;
		} else {
			return ArrayCopier.copy(original);
		}
	}

	public interface SourceListener {

		void onReady(MovieClipVectorSource source);
	}
}
