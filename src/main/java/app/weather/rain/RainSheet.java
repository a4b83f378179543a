/*
 * Draws falling rain with OpenGL ES 2, drawing each drop as a textured quad that the vertex shader
 * moves downward. Per-drop data is built once into direct buffers. Each frame then only sends a
 * time-based uniform, so the CPU rebuilds geometry only after the size or density changes.
 * Rebuilds go through the InvalidateAction timer and run only while the sheet is on stage and
 * visible. setMatrix draws every frame once buffers exist, tilting the sheet by the wind.
 * updateBounds compiles the shaders and drops the buffers.
 */
package app.weather.rain;

import rs.lib.mp.Debug;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import engine.core.Config;
import engine.core.Log2;
import rs.lib.mp.thread.InvalidateAction;

import app.render.gl.ShaderUtil;
import app.render.gl.Texture;
import app.render.gl.TransformedObject;

import rs.lib.mp.ErrorReporter;
import rs.lib.mp.pixi.Point;

public class RainSheet extends TransformedObject {
	
	/**
	 * Ratio of the screen dpi to 160; it scales drop width, drop length and particle count.
	 */
	private float dpiScale = 1;
	/**
	 * Diagonal of the view; 0 means not yet sized, and buildBuffers then does nothing.
	 */
	private int viewSize = 0;
	private float density = 1;
	private float windSpeed = 0;
	private boolean animated = false;
	private boolean onStage = true;
	/**
	 * Animation clock in ms; the vertex shader receives elapsedTime * v2 - offset.
	 */
	private long elapsedTime = 0;
	private long lastTime = 0;
	/**
	 * Offset that keeps the shader's time value continuous when v2 changes.
	 */
	private float offset = 0;
	/**
	 * Holds the v2 value used on the previous frame.
	 */
	private float lastAngle = 0;
	private FloatBuffer vertexBuffer;
	private ShortBuffer indexBuffer;
	// Shader fields
	private int program = 0;
	private int posLocation;
	private int texCoordLocation;
	private int ortOffsetLocation;
	private int periodLocation;
	private int deltaYLocation;
	private int alphaLocation;
	private int mvMatrixLocation;
	private int dataLocation;
	private int alphaUniformLocation;
	private final Runnable updateTask = new Runnable() {
		@Override
		public void run() {
			// Buffers are built only while the sheet is on stage and visible; otherwise the build
			// waits for a later invalidate.
			if (onStage && isVisible()) {
				buildBuffers();
			}
		}
	};
	private InvalidateAction timer = new InvalidateAction(this.updateTask, "RainSheet");
	private final Texture host;
	
	public RainSheet(Texture host) {
		this.host = host;
		this.dpiScale = Config.dpi / 160.0F;
	}

	private void initShaders() {
		// Each drop's phase is fract(uData * aPeriod + aOrtOffset). Its y moves by that phase
		// times aDeltaY, centred by subtracting aDeltaY / 2, so a drop wraps from bottom to top
		// once per phase cycle.
		String vertexShaderCode = ""
		+ "attribute vec2 aVertexPosition;"
		+ "attribute vec2 aTexCoord;"
		+ "attribute float aOrtOffset;"
		+ "attribute float aPeriod;"
		+ "attribute float aDeltaY;"
		+ "attribute float aAlpha;"
		+ "varying float vAlpha;"
		+ "uniform float uData;"
		+ "uniform mat4 uMVMatrix;"
		+ "varying vec2 vTexCoord;"
		+ "void main() {"
			+ "    float k = uData * aPeriod + aOrtOffset;"
			+ "    float y = aVertexPosition.y + fract(k) * aDeltaY - aDeltaY / 2.0;"
			+ "    gl_Position = uMVMatrix * vec4(aVertexPosition.x, y, 1, 1);"
			+ "    vTexCoord = aTexCoord;"
			+ "    vAlpha = aAlpha;"
		+ "}";
		int vs = ShaderUtil.compileShader(vertexShaderCode, GLES20.GL_VERTEX_SHADER);
		// The texture colour is multiplied by the sheet alpha and the per-vertex alpha.
		String fragmentShaderCode = ""
		+ "precision mediump float;"
		+ "varying vec2 vTexCoord;"
		+ "uniform sampler2D uTexture;"
		+ "uniform float uAlpha;"
		+ "varying float vAlpha;"
		+ "void main() {"
			+ "    gl_FragColor = texture2D(uTexture, vTexCoord) * vec4(vec3(1, 1, 1), uAlpha * vAlpha);"
		+ "}";
		int fs = ShaderUtil.compileShader(fragmentShaderCode, GLES20.GL_FRAGMENT_SHADER);
		// program
		this.program = GLES20.glCreateProgram();
		GLES20.glAttachShader(this.program, vs);
		GLES20.glAttachShader(this.program, fs);
		GLES20.glLinkProgram(this.program);
		GLES20.glUseProgram(this.program);
		this.posLocation = GLES20.glGetAttribLocation(this.program, "aVertexPosition");
		this.texCoordLocation = GLES20.glGetAttribLocation(this.program, "aTexCoord");
		this.ortOffsetLocation = GLES20.glGetAttribLocation(this.program, "aOrtOffset");
		this.periodLocation = GLES20.glGetAttribLocation(this.program, "aPeriod");
		this.deltaYLocation = GLES20.glGetAttribLocation(this.program, "aDeltaY");
		this.alphaLocation = GLES20.glGetAttribLocation(this.program, "aAlpha");
		this.mvMatrixLocation = GLES20.glGetUniformLocation(this.program, "uMVMatrix");
		this.dataLocation = GLES20.glGetUniformLocation(this.program, "uData");
		this.alphaUniformLocation = GLES20.glGetUniformLocation(this.program, "uAlpha");
	}
	
	private void invalidate() {
		this.timer.invalidate();
	}
	
	private void releaseBuffers() {
		this.vertexBuffer = null;
		this.indexBuffer = null;
		this.timer.invalidate();
	}

	private void buildBuffers() {
		// No size means no geometry. Existing buffers are kept until releaseBuffers clears them.
		if (this.viewSize == 0) {
			return;
		}
		if (this.vertexBuffer != null && this.indexBuffer != null) {
			return;
		}
		long t0 = System.currentTimeMillis();
		float period = 5 * this.dpiScale / 3;
		float width = this.viewSize;
		float height = this.viewSize;
		// Particle count is ceil(area * 0.006 * density) / dpiScale². For example, viewSize 1000,
		// density 1 and dpiScale 2 give 6000 / 4 = 1500 drops.
		double d = Math.ceil(width * height * 0.001F * 3 * 2 * this.density);
		double s = this.dpiScale * this.dpiScale;
		int n = (int)(d / s);
		// Capped at 16384 because indices are unsigned shorts: 16384 particles use 65536 vertices,
		// which is the full range of index values.
		if (n > 16384) {
			ErrorReporter.setValue("width", width);
			ErrorReporter.setValue("height", height);
			ErrorReporter.setValue("myDpiScale", this.dpiScale);
			ErrorReporter.setValue("myDensity", this.density);
			ErrorReporter.setValue("n", n);
			ErrorReporter.report(new IllegalStateException("Too many rain particles"));
			n = 16384;
		}
		// At dpiScale 2, the drop quad is 3.33 wide (period) and 46.67 long.
		float rainLength = this.dpiScale * 70 / 3;
		Point v00 = new Point(-period / 2, 0);
		Point v01 = new Point(period / 2, 0);
		Point v10 = new Point(-period / 2, rainLength);
		Point v11 = new Point(period / 2, rainLength);
		int periodPixels = (int) (1 * period);
		// At dpiScale 2, periodPixels is 3 and nextPowerOfTwo gives 4, so du = 0.75 of the texture
		// width.
		float du = ((float)periodPixels / RainSheet.nextPowerOfTwo((int) periodPixels)) / 1;
		float[] vertices = null;
		try {
			// Each drop has 4 vertices of 8 floats each: x, y, u, v, ortOffset, aPeriod, deltaY
			// and alpha.
			vertices = new float[n * 4 * 8];
			int offset = 0;
			for (int i = 0; i < n; i++) {
				float periodRandom = (float)Math.random();
				float u0 = du * 0;
				float u1 = u0 + du;
				float x = (float)(width * Math.random() - width / 2);
				// The travel distance covers the view plus one drop length, so a drop can leave
				// the view completely before it wraps.
				float deltaY = height + rainLength;
				float ortOffset = (float)Math.random();
				// aPeriod becomes (2 + 2r) / (1000 * deltaY), so the phase rate varies by up to 2x
				// between drops.
				float speed = 1000 * deltaY / (2 + 2 * periodRandom);
				float alpha = (float)(0.75 + 0.25 * Math.random());
				vertices[offset + 0] = x + v00.getX();
				vertices[offset + 1] = 0 + v00.getY();
				vertices[offset + 2] = u0;
				vertices[offset + 3] = 0;
				vertices[offset + 4] = ortOffset;
				vertices[offset + 5] = 1 / speed;
				vertices[offset + 6] = deltaY;
				// The top vertices get half the drop's alpha, which fades the drop toward its top
				// end.
				vertices[offset + 7] = 0.5F * alpha;
				offset += 8;
				vertices[offset + 0] = x + v01.getX();
				vertices[offset + 1] = 0 + v01.getY();
				vertices[offset + 2] = u1;
				vertices[offset + 3] = 0;
				vertices[offset + 4] = ortOffset;
				vertices[offset + 5] = 1 / speed;
				vertices[offset + 6] = deltaY;
				vertices[offset + 7] = 0.5F * alpha;
				offset += 8;
				vertices[offset + 0] = x + v10.getX();
				vertices[offset + 1] = 0 + v10.getY();
				vertices[offset + 2] = u0;
				vertices[offset + 3] = 1;
				vertices[offset + 4] = ortOffset;
				vertices[offset + 5] = 1 / speed;
				vertices[offset + 6] = deltaY;
				vertices[offset + 7] = alpha;
				offset += 8;
				vertices[offset + 0] = x + v11.getX();
				vertices[offset + 1] = 0 + v11.getY();
				vertices[offset + 2] = u1;
				vertices[offset + 3] = 1;
				vertices[offset + 4] = ortOffset;
				vertices[offset + 5] = 1 / speed;
				vertices[offset + 6] = deltaY;
				vertices[offset + 7] = alpha;
				offset += 8;
			}
			short[] indices = new short[n * 3 * 2];
			offset = 0;
			int k = 0;
			for (int i = 0; i < n; i++) {
				// Two triangles per quad, (0,1,2) and (1,3,2), with the base index k advancing by
				// 4 for each drop.
				indices[offset + 0] = (short) (k + 0);
				indices[offset + 1] = (short) (k + 1);
				indices[offset + 2] = (short) (k + 2);
				indices[offset + 3] = (short) (k + 1);
				indices[offset + 4] = (short) (k + 3);
				indices[offset + 5] = (short) (k + 2);
				offset += 6;
				k += 4;
			}
			int numBytesPerByte = 1;
			int numBytesPerShort = 2;
			int numBytesPerFloat = 4;
			ByteOrder byteOrder = ByteOrder.nativeOrder();
			// GL reads client arrays directly, so the buffers are direct and in native byte order.
			// Each buffer is rewound after the put so the data is read from the start.
			this.indexBuffer = ByteBuffer.allocateDirect(indices.length * numBytesPerByte * numBytesPerShort).order(byteOrder).asShortBuffer();
			this.indexBuffer.put(indices);
			((Buffer) this.indexBuffer).position(0);
			this.vertexBuffer = ByteBuffer.allocateDirect(vertices.length * numBytesPerFloat).order(byteOrder).asFloatBuffer();
			this.vertexBuffer.put(vertices);
			((Buffer) this.vertexBuffer).position(0);
		} catch (OutOfMemoryError outOfMemoryError) {
			// The particle count is recorded for the error report, then the error is rethrown.
			ErrorReporter.setValue("n", (long)n);
			throw outOfMemoryError;
		}
	}
	
	@Override
	public void updateBounds() {
		double t = System.currentTimeMillis();
		// Resetting lastTime keeps the first frame's dt from including the time spent before this
		// call.
		this.lastTime = (long) (t / Debug.timeScale);
		this.initShaders();
		// Drops the buffers and schedules a rebuild through the timer.
		this.releaseBuffers();
	}
	
	@Override
	public void setMatrix(float[] matrix) {
		// Draws nothing until buildBuffers has produced data.
		if (!this.isVisible() || this.vertexBuffer == null || this.indexBuffer == null) {
			return;
		}
		if (!this.handleHit(this.host, 1)) {
			return;
		}
		GLES20.glUseProgram(this.program);
		GLES20.glUniformMatrix4fv(this.mvMatrixLocation, 1, false, matrix, 0);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// The wind gives a horizontal component and a fixed fall speed gives the vertical one. At
		// dpiScale 1 and wind 5, dx = 116.7 and dy = 303.3, so v2 is about 325 and the rotation is
		// atan2(-116.7, 303.3), about -0.367 rad; with no wind the rotation is 0.
		float dx = this.windSpeed * 70 * this.dpiScale / 3;
		float dy = 130 * 7 * this.dpiScale / 3;
		float v2 = (float) Math.sqrt(dx * dx + dy * dy);
		this.setRotation((float) Math.atan2(-dx, dy));
		double t = System.currentTimeMillis();
		long t2 = (long) (t / Debug.timeScale);
		// When not animated, dt is 0, which freezes the drops in place.
		if (!this.animated) {
			t2 = this.lastTime;
		}
		int dt = (int) (t2 - this.lastTime);
		this.lastTime = t2;
		if (this.elapsedTime < 0) {
			this.elapsedTime = 0;
		}
		this.elapsedTime += dt;
		// elapsedTime is reset to zero once it passes this bound, which makes every drop jump to a
		// new phase once.
		if (this.elapsedTime > 268435455) {
			this.elapsedTime = 0;
		}
		// Adding elapsedTime * (change in v2) to offset leaves elapsedTime * v2 - offset unchanged
		// at this moment, so a wind change does not make the drops jump.
		if (this.lastAngle != v2) {
			float d = v2 - this.lastAngle;
			this.lastAngle = v2;
			this.offset += this.elapsedTime * d;
		}
		GLES20.glUniform1f(this.dataLocation, this.elapsedTime * v2 - this.offset);
		GLES20.glUniform1f(this.alphaUniformLocation, this.getAlpha());
		GLES20.glEnableVertexAttribArray(this.posLocation);
		GLES20.glEnableVertexAttribArray(this.texCoordLocation);
		GLES20.glEnableVertexAttribArray(this.ortOffsetLocation);
		GLES20.glEnableVertexAttribArray(this.periodLocation);
		GLES20.glEnableVertexAttribArray(this.deltaYLocation);
		GLES20.glEnableVertexAttribArray(this.alphaLocation);
		// The stride is 32 bytes (8 floats), and the position() offsets 0, 2, 4, 5, 6 and 7 match
		// the vertex layout.
		int factor = 4 * (2 + 2 + 1 + 1 + 1 + 1);
		GLES20.glVertexAttribPointer(this.posLocation, 2, GLES20.GL_FLOAT, false, factor, ((Buffer) this.vertexBuffer).position(0));
		GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, factor, ((Buffer) this.vertexBuffer).position(2));
		GLES20.glVertexAttribPointer(this.ortOffsetLocation, 1, GLES20.GL_FLOAT, false, factor, ((Buffer) this.vertexBuffer).position(4));
		GLES20.glVertexAttribPointer(this.periodLocation, 1, GLES20.GL_FLOAT, false, factor, ((Buffer) this.vertexBuffer).position(5));
		GLES20.glVertexAttribPointer(this.deltaYLocation, 1, GLES20.GL_FLOAT, false, factor, ((Buffer) this.vertexBuffer).position(6));
		GLES20.glVertexAttribPointer(this.alphaLocation, 1, GLES20.GL_FLOAT, false, factor, ((Buffer) this.vertexBuffer).position(7));
		// The index count equals the buffer capacity, which is 6 per drop.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.indexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, this.indexBuffer);
		GLES20.glDisableVertexAttribArray(this.posLocation);
		GLES20.glDisableVertexAttribArray(this.texCoordLocation);
		GLES20.glDisableVertexAttribArray(this.ortOffsetLocation);
		GLES20.glDisableVertexAttribArray(this.periodLocation);
		GLES20.glDisableVertexAttribArray(this.deltaYLocation);
		GLES20.glDisableVertexAttribArray(this.alphaLocation);
	}
	
	public void setOnStage(boolean onStage) {
		if (this.onStage == onStage) {
			return;
		}
		this.onStage = onStage;
		// A change reschedules updateTask so the build can run once the sheet is back on stage.
		this.invalidate();
	}
	
	public void setAnimated(boolean animated) {
		if (this.animated == animated) {
			return;
		}
		this.animated = animated;
	}
	
	@Override
	protected void onDispose() {
		// Leaving the stage first stops updateTask from building; the timer is then cancelled and
		// released.
		this.setOnStage(false);
		this.timer.cancel();
		this.timer.dispose();
		this.timer = null;
		super.onDispose();
	}
	
	public void setDensity(float density) {
		if (this.density == density) {
			return;
		}
		this.density  = density;
		// Density changes the particle count, so the buffers must be rebuilt.
		this.releaseBuffers();
	}
	
	public void setWindSpeed(float windSpeed) {
		if (this.windSpeed == windSpeed) {
			return;
		}
		// The wind is only read in setMatrix each frame, so no rebuild is needed.
		this.windSpeed = windSpeed;
	}
	
	public void setSize(int width, int height) {
		// The diagonal gives a square large enough to cover the view at any rotation. For example,
		// 600x800 gives 1000.
		int viewSize = (int)Math.sqrt(width * width + height * height);
		if (this.viewSize == viewSize) {
			return;
		}
		this.viewSize = viewSize;
		this.releaseBuffers();
	}
	
	@Override
	public void setVisible3(boolean value) {
		if (this.isVisible() == value) {
			return;
		}
		super.setVisible3(value);
		if (value) {
			// Becoming visible schedules a build that may have been skipped while hidden.
			this.invalidate();
		}
	}
	
	/**
	 * Smears the highest set bit downward and adds one: 3 gives 4, 4 stays 4 and 5 gives 8.
	 */
	private static int nextPowerOfTwo(int value) {
		value--;
		value |= value >> 1;
		value |= value >> 2;
		value |= value >> 4;
		value |= value >> 8;
		value |= value >> 16;
		return value + 1;
	}

}
