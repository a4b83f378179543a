/*
 * Draws the whole field of wave sprites as one indexed triangle list with a small GL program.
 * Layout setters only mark the buffers dirty; the next setMatrix call rebuilds them on the CPU
 * from the fixed per-instance seed. Each frame, setMatrix advances the clock, sets uniforms and
 * draws from client-side buffers. Life, swell, sway and size come from the vertex shader's time
 * and phase, so animation costs no rebuild. setMatrix uses the program and locations that
 * createProgram, run from updateBounds, sets up, so updateBounds has to run before the first draw.
 */
package p.c.h.c.wave;

import static android.opengl.GLES20.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Random;

import app.render.gl.ShaderUtil;
import app.render.gl.Texture;
import app.render.gl.TransformedObject;
import rs.lib.mp.Debug;
import rs.lib.mp.color.VectorUtils;

/**
 * A band of water seen in perspective, sprinkled with wave sprites (the texture) drawn in one
 * batch. Each wave lives for periodMs: it swells and fades in and out while it sways sideways by
 * spreadWidth with the phase. Waves are spread over depths minDepth..maxDepth seen from
 * eyeDistance: far waves sit at the top of the band (y 0), are small and packed closely, near
 * waves at the bottom (y height). The band is topWidth wide at the far edge and width at the near
 * edge, centred on x 0.
 */
public class WaveSheet extends TransformedObject {
	/**
	 * Floats per vertex: position 2, corner 2, texture coordinate 2 and the four aData values; a
	 * quad takes four such vertices.
	 */
	private static final int FLOATS = 10;

	private final Texture texture;
	/** Sway phase (in cycles), advanced by phaseSpeed per millisecond. */
	public float phase = 0;
	/**
	 * Default: one full sway cycle every 4000 ms.
	 */
	public float phaseSpeed = 1 / 4000f;
	/** Life of one wave in milliseconds. */
	public float periodMs = 2000;
	/** Sideways sway of a near wave, in pixels at eyeDistance. */
	public float spreadWidth = 0;
	/** Waves nearer than nearZ or farther than farZ are not drawn. */
	public float nearZ = 0;
	/**
	 * spreadWidth, nearZ and farZ are read only while the buffers are built, so a change to them
	 * shows after the next setter that marks the buffers dirty; periodMs and phaseSpeed are read
	 * every frame.
	 */
	public float farZ = Float.MAX_VALUE;
	/** Colour transform of the waves (multipliers r, g, b, a; offsets r, g, b, a). */
	public final float[] matrix4 = VectorUtils.create();

	/**
	 * scaleFactor scales the texture-sized default wave and is baked into the buffers; rawScale is
	 * a shader uniform applied every frame.
	 */
	private float scaleFactor = 1;
	private float rawScale = 1;
	/**
	 * Waves per square pixel of the band: the default 400 by 100 band gives ceil(40000 * 0.001) =
	 * 40 waves.
	 */
	private float density = 0.001f;
	private float height = 100;
	private float width = 400;
	private float topWidth = 400;
	private float eyeDistance = 100;
	private float minDepth = 100;
	private float maxDepth = 1000;
	/**
	 * NaN means unset for these four: no fade, and the texture's size times scaleFactor as the
	 * wave size.
	 */
	private float fadeDistance = Float.NaN;
	private float amplitude = Float.NaN;
	private float minWaveLength = Float.NaN;
	private float maxWaveLength = Float.NaN;

	private final float[] colorMultiplier = new float[] {1, 1, 1, 1};
	private final float[] colorOffset = new float[4];

	private int program;
	private int positionLocation;
	private int cornerLocation;
	private int texCoordLocation;
	private int dataLocation;
	private int matrixLocation;
	private int timeLocation;
	private int phaseLocation;
	private int scaleLocation;
	private int multiplierLocation;
	private int offsetLocation;
	private FloatBuffer vertexBuffer;
	private ShortBuffer indexBuffer;
	private boolean buffersDirty = true;
	/**
	 * Fixed per instance, so every rebuild replays the same random draws: the same settings give
	 * the same layout, and a density change keeps the first waves where they were.
	 */
	private int seed = new Random().nextInt();

	private boolean play = true;
	/**
	 * Scaled-clock milliseconds of the previous frame; time sums only the frames played since.
	 */
	private long lastTime = now();
	private float time = 0;

	public WaveSheet(Texture texture) {
		super();
		this.texture = texture;
	}

	private static long now() {
		// Wall time divided by Debug.timeScale, so a scale of 2 runs the waves at half speed.
		return (long) (System.currentTimeMillis() / Debug.timeScale);
	}

	/**
	 * Compiles and links the two shaders, makes the program current and caches every attribute and
	 * uniform location that setMatrix binds.
	 */
	private void createProgram() {
		// Life runs 0..1 once per period; swell = sin(pi * life) is 0 at birth and death and 1
		// halfway, and the quad grows from half to full size and fades with it. E.g. uTime 1.5 and
		// life offset 0.25 give life 0.75 and swell about 0.71.
		int vertexShader = ShaderUtil.compileShader(
				"attribute vec2 aPosition;"
				+ "attribute vec2 aCorner;"
				+ "attribute vec2 aTexCoord;"
				+ "attribute vec4 aData;"
				+ "uniform mat4 uMVMatrix;"
				+ "uniform float uTime;"
				+ "uniform float uPhase;"
				+ "uniform float uScale;"
				+ "varying vec2 vTexCoord;"
				+ "varying float vAlpha;"
				// aData: life offset, sway offset, sway width, depth alpha
				+ "void main(void) {"
				+ "    float life = fract(uTime + aData.x);"
				+ "    float swell = sin(3.14159265 * life);"
				+ "    float x = aPosition.x + sin(6.2831853 * (uPhase + aData.y)) * aData.z;"
				+ "    vec2 p = vec2(x, aPosition.y) + aCorner * uScale * (0.5 + 0.5 * swell);"
				+ "    gl_Position = uMVMatrix * vec4(p, 1.0, 1.0);"
				+ "    vTexCoord = aTexCoord;"
				+ "    vAlpha = swell * aData.w;"
				+ "}", GL_VERTEX_SHADER);
		// The offset is scaled by the texel's alpha, so it adds nothing where the texture is
		// transparent; multiplying by vAlpha fades colour and alpha alike, matching the GL_ONE,
		// GL_ONE_MINUS_SRC_ALPHA blend set in setMatrix.
		int fragmentShader = ShaderUtil.compileShader(
				"precision mediump float;"
				+ "varying vec2 vTexCoord;"
				+ "varying float vAlpha;"
				+ "uniform sampler2D uTexture;"
				+ "uniform vec4 uMultiplier;"
				+ "uniform vec4 uOffset;"
				+ "void main(void) {"
				+ "    vec4 c = texture2D(uTexture, vTexCoord);"
				+ "    c = c * uMultiplier + uOffset * c.a;"
				+ "    gl_FragColor = c * vAlpha;"
				+ "}", GL_FRAGMENT_SHADER);
		program = glCreateProgram();
		glAttachShader(program, vertexShader);
		glAttachShader(program, fragmentShader);
		glLinkProgram(program);
		glUseProgram(program);
		positionLocation = glGetAttribLocation(program, "aPosition");
		cornerLocation = glGetAttribLocation(program, "aCorner");
		texCoordLocation = glGetAttribLocation(program, "aTexCoord");
		dataLocation = glGetAttribLocation(program, "aData");
		matrixLocation = glGetUniformLocation(program, "uMVMatrix");
		timeLocation = glGetUniformLocation(program, "uTime");
		phaseLocation = glGetUniformLocation(program, "uPhase");
		scaleLocation = glGetUniformLocation(program, "uScale");
		multiplierLocation = glGetUniformLocation(program, "uMultiplier");
		offsetLocation = glGetUniformLocation(program, "uOffset");
	}

	/** Screen y of depth z: 0 at maxDepth (far edge), height at minDepth (near edge). */
	private float depthToY(float z) {
		// Screen y is linear in eyeDistance / z. With eyeDistance 100, depths 100..1000 and height
		// 100: far 0.1, near 1, so z 550 (half way in depth) lands at y 9.1 and z 200 at y 44.4.
		float far = eyeDistance / maxDepth;
		float near = eyeDistance / minDepth;
		// Equal depth bounds would divide by zero below; createBuffers never calls this then,
		// since it stops when maxDepth <= minDepth.
		if (near == far) return height;
		return height * (eyeDistance / z - far) / (near - far);
	}

	private float depthToWidth(float z) {
		// Unlike y, the width is linear in depth: with widths 400 at the far and 800 at the near
		// edge, z 550 between 100 and 1000 gives 600.
		float f = maxDepth == minDepth ? 1 : (maxDepth - z) / (maxDepth - minDepth);
		return topWidth + (width - topWidth) * f;
	}

	private float depthAlpha(float z) {
		// Waves outside nearZ..farZ are still laid out, with alpha 0.
		if (z < nearZ || z > farZ) return 0;
		// No fade while fadeDistance is NaN, for waves up to it, or when it lies at or beyond
		// maxDepth, which keeps the division below positive. Past it alpha falls linearly: fade
		// 500, maxDepth 1000 and z 750 give 0.5.
		if (Float.isNaN(fadeDistance) || z <= fadeDistance || maxDepth <= fadeDistance) return 1;
		return Math.max(0, 1 - (z - fadeDistance) / (maxDepth - fadeDistance));
	}

	/**
	 * One quad per wave. The count is the band's area times the density; the depth of each wave is
	 * drawn so that waves are evenly spread over the ground, i.e. packed closer on screen far away.
	 */
	private void createBuffers() {
		// Cleared first, so whatever the early returns decide the sheet isn't rebuilt every frame;
		// null buffers make setMatrix draw nothing.
		buffersDirty = false;
		vertexBuffer = null;
		indexBuffer = null;
		if (maxDepth <= minDepth || eyeDistance <= 0) return;
		float area = (width + topWidth) / 2 * height;
		// The 8000 cap keeps the largest vertex index at 7999 * 4 + 3 = 31999, within a short.
		int count = Math.min(8000, (int) Math.ceil(area * density));
		if (count <= 0) return;
		Random random = new Random(seed);
		// A texture reporting no size falls back to a 32 by 8 wave before scaling.
		float texScale = texture.getScale() > 0 ? texture.getScale() : 1;
		float texW = texture.getTextureWidth() > 0 ? texture.getTextureWidth() * texScale : 32;
		float texH = texture.getTextureHeight() > 0 ? texture.getTextureHeight() * texScale : 8;
		float[] v = new float[count * 4 * FLOATS];
		short[] indices = new short[count * 6];
		int k = 0;
		for (int i = 0; i < count; i++) {
			// Depth is uniform in z, so through depthToY far waves crowd into the top rows of the
			// band.
			float z = minDepth + (maxDepth - minDepth) * random.nextFloat();
			float perspective = eyeDistance / z;
			float y = depthToY(z);
			float bandWidth = depthToWidth(z);
			float x = (random.nextFloat() - 0.5f) * bandWidth;
			// With both wave lengths set the length is a random draw; with only minWaveLength it
			// is that value and no draw is taken, so setting maxWaveLength later shifts every
			// following draw and rearranges the layout.
			float w = Float.isNaN(minWaveLength) ? texW * scaleFactor
					: minWaveLength + (Float.isNaN(maxWaveLength) ? 0 : (maxWaveLength - minWaveLength) * random.nextFloat());
			float h = Float.isNaN(amplitude) ? texH * scaleFactor : amplitude;
			// Sizes are given at eyeDistance and shrink by eyeDistance / z: at 100 and z 1000 a
			// 32-pixel wave becomes 3.2.
			w *= perspective;
			h *= perspective;
			// Random start in the life cycle and in the sway, so waves don't swell and sway in
			// step.
			float lifeOffset = random.nextFloat();
			float swayOffset = random.nextFloat();
			float sway = spreadWidth * perspective;
			float alpha = depthAlpha(z);
			// Corner c: bit 0 picks left or right, bit 1 top or bottom; the quad's bottom edge
			// sits on (x, y), it rises h above, and texture v is 0 at the top.
			for (int c = 0; c < 4; c++) {
				float cx = (c & 1) == 0 ? -w / 2 : w / 2;
				float cy = (c & 2) == 0 ? -h : 0;
				v[k++] = x;
				v[k++] = y;
				v[k++] = cx;
				v[k++] = cy;
				v[k++] = (c & 1) == 0 ? 0 : 1;
				v[k++] = (c & 2) == 0 ? 0 : 1;
				v[k++] = lifeOffset;
				v[k++] = swayOffset;
				v[k++] = sway;
				v[k++] = alpha;
			}
			int s = i * 4;
			int a = i * 6;
			// Two triangles per quad: corners 0, 1, 2 (top left, top right, bottom left) and 1, 3,
			// 2.
			indices[a] = (short) s;
			indices[a + 1] = (short) (s + 1);
			indices[a + 2] = (short) (s + 2);
			indices[a + 3] = (short) (s + 1);
			indices[a + 4] = (short) (s + 3);
			indices[a + 5] = (short) (s + 2);
		}
		// Direct buffers in native byte order for GL to read from client memory; 4 bytes per float
		// here and 2 per short below.
		FloatBuffer vb = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		vb.put(v);
		vb.position(0);
		vertexBuffer = vb;
		ShortBuffer ib = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		ib.put(indices);
		ib.position(0);
		indexBuffer = ib;
	}

	private void invalidateBuffers() {
		buffersDirty = true;
	}

	@Override
	protected void updateBounds() {
		createProgram();
		invalidateBuffers();
	}

	@Override
	protected void setMatrix(float[] matrix) {
		// The clock moves on every frame, but a paused sheet adds dt 0, so resuming doesn't jump
		// ahead by the paused time.
		long t = now();
		long dt = play ? t - lastTime : 0;
		lastTime = t;
		time += dt;
		phase += dt * phaseSpeed;
		// Rebuilt here at draw time, at most once however many setters ran since the last frame.
		if (buffersDirty) createBuffers();
		if (vertexBuffer == null || indexBuffer == null) return;
		// A false result skips drawing after the clock has already advanced.
		if (!handleHit(texture, 1)) return;
		float a = getWorldAlpha();
		glUseProgram(program);
		glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);
		glEnable(GL_BLEND);
		glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA);
		// Time in periods: 3000 ms with a 2000 ms period gives 1.5. A period of 0 or less freezes
		// every wave at a life equal to its offset.
		glUniform1f(timeLocation, periodMs > 0 ? time / periodMs : 0);
		// Only the fraction of the phase is passed; the shader's sine has period 1 in it, so the
		// sway is unchanged.
		glUniform1f(phaseLocation, phase - (float) Math.floor(phase));
		glUniform1f(scaleLocation, rawScale);
		// World alpha scales multiplier and offset alike, so the whole sheet fades with it.
		glUniform4f(multiplierLocation, colorMultiplier[0] * a, colorMultiplier[1] * a, colorMultiplier[2] * a, colorMultiplier[3] * a);
		glUniform4f(offsetLocation, colorOffset[0] * a, colorOffset[1] * a, colorOffset[2] * a, colorOffset[3] * a);

		// Stride in bytes, 10 floats of 4; the position calls below pick the float each attribute
		// starts at: 0, 2, 4 and 6.
		int stride = 4 * FLOATS;
		glEnableVertexAttribArray(positionLocation);
		glEnableVertexAttribArray(cornerLocation);
		glEnableVertexAttribArray(texCoordLocation);
		glEnableVertexAttribArray(dataLocation);
		glVertexAttribPointer(positionLocation, 2, GL_FLOAT, false, stride, vertexBuffer.position(0));
		glVertexAttribPointer(cornerLocation, 2, GL_FLOAT, false, stride, vertexBuffer.position(2));
		glVertexAttribPointer(texCoordLocation, 2, GL_FLOAT, false, stride, vertexBuffer.position(4));
		glVertexAttribPointer(dataLocation, 4, GL_FLOAT, false, stride, vertexBuffer.position(6));
		// Six indices per quad; capacity is the full count because the buffer was sized exactly.
		glDrawElements(GL_TRIANGLES, indexBuffer.capacity(), GL_UNSIGNED_SHORT, indexBuffer);
		glDisableVertexAttribArray(positionLocation);
		glDisableVertexAttribArray(cornerLocation);
		glDisableVertexAttribArray(texCoordLocation);
		glDisableVertexAttribArray(dataLocation);
	}

	/** Applies matrix4 (filled by the caller) as the waves' colour. */
	public void updateColor() {
		// Nothing reaches the shader until this runs: the multipliers start at 1 and the offsets
		// at 0.
		System.arraycopy(matrix4, 0, colorMultiplier, 0, 4);
		System.arraycopy(matrix4, 4, colorOffset, 0, 4);
	}

	/** Stops or resumes the waves' motion. */
	public void setPlay(boolean value) {
		// Restarting the clock on every change drops the time since the last frame, so neither
		// pausing nor resuming moves the waves.
		if (play == value) return;
		play = value;
		lastTime = now();
	}

	public void setSpeed(float value) {
		phaseSpeed = value;
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	public void setScaleFactor(float value) {
		// Setters with an equality guard return early on the same value, so repeated calls don't
		// rebuild.
		if (scaleFactor == value) return;
		scaleFactor = value;
		invalidateBuffers();
	}

	/** Size of the waves relative to their laid-out size, e.g. by the wind. */
	public void setRawScale(float value) {
		// No rebuild: rawScale goes to the shader each frame and scales every quad about its
		// anchor.
		rawScale = value;
	}

	public float getDensity() {
		return density;
	}

	public void setDensity(float value) {
		if (density == value) return;
		density = value;
		invalidateBuffers();
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float value) {
		if (height == value) return;
		height = value;
		invalidateBuffers();
	}

	public void setWidth(float value) {
		if (width == value) return;
		width = value;
		invalidateBuffers();
	}

	public void setTopWidth(float value) {
		if (topWidth == value) return;
		topWidth = value;
		invalidateBuffers();
	}

	public float getEyeDistance() {
		return eyeDistance;
	}

	public void setEyeDistance(float value) {
		if (eyeDistance == value) return;
		eyeDistance = value;
		invalidateBuffers();
	}

	public float getMinDepth() {
		return minDepth;
	}

	public void setMinDepth(float value) {
		if (minDepth == value) return;
		minDepth = value;
		invalidateBuffers();
	}

	public float getMaxDepth() {
		return maxDepth;
	}

	public void setMaxDepth(float value) {
		if (maxDepth == value) return;
		maxDepth = value;
		invalidateBuffers();
	}

	/** Depth from which the waves fade out towards maxDepth. */
	public void setFadeDistance(float value) {
		// Every call marks a rebuild; NaN turns the fade off.
		fadeDistance = value;
		invalidateBuffers();
	}

	/** Height of a wave at eyeDistance; by default the texture's height times the scale factor. */
	public void setAmplitude(float value) {
		// NaN returns to the texture-sized default.
		amplitude = value;
		invalidateBuffers();
	}

	/** Length of a wave at eyeDistance is drawn from minWaveLength..maxWaveLength. */
	public void setMinWaveLength(float value) {
		minWaveLength = value;
		invalidateBuffers();
	}

	public void setMaxWaveLength(float value) {
		maxWaveLength = value;
		invalidateBuffers();
	}
}
