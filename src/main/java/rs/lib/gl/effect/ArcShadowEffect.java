/*
 * Draws a ring segment as a triangle list. Across the band, colour is sampled from the texture's u
 * coordinate, and opacity fades out toward both ends of the arc. updateBounds must run before
 * drawing, because it creates the shader program, builds the vertex buffer and looks up the
 * attribute and uniform locations. The radius, thickness and angle setters rebuild the vertices
 * only when a value actually changes. setMatrix draws the same triangles twice, first as a
 * multiplicative pass and then as an additive pass.
 */
package rs.lib.gl.effect;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.render.gl.ShaderUtil;
import app.render.gl.Texture;
import app.render.gl.TransformedObject;

public class ArcShadowEffect extends TransformedObject {
	/**
	 * Supplies the gradient, which is sampled along u at v 0.
	 */
	private final Texture renderer;
	private float radius = 300;
	private float thickness = 150;
	/**
	 * The angles are in radians, so the default arc runs from -pi to 0, a half ring.
	 */
	private float startAngle = -(float)Math.PI;
	private float endAngle = 0;
	private int program;
	private int mvMatrixLocation;
	private int positionLocation;
	private int colorLocation;
	/**
	* x, y, texture u, opacity per vertex
	*/
	private float[] vertices;
	private FloatBuffer vertexBuffer;
	/**
	 * This is 10 degrees in radians, the span over which each end ramps from transparent to
	 * opaque; 0 disables the fade.
	 */
	private float fadeAngle = 10 * (float)Math.PI/180;
	
	public ArcShadowEffect(Texture renderer) {
		this.renderer = renderer;
	}

	/**
	 * The vertex shader passes zw, meaning u and opacity, through as vTex, and shifts xy by -0.3
	 * in x before applying the matrix.
	 */
	private void initProgram() {
		String vertexShaderSource =
				"attribute vec4 aVertexPosition;" +
				"varying vec2 vTex;" +
				"uniform mat4 uMVMatrix;" +
				"void main(void) {" +
				"    vTex = aVertexPosition.zw;" +
				"    gl_Position = uMVMatrix * vec4(aVertexPosition.xy-vec2(0.3,0), 1, 1);" +
				"}";
		
		// Opacity is the product of the vertex opacity, the texture alpha and the uColor alpha.
		// The output mixes the texture colour weighted by that opacity with uColor weighted by the
		// remainder, and always has alpha 1.
		String fragmentShaderSource =
				"precision mediump float;" +
				"varying vec2 vTex;" +
				"uniform sampler2D uTexture;" +
				"uniform vec4 uColor;" +
				"void main(void) {" +
					"vec4 Color = texture2D(uTexture, vec2( vTex.x, 0 ));" +
					"float Opacity = vTex.y * Color.a * uColor.a;" +
					"gl_FragColor = vec4( Color.rgb * Opacity + uColor.rgb * (1.0-Opacity), 1.0 );" +
				"}";

		int vertexShader = ShaderUtil.compileShader(vertexShaderSource, GLES20.GL_VERTEX_SHADER);
		int fragmentShader = ShaderUtil
				.compileShader(fragmentShaderSource, GLES20.GL_FRAGMENT_SHADER);

		program = GLES20.glCreateProgram();

		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);

		GLES20.glLinkProgram(program);
	}
	
	private void buildVertices() {
		// The step is pi/36, or 5 degrees; with the defaults the band runs from radius 225 to 375.
		float step = (float)Math.PI / 36;
		float innerR = radius - thickness * 0.5f;
		float outerR = radius + thickness * 0.5f;

		float angle = startAngle;
		
		// The count rounds up, so an arc of 12 degrees gives 2.4, which becomes 3 segments, with
		// the last one clamped to endAngle by the Math.min below. Equal angles give zero segments
		// and an empty buffer, while an endAngle below startAngle gives a negative n and the array
		// allocation throws.
		int n = (int)((endAngle - startAngle) / step);
		if (n != (endAngle - startAngle) / step)
			n++;
		
		// Each segment needs two triangles of three vertices, and each vertex has four floats.
		vertices = new float[n * 6 * 4];
		int ind = 0;
		
		for (int i=0; i<n; i++) {
			float nextAngle = Math.min(angle + step, endAngle);
			float cosAngle = (float)Math.cos(angle);
			float sinAngle = (float)Math.sin(angle);
			float nextCosAngle = (float)Math.cos(nextAngle);
			float nextSinAngle = (float)Math.sin(nextAngle);
			float transpStart = 1;
			float transpEnd = 1;
			
			if (fadeAngle != 0) {
				// Opacity rises linearly from 0 at each end; with 10 degrees of fade, a vertex 5
				// degrees from startAngle gets 0.5. Taking the minimum of both ramps means an arc
				// shorter than twice fadeAngle never reaches full opacity.
				transpStart = angle - startAngle > fadeAngle ? 1 : (angle-startAngle) / fadeAngle;
				transpStart = Math.min(transpStart, endAngle - angle > fadeAngle ? 1 : (endAngle-angle) / fadeAngle);
				transpEnd = nextAngle - startAngle > fadeAngle ? 1 : (nextAngle-startAngle) / fadeAngle;
				transpEnd = Math.min(transpEnd, endAngle - nextAngle > fadeAngle ? 1 : (endAngle - nextAngle) / fadeAngle);
			}
			
			// The first triangle is inner-start, outer-start, outer-next, and the second is
			// inner-start, outer-next, inner-next. u is 0 on the inner edge and 1 on the outer
			// edge.
			vertices[ind+0] = innerR * cosAngle;
			vertices[ind+1] = innerR * sinAngle;
			vertices[ind+2] = 0;
			vertices[ind+3] = transpStart;
			ind += 4;
			
			vertices[ind+0] = outerR * cosAngle;
			vertices[ind+1] = outerR * sinAngle;
			vertices[ind+2] = 1;
			vertices[ind+3] = transpStart;
			ind += 4;
			
			vertices[ind+0] = outerR * nextCosAngle;
			vertices[ind+1] = outerR * nextSinAngle;
			vertices[ind+2] = 1;
			vertices[ind+3] = transpEnd;
			ind += 4;
			
			vertices[ind+0] = innerR * cosAngle;
			vertices[ind+1] = innerR * sinAngle;
			vertices[ind+2] = 0;
			vertices[ind+3] = transpStart;
			ind += 4;
			
			vertices[ind+0] = outerR * nextCosAngle;
			vertices[ind+1] = outerR * nextSinAngle;
			vertices[ind+2] = 1;
			vertices[ind+3] = transpEnd;
			ind += 4;
			
			vertices[ind+0] = innerR * nextCosAngle;
			vertices[ind+1] = innerR * nextSinAngle;
			vertices[ind+2] = 0;
			vertices[ind+3] = transpEnd;
			ind += 4;
			
			angle = nextAngle;

		}

		ByteOrder bo = ByteOrder.nativeOrder();
		
		// The byte size is the float count times 4, and GL needs a direct buffer in native order.
		// Rewinding to position 0 lets the draw read from the start.
		vertexBuffer = ByteBuffer.allocateDirect(ind * 4).order(bo).asFloatBuffer();
		vertexBuffer.put(vertices);
		((Buffer) vertexBuffer).position(0);
	}
	
	/**
	 * The program must exist before its locations can be looked up, so this order is required.
	 */
	@Override
	public void updateBounds() {
		initProgram();
		
		buildVertices();
		
		mvMatrixLocation = GLES20.glGetUniformLocation(program, "uMVMatrix");
		positionLocation = GLES20.glGetAttribLocation(program, "aVertexPosition");
		colorLocation = GLES20.glGetUniformLocation(program, "uColor");
	}
	
	public void setAngles(float angleA, float angleB) {
		if (startAngle == angleA && endAngle == angleB)
			return;
		
		startAngle = angleA; 
		endAngle = angleB;
		
		buildVertices();
	}

	/** Binds the gradient texture to unit 0, where uTexture samples it. */
	private void prepareDraw() {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, renderer.getTextureId());
	}

	@Override
	public void setMatrix(float[] m) {
		if (!handleHit(renderer, 2))
			return;

		if (vertexBuffer == null)
			return;

		GLES20.glUseProgram(program);
	
		GLES20.glUniformMatrix4fv(mvMatrixLocation, 1, false, m, 0);

		GLES20.glEnable(GLES20.GL_BLEND);
		
		GLES20.glEnableVertexAttribArray(positionLocation);
        
		// The stride of 16 bytes covers four floats, which are read together as the single vec4
		// aVertexPosition.
		GLES20.glVertexAttribPointer(positionLocation, 4, GLES20.GL_FLOAT, false, 16,
		                ((Buffer) vertexBuffer).position(0));

		prepareDraw();

		// The first pass uses white at 0.4 of the world alpha with DST_COLOR, ZERO blending, so it
		// multiplies the framebuffer by the fragment colour.
		GLES20.glUniform4f(colorLocation, 1, 1, 1, getWorldAlpha() * 0.4f);
		GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ZERO);
		// Each vertex occupies four floats, so the vertex count is the buffer capacity divided by
		// 4.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexBuffer.capacity() / 4);

		// The second pass uses black at 0.5 of the world alpha with ONE, ONE blending, so it adds
		// only the opacity-weighted texture colour.
		GLES20.glUniform4f(colorLocation, 0, 0, 0, getWorldAlpha() * 0.5f);
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexBuffer.capacity() / 4);

		GLES20.glDisableVertexAttribArray(positionLocation);
	}
	
	/**
	 * Changing the radius rebuilds the vertices but not the program; an unchanged value returns
	 * early.
	 */
	public void setRadius(float value) {
		if (radius == value)
			return;
		
		radius = value;
		buildVertices();
	}

	public void setThickness(float value) {
		if (thickness == value)
			return;
		
		thickness = value;
		buildVertices();
	}
}
