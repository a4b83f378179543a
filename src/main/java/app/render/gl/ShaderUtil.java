/*
 * Compiles GLSL source as a shader of the given type and returns its handle. It returns 0 if
 * creation or compilation fails; on a compile failure it logs the info log and deletes the shader.
 */
package app.render.gl;

import android.opengl.GLES20;

import engine.core.Log2;

public class ShaderUtil {
	public static int compileShader ( String source, int type) {
		int shader = GLES20.glCreateShader(type);
		if (shader == 0) return shader;
		
		// Load the shader source
		GLES20.glShaderSource(shader, source);
		// Compile the shader
		GLES20.glCompileShader(shader);

		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);

		if (compiled[0] == 0) {
			Log2.error("Shader compile error." );
			Log2.error(GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			shader = 0;
		}
		return shader;
	}
}
