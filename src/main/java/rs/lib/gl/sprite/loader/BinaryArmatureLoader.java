/*
 * Reads the whole file into memory in doStart and wraps the bytes in a ByteBuffer for the factory.
 * It keeps the factory's return as the result before calling done, so finish listeners can read
 * it. An IOException or RuntimeException from opening, reading or the factory goes to errorFinish
 * instead, and done is not called.
 */
package rs.lib.gl.sprite.loader;

import android.os.Bundle;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import engine.core.App;
import rs.lib.mp.RsError;
import rs.lib.mp.task.AsyncTask;

/**
 * Loads a binary armature file, from the assets for a relative path or else from a file, and makes
 * its root object with the factory. A file that can't be read or made into one ends the task with
 * an error.
 */
public class BinaryArmatureLoader<T> extends AsyncTask {
	/**
	 * The buffer wraps the file's bytes from position 0, in ByteBuffer's default big-endian order.
	 */
	public interface ArmatureFactory<T> {
		T create(ByteBuffer buffer);
	}

	private final String path;
	private final boolean relative;
	private final ArmatureFactory<T> factory;
	/**
	 * Holds the floats stored by setParam; getParams returns this same Bundle.
	 */
	private final Bundle params = new Bundle();
	private T result;

	public BinaryArmatureLoader(String path, boolean relative, ArmatureFactory<T> factory) {
		this.path = path;
		this.relative = relative;
		this.factory = factory;
		setName(path);
	}

	@Override
	protected void doStart() {
		try (InputStream in = relative
				? App.getInstance().getContext().getAssets().open(path)
				: new FileInputStream(path)) {
			result = factory.create(ByteBuffer.wrap(in.readAllBytes()));
		} catch (IOException | RuntimeException e) {
			errorFinish(new RsError("error", "can't load the armature " + path + ", " + e));
			return;
		}
		done();
	}

	public T getResult() {
		return result;
	}

	public void setParam(String key, float value) {
		params.putFloat(key, value);
	}

	public Bundle getParams() {
		return params;
	}
}
