/*
 * Walks a stage's display tree each frame and draws it with OpenGL ES 2.0. Consecutive quads that
 * share blend mode, texture id, base texture and an intersecting clip rectangle are gathered into
 * a single glDrawElements call. draw clears the screen, traverses the tree through drawNode,
 * flushes the last batch and asks the context to reupload textures. drawNode sets up stencil masks
 * and dispatches by type. Shapes and sprites append four vertices to the shared array, while
 * transformed images and rendered textures flush first and draw on their own. flush uploads the
 * pending vertices, sets blending and scissor, builds the shader program on first use and resets
 * the batch.
 */
package app.render.gl;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.List;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Stage;

class SpriteBatch {
	/**
	 * Holds 2048 quads: 2048 quads × 4 vertices × 12 floats = 98304 floats, which is this size and
	 * is why drawShape and drawSprite flush at 2048.
	 */
	private final float[] vertices = new float[32 * 3 * 8 * 128]; // 12 floats per vertex: position x,y + texture u,v + light rgba + cover rgba, 4 vertices per quad
	/**
	 * 12288 shorts, six per quad for 2048 quads; the highest vertex index, 2047 × 4 + 3 = 8191,
	 * fits in a short.
	 */
	private final short[] indices = new short[1536 * 8]; // 6 stands for an index entry (2 triangles x 3 points)
	/**
	 * Direct buffers in native byte order so GL can read them; the vertex buffer is refilled from
	 * the array on each flush.
	 */
	private final FloatBuffer vertexBuffer;
	private final ShortBuffer indexBuffer;
	private SceneRenderer renderContext;
	private int positionAttrib;
	private int texCoordAttrib;
	private int lightAttrib;
	private int coverAttrib;
	private int matrixUniform;
	/**
	 * Number of quads waiting in the current batch.
	 */
	private int batchCount = 0;
	private int frameQuads = 0;
	private int lastFrameQuads = 0;
	private float[] projection;
	/**
	 * Base texture of the pending sprite quads; it stays null for a batch of shapes.
	 */
	private Texture batchTexture = null;
	/**
	 * Clip of the most recent quad; flush scissors the whole batch to it.
	 */
	private Rectangle clipRect = null;
	/**
	 * -1 means no blend mode has been seen yet. flush does not reset this field or batchTextureId,
	 * so the next quad is compared with the previous batch's values.
	 */
	private int batchBlendMode = -1;
	private int batchTextureId = -1;
	/**
	 * -1 until flush first builds the program; 0 after a failed link.
	 */
	private int program = -1;
	/**
	 * drawCalls counts during a frame, and draw moves it to lastDrawCalls at the start of the next
	 * frame.
	 */
	private int lastDrawCalls;
	private int drawCalls;

	public SpriteBatch (SceneRenderer renderContext) {
		this.renderContext = renderContext;
		ByteOrder order = ByteOrder.nativeOrder();
		vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(order).asFloatBuffer();
		// The index pattern never changes, so it is built once here.
		indexBuffer = createIndexBuffer();
	}
	
	/**
	 * The fragment colour is texel × light + cover: light multiplies the texture per channel, and
	 * cover is added on top. flush calls this on first use. On a link failure program becomes 0,
	 * so flush does not try again.
	 */
	private void setupProgram() {
		int vs = ShaderUtil.compileShader("attribute vec2 aVertexPosition;attribute vec2 aTextureCoord;attribute vec4 aLight;attribute vec4 aCover;attribute float aAlpha;uniform mat4 uMVMatrix;varying vec2 vTextureCoord;varying vec4 vLight;varying vec4 vCover;void main(void) {    gl_Position = uMVMatrix * vec4(aVertexPosition, 1.0, 1.0);    vTextureCoord = aTextureCoord;    vLight = aLight;    vCover = aCover;}",  GLES20.GL_VERTEX_SHADER);
		int fs = ShaderUtil.compileShader("precision mediump float;uniform sampler2D uSampler;varying vec2 vTextureCoord;varying vec4 vLight;varying vec4 vCover;void main(void) {    gl_FragColor = texture2D(uSampler, vTextureCoord) * vLight + vCover;}",  GLES20.GL_FRAGMENT_SHADER);
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vs);
		GLES20.glAttachShader(program, fs);
		GLES20.glLinkProgram(program);
		int[] linkStatus = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
		if (linkStatus[0] == 0) {
			GLES20.glDeleteProgram(program);
			program = 0;
		}
		GLES20.glUseProgram(program);
		positionAttrib = GLES20.glGetAttribLocation(program, "aVertexPosition");
		texCoordAttrib = GLES20.glGetAttribLocation(program, "aTextureCoord");
		lightAttrib = GLES20.glGetAttribLocation(program, "aLight");
		coverAttrib = GLES20.glGetAttribLocation(program, "aCover");
		matrixUniform = GLES20.glGetUniformLocation(program,"uMVMatrix");
	}
	private ShortBuffer createIndexBuffer () {
		ByteOrder order = ByteOrder.nativeOrder();
		// Quad i uses vertices v = 4i to 4i+3 as the triangles (v, v+1, v+2) and (v, v+2, v+3), so
		// quad 1 gives 4,5,6,4,6,7. This matches the corner order drawSprite writes: (0,0), (w,0),
		// (w,h), (0,h).
		for (int i = 0, v = 0; i < 2048; i++, v += 4) {
			indices[i * 6 + 0] = (short)(v + 0);
			indices[i * 6 + 1] = (short)(v + 1);
			indices[i * 6 + 2] = (short)(v + 2);
			indices[i * 6 + 3] = (short)(v + 0);
			indices[i * 6 + 4] = (short)(v + 2);
			indices[i * 6 + 5] = (short)(v + 3);
		}
		ShortBuffer indexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(order).asShortBuffer();
		indexBuffer.put(indices);
		// Rewinds so glDrawElements reads from the first index.
		indexBuffer.position(0);
		return indexBuffer;
	}
	/**
	 * Resets the buffer positions and drops the context reference; the buffers themselves stay
	 * allocated.
	 */
	public void release() {
		vertexBuffer.clear();
		indexBuffer.clear();
		this.renderContext = null;
	}
	
	public void flush () {
		if (batchCount == 0) return;
		
		// A sprite batch's texture must be accepted by the context. If addTexture returns false,
		// the pending quads are discarded without being drawn. Shape batches have no texture and
		// skip this step.
		if (batchTexture != null) {
			if (!renderContext.addTexture(batchTexture, batchTextureId)) {
				batchCount = 0;
				batchTexture = null;
				clipRect = null;
				return;
			}
		}

		drawCalls++;
		GLES20.glEnable(GLES20.GL_BLEND);
		// Blend mode 0 is normal alpha blending, and any other value is additive. While the
		// context is paused, as when RenderedTextureDisplay fills its texture, alpha is blended
		// separately so the destination alpha builds up.
		if (batchBlendMode == 0) {
			if (renderContext.isPaused()) {
				GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			} else {
				GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			}
		} else {
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		}
		
		if (clipRect != null && clipRect.getArea() > 0) {
			GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
			// Recovers the viewport height from the projection's y scale, which this code takes as
			// -2/height; with height 1080 this gives 1080. GL scissor counts y from the bottom, so
			// a clip at y = 100 with h = 200 becomes 1080 − 100 − 200 = 780.
			double viewportHeight = -2.0 / projection[5];
			int viewportYCorrection = (int)Math.round(viewportHeight);

			int x_2 = (int)clipRect.getX();
			int y_2 = (int)clipRect.getY();
			int w_2 = (int)clipRect.getWidth();
			int h_2 = (int)clipRect.getHeight();
			GLES20.glScissor(x_2, viewportYCorrection - (y_2) - (h_2), (w_2), (h_2));
		}

		if (program == -1) this.setupProgram();

		GLES20.glUseProgram(program);

        GLES20.glUniformMatrix4fv(matrixUniform, 1, false, projection, 0);

		GLES20.glEnableVertexAttribArray(positionAttrib);
		GLES20.glEnableVertexAttribArray(texCoordAttrib);
		GLES20.glEnableVertexAttribArray(lightAttrib);
		GLES20.glEnableVertexAttribArray(coverAttrib);

		vertexBuffer.position(0);
		// Copies only the pending quads, batchCount × 48 floats.
		vertexBuffer.put(vertices, 0, batchCount*12*4);

		// Uses a 48-byte stride. Position, u,v, light and cover start at float offsets 0, 2, 4 and
		// 8 in each vertex, selected through the buffer position.
		final int stride = (2 + 2 + 4 + 4)*4;
		GLES20.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, stride, vertexBuffer.position(0));
		GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, stride, vertexBuffer.position(2));
		GLES20.glVertexAttribPointer(lightAttrib, 4, GLES20.GL_FLOAT, false, stride, vertexBuffer.position(4));
		GLES20.glVertexAttribPointer(coverAttrib, 4, GLES20.GL_FLOAT, false, stride, vertexBuffer.position(8));

		// Draws six indices per quad from the fixed index buffer.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, batchCount * 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer);

		GLES20.glDisableVertexAttribArray(positionAttrib);
		GLES20.glDisableVertexAttribArray(texCoordAttrib);
		GLES20.glDisableVertexAttribArray(lightAttrib);
		GLES20.glDisableVertexAttribArray(coverAttrib);

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		if (clipRect != null && clipRect.getArea() > 0) {
			GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
		}
		
		batchCount = 0;
		batchTexture = null;
		clipRect = null;
	}
	
	public int getDrawCalls () {
		return lastDrawCalls;
	}
	public int getQuadCount () {
		return lastFrameQuads;
	}
	
	/**
	 * Clears to the stage background with alpha forced to 1, then draws the tree.
	 */
	public void draw (Stage stage, float[] pProjection) {
		frameQuads = 0;
		this.projection = pProjection;
		GLES20.glClearColor(stage.getBackgroundColor()[0], stage.getBackgroundColor()[1], stage.getBackgroundColor()[2], 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		
		lastDrawCalls = drawCalls;
		drawCalls = 0;
		List<DisplayObject> list = stage.getChildren();

		int children = list.size();
		for(int ch = 0; ch < children; ch++) {
			DisplayObject child = list.get(ch);
			drawNode(child);
		}
		// Draws whatever the traversal left pending.
		flush();

		renderContext.reuploadTextures();
		// Keeps the counts from the frame just finished for getQuadCount.
		lastFrameQuads = frameQuads;
		frameQuads = 0;
	}

	public void drawNode(DisplayObject child) {
		// A hidden node skips its whole subtree, including its mask.
		if (!child.isEffectivelyVisible()) return;
		DisplayObject mask = child.mask;
		boolean hasMask = mask != null && mask.isVisible();
		if (hasMask) {
			// Pending quads are drawn before the stencil changes so the mask does not affect them.
			// The mask is then drawn with colour writes off, setting the stencil to 1 over each
			// mask quad's full area, because the fragment shader never discards transparent
			// texels. After that, the node is drawn only where the stencil equals 1.
			flush();
			GLES20.glClear(GLES20.GL_STENCIL_BUFFER_BIT);
			GLES20.glEnable(GLES20.GL_STENCIL_TEST);
			GLES20.glStencilFunc(GLES20.GL_ALWAYS, 1, 1);
			GLES20.glStencilOp(GLES20.GL_REPLACE, GLES20.GL_REPLACE, GLES20.GL_REPLACE);

			GLES20.glColorMask(false, false, false, false);
			drawNode(child.mask);
			flush();
			GLES20.glColorMask(true, true, true, true);

			GLES20.glStencilFunc(GLES20.GL_EQUAL, 1, 1);
			GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
		}

		// Type checks run in this order, so a Ball never takes the sprite or image path.
		if (child instanceof Ball) drawShape((Ball)child);
		else if (child instanceof TextureDisplayObject) {
			drawSprite((TextureDisplayObject)child);
			// TextureDisplayObject is both a sprite and a container, so its children are drawn here. The second
			// branch below skips it so they are drawn only once.
			drawChildren((DisplayObjectContainer) child);
		} else if (child instanceof TransformedObject) drawImage((TransformedObject)child);

		// Content of a RenderedTextureDisplay is drawn offscreen by its own render, not as
		// ordinary children here.
		if (child instanceof RenderedTextureDisplay) drawRenderedTexture((RenderedTextureDisplay)child);
		else if (child instanceof  DisplayObjectContainer && !(child instanceof TextureDisplayObject)) drawChildren((DisplayObjectContainer) child);

		// Stencil state is not saved. A masked node nested inside another clears the stencil and
		// turns the test off when it finishes, so later siblings are no longer limited by the
		// outer mask.
		if (hasMask) {
			flush();
			GLES20.glDisable(GLES20.GL_STENCIL_TEST);
		}
	}

	private void drawChildren(DisplayObjectContainer child) {
		List<DisplayObject> list = child.getChildren();
		int n = list.size();
		for (int i = 0; i < n; i++) {
			DisplayObject c = list.get(i);
			// The mask child is skipped because it was drawn into the stencil, not the colour
			// buffer.
			if (c != child.mask) drawNode(c);
		}
	}

	/**
	 * Draws the item outside the batch, flushing first so drawing order is kept. It registers the
	 * item with the context the first time it is seen. It scissors to the context mask, or to the
	 * item's bounds, when that area is positive. applyTransform then receives the projection, and
	 * the whole step counts as one draw call.
	 */
	private void drawImage (TransformedObject item) {
		flush();

		if (!renderContext.isRegistered(item)) {
			renderContext.register(item);
		}

		Rectangle clipRect = renderContext.mask;
		if (clipRect == null) clipRect = item.getBounds();

		boolean haveClip = (clipRect.getArea() > 0);
		if (haveClip) {
			GLES20.glEnable(GLES20.GL_SCISSOR_TEST);

			double viewportHeight = -2.0 / projection[5];
			int viewportYCorrection = (int)Math.round(viewportHeight);

			int x_2 = (int) clipRect.getX();
			int y_2 = (int) clipRect.getY();
			int w_2 = (int) clipRect.getWidth();
			int h_2 = (int) clipRect.getHeight();
			GLES20.glScissor(x_2, viewportYCorrection - (y_2) - (h_2), (w_2), (h_2));
		}

		item.applyTransform(renderContext, projection);

		if (haveClip) {
			GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
		}
		drawCalls++;
	}

	/**
	 * Flushes so earlier quads land before the framebuffer switches, then renders the content into
	 * the display's texture rather than the current target.
	 */
	private void drawRenderedTexture(RenderedTextureDisplay child) {
		flush();
		renderContext.addTexture(child.getTarget(), 0);
		child.render(renderContext);
		drawCalls++;
	}
	
	/**
	 * Appends one untextured quad for a Ball. A new batch starts at 2048 pending quads, or when
	 * the blend mode, the texture id or the clip intersection differs from the batch.
	 */
	private void drawShape (Ball ball) {
		Rectangle clipRect = renderContext.mask;
		if (clipRect == null)
			clipRect = ball.getBounds();

		int textureId = ball.getTextureId();
		int blendMode = ball.getBlendMode();
		
		if (batchCount >= 2048) {
			flush();
		} else if (batchBlendMode == -1 || batchBlendMode == blendMode) {
			if (batchTextureId == textureId) {
				if (this.clipRect == null || this.clipRect.intersects(clipRect)) {
				} else {
					flush();
				}
			} else {
				flush();
			}
		} else {
			flush();
		}

		float[] shapeVertices = ball.getVertices();
		float[] light = ball.getColorOffset();

		float x1 = shapeVertices[0], y1 = shapeVertices[1];
		float x2 = shapeVertices[2], y2 = shapeVertices[3];
		float x3 = shapeVertices[4], y3 = shapeVertices[5];
		float x4 = shapeVertices[6], y4 = shapeVertices[7];
		
		float[] m = ball.getMatrix();
		float m00 = m[0], m01 = m[1], m02 = m[2];
		float m10 = m[3], m11 = m[4], m12 = m[5];
		
		// Prepends the context's 2×3 affine matrix, so combined = context × item. For example, a
		// context that only translates by (10, 0), applied to an identity item, gives m02 = 10 and
		// m12 = 0.
		if (renderContext.matrix != null) {
			float[] vm;
			vm = renderContext.matrix;
			float mm00 = vm[0] * m[0] + vm[1] * m[3];
			float mm01 = vm[0] * m[1] + vm[1] * m[4];
			float mm02 = vm[0] * m[2] + vm[1] * m[5] + vm[2];

			float mm10 = vm[3] * m[0] + vm[4] * m[3];
			float mm11 = vm[3] * m[1] + vm[4] * m[4];
			float mm12 = vm[3] * m[2] + vm[4] * m[5] + vm[5];

			m00 = mm00;
			m01 = mm01;
			m02 = mm02;
			m10 = mm10;
			m11 = mm11;
			m12 = mm12;
		}
		
		float A = ball.getWorldAlpha();
		
		float x, y;
		
		// first vertex x, y, u, v, r, g, b, a
		int vIndex = batchCount*12*4;
		x = m00*x1 + m01*y1 + m02;
		y = m10*x1 + m11*y1 + m12;
		vertices[vIndex] = x;
		vertices[vIndex+1] = y;
		// Slots 4 to 7 hold the light multiplier. Zeroing them makes the shader's texel × light
		// term vanish, so the colour is just the ball's colour offset in slots 8 to 11, with its
		// alpha scaled by world alpha. The u,v slots 2 and 3 are left as they were.
		vertices[vIndex+4] = 0;
		vertices[vIndex+5] = 0;
		vertices[vIndex+6] = 0;
		vertices[vIndex+7] = 0;
		vertices[vIndex+8] = light[0];
		vertices[vIndex+9] = light[1];
		vertices[vIndex+10] = light[2];
		vertices[vIndex+11] = light[3] * A;

		// second vertex
		vIndex += 12;
		x = m00*x2 + m01*y2 + m02;
		y = m10*x2 + m11*y2 + m12;
		vertices[vIndex] = x;
		vertices[vIndex+1] = y;
		vertices[vIndex+4] = 0;
		vertices[vIndex+5] = 0;
		vertices[vIndex+6] = 0;
		vertices[vIndex+7] = 0;
		vertices[vIndex+8] = light[4];
		vertices[vIndex+9] = light[5];
		vertices[vIndex+10] = light[6];
		vertices[vIndex+11] = light[7] * A;

		// third vertex
		vIndex += 12;
		x = m00*x3 + m01*y3 + m02;
		y = m10*x3 + m11*y3 + m12;
		vertices[vIndex] = x;
		vertices[vIndex+1] = y;
		vertices[vIndex+4] = 0;
		vertices[vIndex+5] = 0;
		vertices[vIndex+6] = 0;
		vertices[vIndex+7] = 0;
		vertices[vIndex+8] = light[8];
		vertices[vIndex+9] = light[9];
		vertices[vIndex+10] = light[10];
		vertices[vIndex+11] = light[11] * A;

		// fourth vertex
		vIndex += 12;
		x = m00*x4 + m01*y4 + m02;
		y = m10*x4 + m11*y4 + m12;
		vertices[vIndex] = x;
		vertices[vIndex+1] = y;
		vertices[vIndex+4] = 0;
		vertices[vIndex+5] = 0;
		vertices[vIndex+6] = 0;
		vertices[vIndex+7] = 0;
		vertices[vIndex+8] = light[12];
		vertices[vIndex+9] = light[13];
		vertices[vIndex+10] = light[14];
		vertices[vIndex+11] = light[15] * A;
		
		// Batch keys are recorded after the quad is written, so the next quad is compared with
		// this one.
		batchBlendMode = blendMode;
		this.clipRect = clipRect;
		batchTextureId = textureId;
		batchCount += 1;
		
		frameQuads++;
	}

	private void drawSprite (TextureDisplayObject sprite) {
		// Sprites without a texture or frame draw nothing and leave the batch untouched.
		if (sprite.getTexture() == null) return;
		Rectangle textureFrame = sprite.getTexture().getFrame();
		if (textureFrame == null) return;
		int textureId = sprite.resolveCachedFrame();

		Rectangle clipRect = renderContext.mask;
		if (clipRect == null)
			clipRect = sprite.getBounds();

		Texture texture = sprite.getTexture().getBaseTexture();

		// The sprite's frame index serves as the blend-mode key, which flush reads as normal for 0
		// and additive otherwise. Batch breaks work as for shapes, plus a change of base texture.
		int blendMode = sprite.getFrameIndex();
		if (batchCount >= 2048) {
			flush();
		} else if (batchTexture == null || batchTexture == texture) {
			if (batchBlendMode == -1 || batchBlendMode == blendMode) {
				if (batchTextureId == textureId) {
					if (this.clipRect == null || this.clipRect.intersects(clipRect)) {
					} else {
						flush();
					}
				} else {
					flush();
				}
			} else {
				flush();
			}
		} else {
			flush();
		}

		final float[] frameVertices = sprite.getFrameVertices();
		float x1;
		float x2;
		float x3 = 0;
		float x4 = 0;
		float y1;
		float y2;
		float y3 = 0;
		float y4 = 0;
		if (frameVertices != null) {
			x1 = frameVertices[0];
			y1 = frameVertices[1];
			x2 = frameVertices[2];
			y2 = frameVertices[3];
			x3 = frameVertices[4];
			y3 = frameVertices[5];
			x4 = frameVertices[6];
			y4 = frameVertices[7];
		} else {
			// Without frame vertices, the quad covers the frame size from the origin: a 64 × 32
			// frame gives (0,0), (64,0), (64,32), (0,32).
			x1 = 0;
			x2 = textureFrame.getWidth();
			y2 = 0;
			y1 = 0;
			x3 = x2;
			y3 = textureFrame.getHeight();
			x4 = 0;
			y4 = y3;
		}

		float[] m = sprite.getMatrix();
		float m00 = m[0], m01 = m[1], m02 = m[2];
		float m10 = m[3], m11 = m[4], m12 = m[5];
		
		if (renderContext.matrix != null) {
			float[] vm;
			vm = renderContext.matrix;
			float mm00 = vm[0] * m[0] + vm[1] * m[3];
			float mm01 = vm[0] * m[1] + vm[1] * m[4];
			float mm02 = vm[0] * m[2] + vm[1] * m[5] + vm[2];

			float mm10 = vm[3] * m[0] + vm[4] * m[3];
			float mm11 = vm[3] * m[1] + vm[4] * m[4];
			float mm12 = vm[3] * m[2] + vm[4] * m[5] + vm[5];

			m00 = mm00;
			m01 = mm01;
			m02 = mm02;
			m10 = mm10;
			m11 = mm11;
			m12 = mm12;
		}
		
		// Texture coordinates are the frame's edges divided by the texture size: a frame at x =
		// 128, 64 wide, in a 512-wide texture gives u = 0.25 and u2 = 0.375.
		float u = textureFrame.getX() / texture.getTextureWidth();
		float v = textureFrame.getY() / texture.getTextureHeight();
		float u2 = (textureFrame.getX() + textureFrame.getWidth()) / texture.getTextureWidth();
		float v2 = (textureFrame.getY() + textureFrame.getHeight()) / texture.getTextureHeight();
		
		float[] light = sprite.getColorMultiplier();

		float[] cover = sprite.getColorOffset();
		
		// World alpha scales only the multiplier's alpha; the cover offset is written unscaled.
		float A = sprite.getWorldAlpha();
		
		float x, y;
		
		// first vertex x, y, u, v, r, g, b, a
		int vIndex = batchCount*12*4;

		// Both checks record the sprite and its parent with the error reporter before throwing.
		// With the 2048-quad flush above, the largest offset reached is 2047 × 48 = 98256.
		if (batchCount > 50000) {
			rs.lib.mp.ErrorReporter.setValue("vIndex", (long) vIndex);
			rs.lib.mp.ErrorReporter.setValue("sprite.name", sprite.name);
			rs.lib.mp.ErrorReporter.setValue("sprite", sprite.toString());
			rs.lib.mp.ErrorReporter.setValue("parent.name", sprite.parent.name);
			rs.lib.mp.ErrorReporter.setValue("parent", sprite.parent.toString());
			throw new IllegalStateException("too many myQuadCounts=" + batchCount);
		}

		if (vIndex > 100000) {
			rs.lib.mp.ErrorReporter.setValue("vIndex", (long) vIndex);
			rs.lib.mp.ErrorReporter.setValue("sprite.name", sprite.name);
			rs.lib.mp.ErrorReporter.setValue("sprite", sprite.toString());
			rs.lib.mp.ErrorReporter.setValue("parent.name", sprite.parent.name);
			rs.lib.mp.ErrorReporter.setValue("parent", sprite.parent.toString());
			throw new IllegalStateException("The index is too big");
		}

		x = m00*x1 + m01*y1 + m02;
		y = m10*x1 + m11*y1 + m12;
		vertices[vIndex] = x;
		vertices[vIndex+1] = y;
		// The corners receive (u,v), (u2,v), (u2,v2) and (u,v2) in order, matching the frame
		// corners.
		vertices[vIndex+2] = u;
		vertices[vIndex+3] = v;
		vertices[vIndex+4] = light[0];
		vertices[vIndex+5] = light[1];
		vertices[vIndex+6] = light[2];
		vertices[vIndex+7] = light[3] * A;
		vertices[vIndex+8] = cover[0];
		vertices[vIndex+9] = cover[1];
		vertices[vIndex+10] = cover[2];
		vertices[vIndex+11] = cover[3];
		
		// second vertex
		vIndex += 12;
		x = m00*x2 + m01*y2 + m02;
		y = m10*x2 + m11*y2 + m12;
		vertices[vIndex] = x;
		vertices[vIndex+1] = y;
		vertices[vIndex+2] = u2;
		vertices[vIndex+3] = v;
		vertices[vIndex+4] = light[4];
		vertices[vIndex+5] = light[5];
		vertices[vIndex+6] = light[6];
		vertices[vIndex+7] = light[7] * A;
		vertices[vIndex+8] = cover[4];
		vertices[vIndex+9] = cover[5];
		vertices[vIndex+10] = cover[6];
		vertices[vIndex+11] = cover[7];

		// third vertex
		vIndex += 12;
		x = m00*x3 + m01*y3 + m02;
		y = m10*x3 + m11*y3 + m12;
		vertices[vIndex] = x;
		vertices[vIndex+1] = y;
		vertices[vIndex+2] = u2;
		vertices[vIndex+3] = v2;
		vertices[vIndex+4] = light[8];
		vertices[vIndex+5] = light[9];
		vertices[vIndex+6] = light[10];
		vertices[vIndex+7] = light[11] * A;
		vertices[vIndex+8] = cover[8];
		vertices[vIndex+9] = cover[9];
		vertices[vIndex+10] = cover[10];
		vertices[vIndex+11] = cover[11];

		// fourth vertex
		vIndex += 12;
		x = m00*x4 + m01*y4 + m02;
		y = m10*x4 + m11*y4 + m12;
		vertices[vIndex] = x;
		vertices[vIndex+1] = y;
		vertices[vIndex+2] = u;
		vertices[vIndex+3] = v2;
		vertices[vIndex+4] = light[12];
		vertices[vIndex+5] = light[13];
		vertices[vIndex+6] = light[14];
		vertices[vIndex+7] = light[15] * A;
		vertices[vIndex+8] = cover[12];
		vertices[vIndex+9] = cover[13];
		vertices[vIndex+10] = cover[14];
		vertices[vIndex+11] = cover[15];
		
		batchTexture = texture;
		batchBlendMode = blendMode;
		batchTextureId = textureId;
		this.clipRect = clipRect;
		batchCount += 1;
		
		frameQuads++;
	}
}
