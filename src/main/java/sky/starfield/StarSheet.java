/*
 * Renders a sheet of blinking star sprites with an OpenGL ES 2.0 shader; the star quads are built
 * on the CPU in direct buffers. Changes to size, density, texture, enabled state or visibility
 * call scheduleRebuild, which defers rebuildParticles through an InvalidateAction. That rebuild
 * runs only while the sheet is enabled and visible. Each rebuild appends stars for the rows
 * between fillOffset and the sheet height, so growing the height keeps existing stars, while
 * reset() drops the buffers so the whole sheet is filled again. setMatrix draws everything each
 * frame and passes the current time, so the shader animates blinking without touching the buffers.
 */
package sky.starfield;

import rs.lib.mp.Debug;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import engine.core.Config;
import engine.core.Log2;
import app.render.gl.ShaderUtil;
import app.render.gl.Texture;
import app.render.gl.TransformedObject;
import rs.lib.mp.thread.InvalidateAction;

public class StarSheet extends TransformedObject {

/**
 * Written by NightSky to mirror its effective visibility.
 */
public boolean effectiveVisible;
private int sheetWidth;
private int sheetHeight;
private Texture texture;
private int program;
private FloatBuffer vertexBuffer;
private ShortBuffer indexBuffer;
private int positionLocation;
private int texCoordLocation;
private int startPhaseLocation;
private int periodLocation;
private int alphaLocation;
private int alphaUniformLocation;
private int timeLocation;
private int blinkPeriodLocation;
private int mvMatrixLocation;
/**
 * Display density divided by 560; the star count is divided by its square, so at scale 2 a strip
 * gets a quarter as many stars.
 */
private float scale = 1;
private float spawnDensity = 1;
private boolean enabled = true;
private float sheetAlpha = 1;
/**
 * Height in pixels already filled with stars; the next rebuild covers only sheetHeight -
 * fillOffset.
 */
private int fillOffset = 0;
private InvalidateAction rebuildTimer;
/**
 * A rebuild skipped while disabled or hidden waits for the next scheduleRebuild, which setEnabled
 * and setVisible3 issue when the sheet comes back.
 */
private final Runnable rebuildTask = new Runnable() {
	@Override
	public void run() {
		if (enabled && isVisible()) rebuildParticles();
	}
};

public StarSheet() {
	this.rebuildTimer = new InvalidateAction(rebuildTask, "StarSheet");
	scale = Config.dpi / 560f;
}

private void createProgram () {
	// Each star cycles with its own period, and t is the position within that cycle. During the
	// first uBlinkPeriod milliseconds of the cycle, alpha dips linearly to 0 and back. With a
	// period of 20000 and a blink of 1000, tBlink is 0.05, so the star blinks for one second every
	// twenty.
	String vertexShader =
		"uniform float uTime;" +
			"uniform float uBlinkPeriod;" +
			"uniform float uAlpha;" +

			"attribute vec2 aVertexPosition;" +
			"attribute vec2 aTexCoord;" +
			"attribute float aParticleStartPhase;" +
			"attribute float aParticlePeriod;" +
			"attribute float aParticleAlpha;" +

			"uniform mat4 uMVMatrix;" +
			"varying vec2 vTexCoord;" +
			"varying float vAlpha;" +

			"float particleTime;" +
			"float t;" +
			"float tBlink;" +

			"void main(void) {" +
			"gl_Position = uMVMatrix * vec4(aVertexPosition.x, aVertexPosition.y, 1.0, 1.0);" +
			"vTexCoord = aTexCoord;" +

			"particleTime = uTime - aParticleStartPhase;" +
			"t = fract(particleTime / aParticlePeriod);" +
			"tBlink = uBlinkPeriod / aParticlePeriod;" +
			"vAlpha = 2.0 * abs(t / tBlink - 0.5) * aParticleAlpha * uAlpha;" +
			"if (t >= tBlink) vAlpha = aParticleAlpha * uAlpha;" +
			"}";

	String fragmentShader =
		"precision mediump float;" +
			"varying vec2 vTexCoord;" +
			"varying float vAlpha;" +

			"uniform sampler2D uTexture;" +
			"void main(void) {" +
			"gl_FragColor = texture2D(uTexture, vTexCoord) * vec4(1, 1, 1, vAlpha);" +
			"}";

	int vShader = ShaderUtil.compileShader(vertexShader, GLES20.GL_VERTEX_SHADER);
	int fShader = ShaderUtil.compileShader(fragmentShader, GLES20.GL_FRAGMENT_SHADER);

	// create empty OpenGL ES Program
	program = GLES20.glCreateProgram();

	// add the vertex shader to program
	GLES20.glAttachShader(program, vShader);

	// add the fragment shader to program
	GLES20.glAttachShader(program, fShader);

	// creates OpenGL ES program executables
	GLES20.glLinkProgram(program);
	GLES20.glUseProgram(program);

	// Locations are cached for setMatrix, which binds them on every draw.
	positionLocation = GLES20.glGetAttribLocation(program, "aVertexPosition");
	texCoordLocation = GLES20.glGetAttribLocation(program, "aTexCoord");
	startPhaseLocation = GLES20.glGetAttribLocation(program, "aParticleStartPhase");
	periodLocation = GLES20.glGetAttribLocation(program, "aParticlePeriod");
	alphaLocation = GLES20.glGetAttribLocation(program, "aParticleAlpha");
	mvMatrixLocation = GLES20.glGetUniformLocation(program, "uMVMatrix");
	timeLocation = GLES20.glGetUniformLocation(program, "uTime");
	blinkPeriodLocation = GLES20.glGetUniformLocation(program, "uBlinkPeriod");
	alphaUniformLocation = GLES20.glGetUniformLocation(program, "uAlpha");
}

private void reset() {
	// Dropping both buffers and the offset makes the next rebuild fill the whole sheet from
	// scratch.
	fillOffset = 0;
	vertexBuffer = null;
	indexBuffer = null;
	scheduleRebuild();
}

private void scheduleRebuild() {
	rebuildTimer.invalidate();
}

private void rebuildParticles() {
	if (sheetWidth == 0) {
		return;
	}
	// vh is the new strip; it is negative when the height shrank below the filled rows, and then
	// nothing is added.
	int vh = sheetHeight - fillOffset;
	int area = sheetWidth * vh;
	if (area < 0) {
		return;
	}

	// 0.002 stars per pixel times density: a 1000 x 500 strip at density 1 and scale 1 gets 1000
	// stars, and 500 at the low-performance density of 0.5.
	int n = (int) Math.ceil(area * 0.002 * spawnDensity / (scale * scale));
	if (n == 0) return;

	// Four vertices per star, seven floats each: x, y, u, v, start phase, period, alpha. setMatrix
	// reads exactly this layout.
	float[] vertices = new float[4 * n * 7];
	int vertexIndex = 0;
	for (int i = 0; i < n; i++) {
		// randomize position
		float x0 = (int) Math.floor(Math.random() * sheetWidth);
		// y runs from -fillOffset down by up to vh, so each rebuild places its strip at more
		// negative y than the rows already filled.
		float y0 = -fillOffset - (int) Math.floor(Math.random() * vh);

		float s = (float)Math.random();
		float r1 = (float)Math.random();

		// randomize star speed
		float period = (int) ((s * 15 + 15) * 1000);
		// The period is 15000 to 30000 ms and the phase is a random part of it, so stars do not
		// blink in step.
		float startPhase = r1 * period;

		float size = (float) (0.5 + Math.random() * 0.99f);

		// randomize star alpha
		float alpha;
		// r1 also set the phase; values of 0.95 and above give full alpha, and the rest get 0.3 to
		// 1.0.
		if (r1 < 0.95f) {
			alpha = (float) (Math.random() * 0.7f + 0.3f);
		} else {
			alpha = 1;
		}

		// fill vertices per model vertex
		// bottom left
		vertices[vertexIndex++] = x0;
		vertices[vertexIndex++] = y0;
		vertices[vertexIndex++] = 0;
		vertices[vertexIndex++] = 0;
		vertices[vertexIndex++] = startPhase;
		vertices[vertexIndex++] = period;
		vertices[vertexIndex++] = alpha;

		// bottom right
		vertices[vertexIndex++] = x0 + size;
		vertices[vertexIndex++] = y0;
		vertices[vertexIndex++] = 1;
		vertices[vertexIndex++] = 0;
		vertices[vertexIndex++] = startPhase;
		vertices[vertexIndex++] = period;
		vertices[vertexIndex++] = alpha;

		// top left
		vertices[vertexIndex++] = x0;
		vertices[vertexIndex++] = y0 + size;
		vertices[vertexIndex++] = 0;
		vertices[vertexIndex++] = 1;
		vertices[vertexIndex++] = startPhase;
		vertices[vertexIndex++] = period;
		vertices[vertexIndex++] = alpha;

		// top right
		vertices[vertexIndex++] = x0 + size;
		vertices[vertexIndex++] = y0 + size;
		vertices[vertexIndex++] = 1;
		vertices[vertexIndex++] = 1;
		vertices[vertexIndex++] = startPhase;
		vertices[vertexIndex++] = period;
		vertices[vertexIndex++] = alpha;
	}

	short[] indices = new short[n * 6];
	// Index numbering continues after the vertices already stored (capacity / 7), since the new
	// vertices are appended after them. Each quad is drawn as two triangles, (0,1,2) and (1,3,2).
	int ic = vertexBuffer != null ? vertexBuffer.capacity() / 7 : 0;
	int indexIndex = 0;
	for (int i = 0; i < n; i++) {
		indices[indexIndex++] = (short)(ic + 0);
		indices[indexIndex++] = (short)(ic + 1);
		indices[indexIndex++] = (short)(ic + 2);
		indices[indexIndex++] = (short)(ic + 1);
		indices[indexIndex++] = (short)(ic + 3);
		indices[indexIndex++] = (short)(ic + 2);
		ic += 4;
	}

	ByteOrder bo = ByteOrder.nativeOrder();
	// buffer to hold vertex data, old vertices are kept
	if (vertexBuffer == null) {
		vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(bo).asFloatBuffer();
	} else {
		// Direct buffers have a fixed capacity, so the old contents are copied out and written
		// into a new buffer of the combined size.
		vertexBuffer.position(0);
		float[] oldVertices = new float[vertexBuffer.capacity()];
		vertexBuffer.get(oldVertices);

		vertexBuffer = ByteBuffer.allocateDirect(
			(oldVertices.length + vertices.length) * 4
		).order(bo).asFloatBuffer();
		vertexBuffer.position(0);
		vertexBuffer.put(oldVertices);
	}
	vertexBuffer.put(vertices);
	vertexBuffer.position(0);

	// buffer to hold indices for ordering of vertices
	if (indexBuffer == null) {
		indexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(bo).asShortBuffer();
	} else {
		indexBuffer.position(0);
		short[] oldIndices = new short[indexBuffer.capacity()];
		indexBuffer.get(oldIndices);

		indexBuffer = ByteBuffer.allocateDirect(
			(oldIndices.length + indices.length) * 2
		).order(bo).asShortBuffer();
		indexBuffer.position(0);
		indexBuffer.put(oldIndices);
	}
	indexBuffer.put(indices);
	indexBuffer.position(0);

	// Records the strip as filled so the next rebuild starts beyond it.
	fillOffset += vh;
}

@Override
public void updateBounds() {
	createProgram();
	scheduleRebuild();
}

@Override
public void setMatrix(float[] matrix) {

	// Nothing is drawn until a rebuild has produced buffers.
	if (vertexBuffer == null || indexBuffer == null) {
		return;
	}

	if (!handleHit(texture, 1)) return;

	GLES20.glUseProgram(program);
	GLES20.glUniformMatrix4fv(mvMatrixLocation, 1, false, matrix, 0);

	// enable blending so our transparent portions of bitmap will be... well...transparent....
	GLES20.glEnable(GLES20.GL_BLEND);
	GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

	// enable all of our vertex array objects. We telling
	// OpenGL ES that we want it to display these vertices
	// until we tell it otherwise.
	GLES20.glEnableVertexAttribArray(positionLocation);
	GLES20.glEnableVertexAttribArray(texCoordLocation);
	GLES20.glEnableVertexAttribArray(startPhaseLocation);
	GLES20.glEnableVertexAttribArray(periodLocation);
	GLES20.glEnableVertexAttribArray(alphaLocation);

	// prepare shapes position information to be used by program
	int stride = ((2 + 2 + 3) * 4); // 4 bytes per float
	// position(n) makes each pointer start at float n of the first vertex, which is that
	// attribute's offset in the seven-float layout.
	GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, stride, vertexBuffer.position(0));

	// pass in texture coordinate information
	GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, stride, vertexBuffer.position(2));

	GLES20.glVertexAttribPointer(startPhaseLocation, 1, GLES20.GL_FLOAT, false, stride, vertexBuffer.position(4));
	GLES20.glVertexAttribPointer(periodLocation, 1, GLES20.GL_FLOAT, false, stride, vertexBuffer.position(5));
	GLES20.glVertexAttribPointer(alphaLocation, 1, GLES20.GL_FLOAT, false, stride, vertexBuffer.position(6));

	// Scaled milliseconds wrap every hour, keeping the value small enough that a float uniform
	// stays exact to the millisecond.
	long t = (long)((double) System.currentTimeMillis() / Debug.timeScale) % 3600000;
	GLES20.glUniform1f(timeLocation, t);
	// The blink takes 1000 ms of each star's cycle; uAlpha carries the value stored by setAlpha.
	GLES20.glUniform1f(blinkPeriodLocation, 1000);
	GLES20.glUniform1f(alphaUniformLocation, sheetAlpha);

	// Draw the triangles
	GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);

	// Disable vertex array
	GLES20.glDisableVertexAttribArray(positionLocation);
	GLES20.glDisableVertexAttribArray(texCoordLocation);
	GLES20.glDisableVertexAttribArray(startPhaseLocation);
	GLES20.glDisableVertexAttribArray(periodLocation);
	GLES20.glDisableVertexAttribArray(alphaLocation);
}

public void setEnabled(boolean value) {
	if (this.enabled == value) return;
	this.enabled = value;
	scheduleRebuild();
}

@Override
protected void onDispose () {
	// Cancels any pending rebuild before the action is disposed and released.
	rebuildTimer.cancel();
	rebuildTimer.dispose();
	rebuildTimer = null;

	texture = null;

	super.onDispose();
}

public void setSpawnDensity(float value) {
	if (this.spawnDensity == value) return;
	this.spawnDensity = value;
	// Density affects every star, so all of them are regenerated.
	reset();
}

public void setSize(int width, int height) {
	if (this.sheetWidth == width && this.sheetHeight == height) return;

	// A width change regenerates everything, because existing stars span only the old width. A
	// height change keeps the stars and lets the rebuild add the new strip: going from 400 to 600
	// adds y from -400 to -600. Shrinking the height adds nothing.
	if (this.sheetWidth != width) {
		this.sheetWidth = width;
		reset();
	}

	this.sheetHeight = height;

	scheduleRebuild();
}

@Override
public void setAlpha(float value) {
	// Only stored; setMatrix passes it as uAlpha on the next draw, where it multiplies every
	// star's alpha.
	this.sheetAlpha = value;
}

public void setTexture(Texture texture) {
	if (this.texture == texture) return;
	this.texture = texture;
	reset();
}

@Override
public void setVisible3(boolean value) {
	if (isVisible() == value) return;
	super.setVisible3(value);

	// Showing the sheet queues a rebuild, since rebuildTask skips while hidden.
	if (value) {
		scheduleRebuild();
	}
}


}
