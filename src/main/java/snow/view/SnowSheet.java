/*
 * Draws a falling-snow field with OpenGL ES 2.0, one textured quad per flake. Changes to size,
 * density, animation or visibility null the GPU-side vertex and index buffers and signal
 * updateThread, whose task rebuilds them. setMatrix draws the buffers, if they exist, with a
 * single time-driven phase uniform, and the vertex shader turns that phase into each flake's
 * vertical position. bufferLock and bufferGeneration keep a rebuild that finished after a newer
 * invalidation from publishing outdated buffers.
 */
package snow.view;

import rs.lib.mp.Debug;

import static android.opengl.GLES20.*;

import android.opengl.GLES20;

import engine.core.Config;
import engine.core.Log2;
import app.render.gl.ShaderUtil;
import app.render.gl.Texture;
import app.render.gl.TransformedObject;
import rs.lib.mp.thread.InvalidateAction;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import rs.lib.util.ObjectUtil;

public class SnowSheet extends TransformedObject {
	private int diagonal;
	private final Texture texture;
	public float flakeScale = 1;
	private int program;
	private FloatBuffer vertexBuffer;
	private ShortBuffer indexBuffer;
	private int positionLocation;
	private int texCoordLocation;
	private int dataLocation;
	private int colorLocation;
	private final float[] color5 = new float[] {1, 1, 1, 1};
	private float density = 1;
	private float windStrength = 0;
	private String snowType = "snow";
	private int matrixLocation;
	private int phaseLocation;
	private float pixelScale = 1.0f;
	private boolean timeEnabled = false;
	private boolean animated = true;
	/**
	 * Clock readings are milliseconds divided by Debug.timeScale, so a scale of 2 makes the snow
	 * fall at half speed.
	 */
	private long lastTime = (long)((double) System.currentTimeMillis() / Debug.timeScale);
	private long elapsedTime = 0;
	/**
	 * Subtracted from elapsedTime * speed so that the phase does not jump when the fall speed
	 * changes.
	 */
	private float phaseOffset = 0;
	private float lastSpeed = 0;
	private InvalidateAction updateThread;
	private final Object bufferLock = new Object();
	/**
	 * Bumped on every invalidation so that createBuffers can tell whether its snapshot is still
	 * current when it publishes.
	 */
	private int bufferGeneration = 0;
	
	public SnowSheet(Texture texture) {
		super();
		updateThread = new InvalidateAction(updateTask, "SnowSheet");
		this.texture = texture;
		pixelScale = Config.dpi / 160.0f;
	}

	private void createProgram() {
		int vertexShader = ShaderUtil.compileShader(
			    "attribute vec2 aVertexPosition;"
			  + "attribute vec2 aTexCoord;"
			  + "attribute vec3 aVertexData;"
			  + "uniform mat4 uMVMatrix;"
			  + "uniform float uConstant;"
			  + "varying vec2 vTexCoord;"
			  + "void main(void) {"
			  + "    float x = uConstant * aVertexData.y + aVertexData.x;"
			  + "    float y = aVertexPosition.y + (x - floor(x)) * aVertexData.z - aVertexData.z / 2.0;"
			  + "    gl_Position = uMVMatrix * vec4(aVertexPosition.x, y, 1.0, 1.0);"
			  + "    vTexCoord = aTexCoord;"
			  + "}", GL_VERTEX_SHADER);
		int fragmentShader = ShaderUtil.compileShader(
				  "precision mediump float;"
			    + "varying vec2 vTexCoord;"
			    + "uniform sampler2D uTexture;"
			    + "uniform vec4 uColor;"
			    + "void main(void) {"
			    + "    gl_FragColor = texture2D(uTexture, vTexCoord) * uColor;"
			    + "}", GL_FRAGMENT_SHADER);
		
		program = glCreateProgram();
		glAttachShader(program, vertexShader);
		glAttachShader(program, fragmentShader);
		glLinkProgram(program);
		glUseProgram(program);
		positionLocation = glGetAttribLocation(program, "aVertexPosition");
        texCoordLocation = glGetAttribLocation(program, "aTexCoord");
        dataLocation = glGetAttribLocation(program, "aVertexData");
		matrixLocation = glGetUniformLocation(program, "uMVMatrix");
		phaseLocation = glGetUniformLocation(program, "uConstant");
		colorLocation = glGetUniformLocation(program, "uColor");
	}
	
	/**
	 * Nulling both buffers makes setMatrix draw nothing until a rebuild publishes new ones.
	 */
	private void invalidateBuffers() {
		synchronized (bufferLock) {
			bufferGeneration++;
			vertexBuffer = null;
			indexBuffer = null;
		}
		updateThread.invalidate();
	}

	/**
	 * Builds on a snapshot of the generation and publishes only if no invalidation happened
	 * meanwhile. It returns early when there is no size or the buffers already exist.
	 */
	private void createBuffers() {
		int generation;
		synchronized (bufferLock) {
			generation = bufferGeneration;
		}
		if (diagonal == 0) return;
		if (vertexBuffer != null && indexBuffer != null) return;
		// Flake count grows with area and density. For example, diagonal 1000, density 1 and
		// pixelScale 1 give ceil(1000*1000*0.005) = 5000 flakes, so n = 5000*28 = 140000 floats.
		int count = (int) Math.ceil((float) diagonal * diagonal * 0.005 * density / (pixelScale * pixelScale));
		int maxFlakeSize = (int) Math.ceil(8 * 1);
		int n = count * 4 * 7;
		float vertices[] = new float[n];
		int k = 0;
		// each flake is a quad of 4 vertices: position (2), tex coord (2), phase offset, speed, fall distance
		for (int i = 0; i < count; i++) {
			// One random s drives the texture column, the size and the speed, so larger flakes
			// also fall faster.
			float s = (float)Math.random();
			// Picks one of 16 texture columns, each 1/16 wide, and v0 is that column's right edge.
			float u = (float)Math.floor(s * 16) / 16;
			// With both scales at 1, s = 0 gives size 3.5 and s = 1 gives size 8.
			float size = ((float)maxFlakeSize - 2) * (0.75f * s + 0.25f) * pixelScale * flakeScale + 2; 
			// Equals (0.7s + 0.1) / (1000 * fall distance). Multiplied in the shader by the phase
			// rate of 112 px/s with no wind, it moves a flake about 11.2 px/s at s = 0 and 89.6
			// px/s at s = 1.
			float speed = 	1/(1000 * ((float)diagonal + size) / (s * 0.7f + 0.1f));
			float offset = (float)Math.random();
			float v0 = u + 1 / 16.0f;
			float v1 = 0;
			float v2 = 1;
			float x = (float)Math.random() * diagonal - diagonal / 2.0f;
			vertices[k++] = x;
			vertices[k++] = 0;
			vertices[k++] = u;
			vertices[k++] = v1;
			vertices[k++] = offset;
			vertices[k++] = speed;
			// Fall distance is one full cycle of the shader's fract(). The shader subtracts half
			// of it, so flakes travel from -D/2 to +D/2 and then wrap.
			vertices[k++] = (float)diagonal + size;
			
			vertices[k++] = x + size;
			vertices[k++] = 0;
			vertices[k++] = v0;
			vertices[k++] = v1;
			vertices[k++] = offset;
			vertices[k++] = speed;
			vertices[k++] = (float)diagonal + size;
			
			vertices[k++] = x;
			vertices[k++] = 0 + size;
			vertices[k++] = u;
			vertices[k++] = v2;
			vertices[k++] = offset;
			vertices[k++] = speed;
			vertices[k++] = (float)diagonal + size;
			
			vertices[k++] = x + size;
			vertices[k++] = 0 + size;
			vertices[k++] = v0;
			vertices[k++] = v2;
			vertices[k++] = offset;
			vertices[k++] = speed;
			vertices[k++] = (float)diagonal + size;
			
		}
		// Indices are unsigned shorts, so one index set covers at most 16384 flakes and is reused
		// for each batch of flakes when drawing.
		int indexCount = Math.min(count, 65536 / 4) * 6;
		short indices[] = new short[indexCount];
		short s = 0;
		int a = 0;
		// Corners are 0=(x,0), 1=(x+size,0), 2=(x,size) and 3=(x+size,size), split into triangles
		// (0,1,2) and (1,3,2). Values above 32767 turn negative as Java shorts but keep the bit
		// pattern GL reads as unsigned.
		for (int i = 0; i < indexCount / 6; i++) {
			indices[a + 0] = (short) (s + 0);
			indices[a + 1] = (short) (s + 0 + 1);
			indices[a + 2] = (short) (s + 0 + 2);
			indices[a + 3] = (short) (s + 0 + 1);
			indices[a + 4] = (short) (s + 0 + 3);
			indices[a + 5] = (short) (s + 0 + 2);
			a += 6;
			s += 4;
		}
		ShortBuffer ib = ByteBuffer.allocateDirect(indexCount * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		ib.put(indices);
		ib.position(0);
		FloatBuffer vb = ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		vb.put(vertices);
		vb.position(0);
		synchronized (bufferLock) {
			// A newer invalidation arrived during the build, so the result is dropped and the
			// buffers stay null for the next rebuild.
			if (generation != bufferGeneration) return;
			indexBuffer = ib;
			vertexBuffer = vb;
		}
	}

	@Override
	public void updateBounds() {
		createProgram();
		invalidateBuffers();
	}
	
	public float[] getColor2() {
		return color5;
	}

	@Override
	public void setMatrix(float[] matrix) {
		// Besides setting the matrix, this method performs the whole draw, and skips it while a
		// rebuild is pending.
		if (vertexBuffer == null || indexBuffer == null) return;
		if (!handleHit(texture, 1)) return;
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);
		GLES20.glEnable(GL_BLEND);
		GLES20.glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		
		// With wind 5 and pixelScale 1, the horizontal part is 200 and the vertical part 112,
		// giving speed sqrt(200² + 112²) ≈ 229.2 and rotation atan2(-200, 112) ≈ -1.06. The sheet
		// tilts and falls faster as the wind rises.
		float windStrengthRemapped = windStrength * 40;
		windStrengthRemapped *= pixelScale;
		float g = 112 * pixelScale;
		float speed = (float)Math.sqrt(windStrengthRemapped * windStrengthRemapped + g * g);
		setRotation((float)Math.atan2(-windStrengthRemapped, g));
		
		long currentTime = (long)((double) System.currentTimeMillis() / Debug.timeScale);
		// With time disabled the difference is zero, so elapsedTime and the phase freeze.
		if (!timeEnabled) currentTime = lastTime;
		int timeDiff = (int)(currentTime - lastTime);
		lastTime = currentTime;
		elapsedTime += timeDiff;
		// keep the phase continuous when the speed changes
		if (lastSpeed != speed) {
			// From speed 100 to 150 at elapsed 1000, the offset grows by 50000, so 1000*150 -
			// 50000 still equals the old phase of 1000*100.
			phaseOffset += elapsedTime * (speed - lastSpeed);
			lastSpeed = speed;
		}
		GLES20.glUniform1f(phaseLocation, elapsedTime * speed - phaseOffset);
		GLES20.glUniform4f(colorLocation, color5[0], color5[1], color5[2], color5[3]);
		
		GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        GLES20.glEnableVertexAttribArray(dataLocation);

        // Each flake holds 28 floats, namely 4 vertices of 7, and one index set covers batch
        // flakes.
        int flakes = vertexBuffer.capacity() / 28;
        int batch = indexBuffer.capacity() / 6;
        for (int b = 0; b < flakes; b += batch) {
            int base = b * 28;
            // The stride is 28 bytes, 7 floats per vertex. Moving the buffer position to each
            // batch's first vertex lets the same indices starting at 0 address every batch.
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 4 * (2 + 2 + 3), vertexBuffer.position(base)); 
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 4 * (2 + 2 + 3), vertexBuffer.position(base + 2)); 
            GLES20.glVertexAttribPointer(dataLocation, 3, GLES20.GL_FLOAT, false, 4 * (2 + 2 + 3), vertexBuffer.position(base + 4));
            
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, Math.min(flakes - b, batch) * 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer.position(0));
        }

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glDisableVertexAttribArray(dataLocation);
	}
	
	private final Runnable updateTask = new Runnable() {
		@Override
		public void run() {
			// Buffers are built only while the sheet is animated and visible; otherwise they stay
			// null and nothing is drawn.
			if (!animated || !isVisible()) return;
			createBuffers();
		}
	};
	
	public void setAnimated(boolean value) {
		if (animated == value) return;
		animated = value;
		// Turning animation off also nulls the buffers.
		invalidateBuffers();
	}
	
	public void setTimeEnabled(boolean value) {
		if (timeEnabled == value) return;
		timeEnabled = value;
	}
	
	@Override
	protected void onDispose() {
		// Animation is stopped before updateThread is cancelled and dropped, because setAnimated
		// still signals it.
		setAnimated(false);
		updateThread.cancel();
		updateThread.dispose();
		updateThread = null;
		super.onDispose();
	}

	public void setDensity(float value) {
		if (this.density == value) return;
		this.density = value;
		invalidateBuffers();
	}
	
	public void setWindStrength(float value) {
		if (windStrength == value) return;
		// Needs no rebuild because wind is read at every draw.
		windStrength = value;
	}
	
	public void setSize(int width, int height) {
		// For example, 300 by 400 gives diagonal 500. Flakes span the diagonal across and fall
		// along it.
		int newDiagonal = (int) Math.sqrt(width * width + height * height);
		if (diagonal == newDiagonal) return;
		diagonal = newDiagonal;
		invalidateBuffers();
	}
	
	public void setSnowType(String value) {
		if (ObjectUtil.areEqual(snowType, value)) return;
		snowType = value;
		invalidateBuffers();
	}

	@Override
	public void setVisible3(boolean value) {
		if (isVisible() == value) return;
		super.setVisible3(value);
		// Only becoming visible triggers a rebuild. Hiding keeps the existing buffers.
		if (value) invalidateBuffers();
	}

}
