/*
 * Draws a landscape photo as one textured quad with OpenGL ES 2.0, optionally fogged by distance
 * from a depth map and shifted by a parallax map. Setters record the extent, offset, focus and
 * quality. createProgram, run from updateBounds or setQuality, picks a fragment shader variant,
 * links it and allocates the vertex and index buffers. setMatrix then draws each frame: it binds
 * up to three texture units, refills the vertex data when the shared dirty flag is set, uploads
 * uniforms and draws two triangles. Until a program has been built, vertexBuffer is null and
 * setMatrix draws nothing.
 */
package yo.lib.gl.stage.landscape.photo;

import android.opengl.GLES20;
import android.text.TextUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import app.core.time.FogModel;
import app.core.time.YoStageModel;
import app.render.gl.ShaderUtil;
import app.render.gl.Texture;
import app.render.gl.TransformedObject;

import engine.core.Log2;

import rs.lib.mp.Debug;
import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.SignalHolder;

import yo.lib.gl.stage.landscape.DepthMap;

public class PhotoSprite extends TransformedObject {
    /**
     * Basic fragment shader: multiplies the colour texture by the per-vertex light and, where the
     * texture alpha kEdge is below 1, mixes the colour toward airColor. With PARALLAX defined, it
     * first shifts the lookup by (depth - focus) * offset, where depth is one minus the parallax
     * map's red channel. For example, focus 0.5, depth 0.8 and offset.x 0.02 move x by +0.006, and
     * a pixel exactly at the focus depth stays put. y is shifted in the opposite direction to x.
     */
    private static final String SHADER_PARALLAX_SIMPLE = TextUtils.join("\n", new String[]{
            "precision mediump float;"
            , "uniform sampler2D uSampler;"
            , "uniform sampler2D parallaxTexture;"
            , "varying vec2 vTextureCoord;"
            , "varying vec4 vLight;"
            , "uniform vec2 offset;"
            , "uniform float focus;"
            , "uniform vec3 airColor;"
            , "void main(void) {"
            , "#if defined(PARALLAX)"
            , "#ifdef GL_FRAGMENT_PRECISION_HIGH"
            , "    precision highp float;"
            , "#endif"
            , "#endif"
            , "vec2 disCords = vTextureCoord;"
            , "#if defined(PARALLAX)"
            , "    float depth = 1. - texture2D(parallaxTexture, vTextureCoord).r;"
            , "    disCords.x += (depth - focus) * offset.x;"
            , "    disCords.y -= (depth - focus) * offset.y;"
            , "#endif"
            , "    vec4 textureColor = texture2D(uSampler, disCords);"
            , "    vec4 color = textureColor * vLight;"
            , "    float kEdge = textureColor.w;"
            , "    color.rgb = color.rgb * kEdge + airColor.rgb * (1. - kEdge);"
            , "    gl_FragColor = color;"
            , "}"});

    /**
     * Fragment shader used when a depth map exists: an optional PARALLAX shift as in the basic
     * shader, then fog by distance. The depth red channel d maps linearly to nearMeters..farMeters
     * over 0..1 when horizonStartDepth is 0, or over 0..horizonStartDepth otherwise; beyond that
     * point a hyperbola rises toward horizonMeters. Uniforms arrive in kilometres and
     * PRECISION_ADJUSTMENT_K scales them back to metres. The fog weight is (1 - exp(-visibilityK *
     * metres)) times vertex alpha; visibilityK 0.001 at 1000 m gives about 0.63, and the lit
     * colour is mixed toward airColor by that weight.
     */
    private static final String SHADER_DEPTH_FOG = TextUtils.join("\n", new String[]{
            "precision mediump float;"
            , "uniform sampler2D texture;"
            , "uniform sampler2D depthTexture;"
            , "uniform sampler2D parallaxTexture;"
            , "uniform vec3 airColor;"
            , "varying vec2 vTextureCoord;"
            , "varying vec4 vLight;"
            , "uniform vec2 offset;"
            , "uniform float focus;"
            , "uniform float visibilityK;"
            , "uniform float nearMeters;"
            , "uniform float farMeters;"
            , "uniform float horizonStartDepth;"
            , "uniform float horizonMeters;"
            , "uniform float horizonGraphShiftX;"
            , "uniform float horizonK;"
            , "void main(void) {"
            , "#if defined(PARALLAX)"
            , "#ifdef GL_FRAGMENT_PRECISION_HIGH"
            , "    precision highp float;"
            , "#endif"
            , "#endif"
            , "    vec2 disCords = vTextureCoord;"
            , "precision mediump float;"
            , "#if defined(PARALLAX)"
            , "    float depth = 1. - texture2D(parallaxTexture, vTextureCoord).r;"
            , "    disCords.x += (depth - focus) * offset.x;"
            , "    disCords.y -= (depth - focus) * offset.y;"
            , "#endif"
            , "    float distanceDepth = texture2D(depthTexture, disCords).r;"
            , "    float distanceMeters;"
            , "    if (horizonStartDepth == 0.) {"
            , "         distanceMeters = (nearMeters + distanceDepth * (farMeters - nearMeters)) * PRECISION_ADJUSTMENT_K;"
            , "    }"
            , "    else if (distanceDepth <= horizonStartDepth) {"
            , "         distanceMeters = (nearMeters + distanceDepth / horizonStartDepth * (farMeters - nearMeters)) * PRECISION_ADJUSTMENT_K;"
            , "    }"
            , "    else {"
            , "        distanceMeters = (farMeters + horizonK  / ("
            , "           (1. - distanceDepth)"
            , "          + horizonK  / (horizonMeters - farMeters + horizonGraphShiftX) "
            , "            )"
            , "        - horizonGraphShiftX) * PRECISION_ADJUSTMENT_K;"
            , "    }"
            , "    float airAlpha = 0.;"
            , "    airAlpha = (1. - exp( -visibilityK * distanceMeters)) * vLight.a;"
            , "    vec4 result = texture2D(texture, disCords) * vLight; "
            , "    result.rgb = result.rgb * (1. - airAlpha) + airAlpha * airColor.rgb; "
            , "    gl_FragColor = result;"
            , "}"});

    /**
     * Marching parallax variant: instead of one shifted lookup it takes MAXSTEPS samples of
     * depthTexture along a vector built from offset, focus and UPSCALE, and averages the sample
     * positions whose depth is at or in front of the current ray depth (METHOD 1). QUALITY 2 to 5
     * select presets; any other value falls through to the defaults further down. With compression
     * 0.8 the ray runs from dmax 0.9 to dmin 0.1; QUALITY 4 has 16 steps, so dstep is 0.8/15,
     * about 0.053. Sampling stops once confidenceSum reaches CONFIDENCE_MAX. Distance and fog then
     * follow the depth shader, without the vertex alpha factor.
     */
    private static final String SHADER_PARALLAX_FOG = TextUtils.join("\n", new String[]{
            "precision mediump float;"
            , "uniform sampler2D texture;"
            , "uniform sampler2D depthTexture;"
            , "uniform sampler2D parallaxTexture;"
            , "uniform vec3 airColor;"
            , "varying vec2 vTextureCoord;"
            , "varying vec4 vLight;"
            , "uniform vec2 offset;"
            , "uniform float focus;"
            , "uniform float visibilityK;"
            , "uniform float nearMeters;"
            , "uniform float farMeters;"
            , "uniform float horizonStartDepth;"
            , "uniform float horizonMeters;"
            , "uniform float horizonGraphShiftX;"
            , "uniform float horizonK;"
            , "const float enlarge = 1.00;"
            , ""
            , "#ifndef QUALITY"
            , ""
            , "  #define QUALITY 4"
            , "#endif"
            , ""
            , "#if QUALITY == 2"
            , ""
            , "  #define METHOD 1"
            , "  #define CORRECT"
            , "//     #define COLORAVG"
            , "  #define MAXSTEPS 4.0"
            , "  #define UPSCALE 0.8"
            , "//   #define ANTIALIAS 2"
            , "  #define CONFIDENCE_MAX 2.5"
            , ""
            , "#elif QUALITY == 3"
            , ""
            , "  #define METHOD 1"
            , "  #define CORRECT"
            , "//     #define COLORAVG"
            , "  #define MAXSTEPS 6.0"
            , "  #define UPSCALE 1.0"
            , "  #define ANTIALIAS 2"
            , "  #define CONFIDENCE_MAX 2.5"
            , ""
            , "#elif QUALITY == 4"
            , ""
            , "  #define METHOD 1"
            , "  #define CORRECT"
            , "//     #define COLORAVG"
            , "  #define MAXSTEPS 16.0"
            , "  #define UPSCALE 1.5"
            , "  #define ANTIALIAS 2"
            , "  #define CONFIDENCE_MAX 2.5"
            , ""
            , "#elif QUALITY == 5"
            , ""
            , "  #define METHOD 1"
            , "  #define CORRECT"
            , "  #define COLORAVG"
            , "  #define MAXSTEPS 40.0"
            , "  #define UPSCALE 1.5"
            , "//     #define ANTIALIAS 2"
            , "  #define AA_TRIGGER 0.8"
            , "  #define AA_POWER 1.0"
            , "  #define AA_MAXITER 8.0"
            , "  #define CONFIDENCE_MAX 4.5"
            , ""
            , "#endif"
            , ""
            , ""
            , "#define BRANCHLOOP  "
            , "#define BRANCHSAMPLE "
            , "#define DEBUG 0"
            , "//#define DEBUGBREAK 4"
            , ""
            , "#ifndef METHOD"
            , "  #define METHOD 1"
            , "#endif"
            , "#ifndef MAXSTEPS"
            , "  #define MAXSTEPS 8.0"
            , "#endif"
            , "#ifndef UPSCALE"
            , "  #define UPSCALE 1.2"
            , "#endif"
            , "#ifndef PERSPECTIVE"
            , "  #define PERSPECTIVE 0.0"
            , "#endif"
            , "#ifndef UPSCALE"
            , "  #define UPSCALE 1.06"
            , "#endif"
            , "#ifndef CONFIDENCE_MAX"
            , "  #define CONFIDENCE_MAX 0.2"
            , "#endif"
            , "#ifndef COMPRESSION"
            , "  #define COMPRESSION 0.8"
            , "#endif"
            , ""
            , "const float perspective = PERSPECTIVE;"
            , "// float steps = clamp( ceil( max(abs(offset.x), abs(offset.y)) * maxSteps ), 1.0, maxSteps);"
            , ""
            , "const float compression = COMPRESSION;"
            , "const float dmin = (1.0 - compression) / 2.0;"
            , "const float dmax = (1.0 + compression) / 2.0;"
            , ""
            , "const float vectorCutoff = 0.0 + dmin - 0.0001;"
            , ""
            , ""
            , ""
            , "void main(void) {"
            , ""
            , "float steps = MAXSTEPS;"
            , "#ifdef COLORAVG"
            , "float maskPower = steps * 2.0;// 32.0;"
            , "#else "
            , "float maskPower = steps * 1.0;// 32.0;"
            , "#endif"
            , "float correctPower = 1.0;//max(1.0, steps / 8.0);"
            , ""
            , "vec2 scale2 = vec2(1, -1) * vec2(UPSCALE);"
            , "mat2 baseVector = mat2(vec2((0.5 - focus) * offset - offset/2.0) * scale2, "
            , "                       vec2((0.5 - focus) * offset + offset/2.0) * scale2);"
            , "  vec2 pos = (vTextureCoord - vec2(0.5)) / vec2(enlarge) + vec2(0.5);"
            , "  mat2 vector = baseVector;"
            , "  // perspective shift"
            , "  vector[1] += (vec2(2.0) * pos - vec2(1.0)) * vec2(perspective);"
            , "  "
            , "  float dstep = compression / (steps - 1.0);"
            , "  vec2 vstep = (vector[1] - vector[0]) / vec2((steps - 1.0)) ;"
            , "  "
            , "  vec2 posSum = vec2(0.0);"
            , "  #ifdef COLORAVG"
            , "    vec4 colSum = vec4(0.0);"
            , "  #endif"
            , ""
            , "  float confidenceSum = 0.0;"
            , "  float minConfidence = dstep / 2.0;"
            , "    "
            , "  #ifdef ANTIALIAS"
            , "    #ifndef AA_TRIGGER"
            , "      #define AA_TRIGGER 0.8"
            , "    #endif"
            , "    #if ANTIALIAS == 11 || ANTIALIAS == 12"
            , "      #ifndef AA_POWER"
            , "        #define AA_POWER 0.5"
            , "      #endif"
            , "      #ifndef AA_MAXITER"
            , "        #define AA_MAXITER 16.0"
            , "      #endif"
            , "      float loopStep = 1.0;"
            , "    #endif"
            , "    "
            , "    #define LOOP_INDEX j"
            , "    float j = 0.0;"
            , "  #endif"
            , ""
            , "  #ifndef LOOP_INDEX"
            , "    #define LOOP_INDEX i"
            , "  #endif"
            , ""
            , ""
            , "  for(float i = 0.0; i < MAXSTEPS; ++i) {"
            , "    vec2 vpos = pos + vector[1] - LOOP_INDEX * vstep;"
            , "    float dpos = 0.5 + compression / 2.0 - LOOP_INDEX * dstep;"
            , "    #ifdef BRANCHLOOP"
            , "    if (dpos >= vectorCutoff && confidenceSum < CONFIDENCE_MAX) {"
            , "    #endif"
            , "      float depth = 1.0 - texture2D(depthTexture, vpos).r;"
            , "      depth = clamp(depth, dmin + 0.001, dmax); // add 0.001 for htc one+meth 1"
            , "      float confidence;"
            , ""
            , "      #if METHOD == 1"
            , "        confidence = step(dpos, depth);"
            , ""
            , "      #elif METHOD == 3"
            , "        confidence = 1.0 - abs(dpos - depth);"
            , "        if (confidence < 1.0 - minConfidence * 2.0) confidence = 0.0;"
            , ""
            , "      #elif METHOD == 5"
            , "        confidence = 1.0 - abs(dpos - depth);"
            , "        confidence = pow(confidence, maskPower);"
            , ""
            , "      #endif"
            , ""
            , "      #ifndef BRANCHLOOP"
            , "       confidence *= step(vectorCutoff, dpos);"
            , "       confidence *= step(confidenceSum, CONFIDENCE_MAX);"
            , "      #endif"
            , ""
            , "      #ifdef ANTIALIAS"
            , "        #if ANTIALIAS == 1 // go back halfstep, go forward fullstep - branched"
            , ""
            , "          if (confidence > AA_TRIGGER && i == j) {"
            , "            j -= 0.5;"
            , "          } else {"
            , "            j += 1.0;"
            , "          }"
            , "          // confidence *= CONFIDENCE_MAX / 3.0;"
            , ""
            , "        #elif ANTIALIAS == 2 // go back halfstep, go forward fullstep - mult"
            , "          j += 1.0 + step(AA_TRIGGER, confidence) "
            , "               * step(i, j) * -1.5; "
            , "          // confidence *= CONFIDENCE_MAX / 3.0;"
            , ""
            , "        #elif ANTIALIAS == 11"
            , "          if (confidence >= AA_TRIGGER && i == j && steps - i > 1.0) {"
            , "            loopStep = AA_POWER * 2.0 / min(AA_MAXITER, steps - i - 1.0);"
            , "            j -= AA_POWER + loopStep;"
            , "          }"
            , "          confidence *= loopStep;"
            , "          j += loopStep;"
            , "        #elif ANTIALIAS == 12"
            , "          float _if_aa = step(AA_TRIGGER, confidence)"
            , "                       * step(i, j)"
            , "                       * step(1.5, steps - i);"
            , "          loopStep = _if_aa * (AA_POWER * 2.0 / min(AA_MAXITER, max(0.1, steps - i - 1.0)) - 1.0) + 1.0;"
            , "          confidence *= loopStep;"
            , "          j += _if_aa * -(AA_POWER + loopStep) + loopStep;"
            , "        #endif"
            , "      #endif"
            , ""
            , ""
            , "      #ifdef BRANCHSAMPLE"
            , "      if (confidence > 0.0) {"
            , "      #endif"
            , ""
            , "        #ifdef CORRECT"
            , "          #define CORRECTION_MATH +( ( vec2((depth - dpos) / (dstep * correctPower)) * vstep ))"
            , "        #else"
            , "          #define CORRECTION_MATH"
            , "        #endif"
            , "          "
            , "        #ifdef COLORAVG    "
            , "          colSum += texture2D(texture, vpos CORRECTION_MATH) * confidence;"
            , "        #else"
            , "          posSum += (vpos CORRECTION_MATH) * confidence;    "
            , "        #endif"
            , "          confidenceSum += confidence;"
            , "          "
            , "      #ifdef BRANCHSAMPLE"
            , "      }"
            , "      #endif"
            , ""
            , "        "
            , "      #if DEBUG > 2"
            , "        gl_FragColor = vec4(vector[0] / 2.0 + 1.0, vector[1].xy / 2.0 + 1.0);"
            , "      #elif DEBUG > 1"
            , "        gl_FragColor = vec4(confidenceSum, depth, dpos, 0);"
            , "      #elif DEBUG > 0"
            , "        gl_FragColor = vec4(confidence, depth, dpos, 0);"
            , "      #endif"
            , "      #ifdef DEBUGBREAK "
            , "      if (i == float(DEBUGBREAK)) {"
            , "          dstep = 1.0;"
            , "      }     "
            , "      #endif"
            , ""
            , "    #ifdef BRANCHLOOP"
            , "    }"
            , "    #endif"
            , "  };"
            , ""
            , "    vec2 disCords = posSum / confidenceSum;"
            , "    float distanceDepth = texture2D(depthTexture, disCords).r;"
            , "    float distanceMeters;"
            , "    if (horizonStartDepth == 0.) {"
            , "         distanceMeters = (nearMeters + distanceDepth * (farMeters - nearMeters)) * PRECISION_ADJUSTMENT_K;"
            , "    }"
            , "    else if (distanceDepth <= horizonStartDepth) {"
            , "         distanceMeters = (nearMeters + distanceDepth / horizonStartDepth * (farMeters - nearMeters)) * PRECISION_ADJUSTMENT_K;"
            , "    }"
            , "    else {"
            , "        distanceMeters = (farMeters + horizonK  / ("
            , "           (1. - distanceDepth)"
            , "          + horizonK  / (horizonMeters - farMeters + horizonGraphShiftX) "
            , "            )"
            , "        - horizonGraphShiftX) * PRECISION_ADJUSTMENT_K;"
            , "    }"
            , "    float airAlpha = 0.;"
            , "#define BRANCHLOOP  "
            , "#ifdef BRANCHLOOP"
            , "    airAlpha = (1. - exp( -visibilityK * distanceMeters));"
            , "#endif"
            , "    vec4 result = texture2D(texture, disCords) * vLight; "
            , "    result.rgb = result.rgb * (1. - airAlpha) + airAlpha * airColor.rgb; "
            , "    gl_FragColor = result;"
            , "}"});

    /**
     * The photo; its pixel width and height size the quad, scale the texture coordinates and
     * convert offset into texture units.
     */
    private final Texture colorTexture;
    /**
     * Optional; when present, a fog shader is chosen and this texture is bound to unit 1.
     */
    private final Texture depthMap;
    /**
     * Optional; parallax turns on only when this is present and the extent is nonzero. It is bound
     * to unit 2.
     */
    private final Texture parallaxMap;

    /**
     * Uniform locations are set by createProgram; setMatrix reads the six distance locations again
     * before each upload.
     */
    private int nearMetersLocation;
    private int farMetersLocation;
    private int horizonStartDepthLocation;
    private int horizonMetersLocation;
    private int horizonKLocation;
    private int horizonGraphShiftXLocation;
    private FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;
    private int matrixLocation;
    private int vertexPositionLocation;
    private int textureCoordLocation;
    private int lightLocation;
    private int textureLocation;
    private int depthTextureLocation;
    private int parallaxTextureLocation;
    private int visibilityKLocation;
    private int airColorLocation;
    private int offsetLocation;
    private int focusLocation;
    /**
     * Subscribed to context.changeEvents while on stage, so any model change, fog included, makes
     * the next draw re-read density and colour.
     */
    private EventListener dirtyListener = (EventListener<Event>) (Event event) -> markDirty();
    /**
     * Fog coefficient captured in updateBuffers, never below FogModel.defaultDensity.
     */
    private float visibilityK = 0;
    /**
     * RGB fog colour, filled from the fog model in updateBuffers and sent as airColor on each
     * draw.
     */
    private float[] airColor = new float[3];
    /**
     * Parallax shift in photo pixels; setMatrix divides it by the texture size to get texture
     * coordinates.
     */
    private Point offset = new Point();
    /**
     * Margin in pixels by which the quad and its texture coordinates reach past the photo; a
     * nonzero value also turns parallax on when a map exists.
     */
    private Point extent = new Point();
    /**
     * Depth the parallax pivots around: pixels whose depth equals it are not shifted.
     */
    private float focus = 0;
    /**
     * -1 means unset; setQuality also turns 0 into -1, and both -1 and 1 select the single-lookup
     * parallax path.
     */
    private int quality = -1;

    // Per vertex: x, y, u, v, r, g, b, a
    private final float[] vertexData = new float[4 * (2 + 2 + 4)];
    /**
     * Six indices forming the quad's two triangles, written in updateBuffers.
     */
    private final short[] indexData = new short[6];
    /**
     * 0 means no program has been created yet, so createProgram has nothing to delete.
     */
    private int program = 0;
    private int fragmentShader = 0;
    /**
     * Changed only by setExtent; read when the shader is built and on each draw to decide whether
     * unit 2 and the parallax uniforms are used.
     */
    private boolean parallaxEnabled = false;

    /**
     * Source of fog density, fog colour and the change events that mark this sprite dirty.
     */
    private final YoStageModel context;
    /**
     * Calibration of the depth map: near and far distances, where the horizon segment starts, the
     * horizon distance and its curve shift.
     */
    private final DepthMap photoParams;

    /**
     * Only stores references; no GL work happens here, and the program is first built by
     * updateBounds or setQuality.
     */
    public PhotoSprite(SignalHolder stage, YoStageModel context, DepthMap photoParams, Texture texture, Texture depthMap, Texture parallaxMap) {
        super();
        this.context = context;
        this.photoParams = photoParams;
        this.colorTexture = texture;
        this.depthMap = depthMap;
        this.parallaxMap = parallaxMap;
    }

    /**
     * Picks one of five sources. Without a depth map it uses the basic shader, with or without
     * PARALLAX. With a depth map and no parallax it uses the depth-fog shader. With parallax it
     * uses the marching shader when quality is set and not 1, and otherwise the depth-fog shader
     * with PARALLAX. Each depth-map variant also gets the metre scaling define.
     */
    private int buildFragmentShader() {
        String source = SHADER_PARALLAX_SIMPLE;
        if (depthMap != null) {
            source = SHADER_DEPTH_FOG;
            if (parallaxEnabled) {
                // Quality -1 (unset or 0) and 1 keep the cheaper one-lookup displacement; values
                // such as 4 give "#define QUALITY 4" ahead of the marching source.
                if (quality != -1 && quality != 1) {
                    source = "#define QUALITY " + quality + "\n" + SHADER_PARALLAX_FOG;
                }
                else {
                    source = "#define PARALLAX\n" + SHADER_DEPTH_FOG;
                }
            }
            // distances are passed to the shader in kilometers and scaled back there
            source = "#define PRECISION_ADJUSTMENT_K 1000.0\n" + source;
        }
        else if (parallaxEnabled) {
            source = "#define PARALLAX\n" + SHADER_PARALLAX_SIMPLE;
        }
        // Returns the shader handle from ShaderUtil; createProgram keeps it in fragmentShader so
        // the next rebuild can detach it.
        int result = ShaderUtil.compileShader(source, GLES20.GL_FRAGMENT_SHADER);
        return result;
    }

    /**
     * Rebuilds everything that depends on the shader choice, so it must run again after
     * parallaxEnabled, quality or the depth map presence changes. It also reallocates the buffers
     * and marks the sprite dirty so they are refilled before the next draw.
     */
    private void createProgram() {
        markDirty();
        // Releases the previous program before making a new one, so repeated updateBounds calls
        // replace it instead of adding to it.
        if (program != 0) {
            if (fragmentShader != 0) {
                GLES20.glDetachShader(program, fragmentShader);
            }
            GLES20.glDeleteProgram(program);
        }
        program = GLES20.glCreateProgram();
        // Passes each 2D position through uMVMatrix with z and w set to 1; texture coordinates and
        // the RGBA light value go to the fragment stage unchanged.
        String vertexShaderCode = "attribute vec2 aVertexPosition;" +
                "attribute vec2 aTextureCoord;" +
                "attribute vec4 aLight;" +
                "uniform mat4 uMVMatrix;" +
                "varying vec2 vTextureCoord;" +
                "varying vec4 vLight;" +
                "void main(void) {" +
                "    gl_Position = uMVMatrix * vec4(aVertexPosition, 1.0, 1.0);" +
                "    vTextureCoord = aTextureCoord;" +
                "    vLight = aLight;" +
                "}";
        int vertexShader = ShaderUtil.compileShader(vertexShaderCode, GLES20.GL_VERTEX_SHADER);
        GLES20.glAttachShader(program, vertexShader);
        fragmentShader = buildFragmentShader();
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        matrixLocation = GLES20.glGetUniformLocation(program, "uMVMatrix");
        if (Debug.enabled) Log2.debug("PhotoSprite, myMatrixUniform");

        vertexPositionLocation = GLES20.glGetAttribLocation(program, "aVertexPosition");
        textureCoordLocation = GLES20.glGetAttribLocation(program, "aTextureCoord");
        lightLocation = GLES20.glGetAttribLocation(program, "aLight");

        offsetLocation = GLES20.glGetUniformLocation(program, "offset");
        focusLocation = GLES20.glGetUniformLocation(program, "focus");
        textureLocation = GLES20.glGetUniformLocation(program, "texture");
        airColorLocation = GLES20.glGetUniformLocation(program, "airColor");

        // These uniforms exist only in the fog shaders, so they are looked up only when a depth
        // map is present.
        if (depthMap != null) {
            nearMetersLocation = GLES20.glGetUniformLocation(program, "nearMeters");
            farMetersLocation = GLES20.glGetUniformLocation(program, "farMeters");
            horizonStartDepthLocation = GLES20.glGetUniformLocation(program, "horizonStartDepth");
            horizonMetersLocation = GLES20.glGetUniformLocation(program, "horizonMeters");
            horizonKLocation = GLES20.glGetUniformLocation(program, "horizonK");
            horizonGraphShiftXLocation = GLES20.glGetUniformLocation(program, "horizonGraphShiftX");

            visibilityKLocation = GLES20.glGetUniformLocation(program, "visibilityK");
            depthTextureLocation = GLES20.glGetUniformLocation(program, "depthTexture");
        }
        // parallaxTexture is declared in the shaders but only sampled when parallax is on.
        if (parallaxEnabled) {
            parallaxTextureLocation = GLES20.glGetUniformLocation(program, "parallaxTexture");
        }
        // Direct buffers in native byte order, because GL reads them from native memory: 6 shorts
        // (12 bytes) of indices and 32 floats (128 bytes) of vertex data.
        ByteOrder order = ByteOrder.nativeOrder();
        indexBuffer = ByteBuffer.allocateDirect(indexData.length * Short.SIZE / 8).order(order).asShortBuffer();
        vertexBuffer = ByteBuffer.allocateDirect(vertexData.length * Float.SIZE / 8).order(order).asFloatBuffer();
    }

    /**
     * Only raises the flag; the work happens in updateBuffers on the next draw that finds it set.
     */
    private void markDirty() {
        this.dirty = true;
    }

    /**
     * Starts true so the first draw after buffers exist fills them.
     */
    private boolean dirty = true;
    private void updateBuffers() {
        this.dirty = false;
        // Before createProgram there are no buffers; setMatrix already returns early in that
        // state, so this guard only matters for other callers.
        if (indexBuffer == null) return;
        float alpha = this.getWorldAlpha();
        // Corners go top-left, top-right, bottom-right, bottom-left, and k advances by the 8
        // floats each vertex takes.
        for (int i = 0, k = 0; i < 4; k += 8, i++) {
            float x, y;
            float u, v;
            // u is always x divided by the texture width. With width 1000 and extent.x 10, the
            // left edge is x -10, u -0.01 and the right edge is x 1020, u 1.02.
            if (i == 0 || i == 3) {
                x = -extent.getX();
                u = -extent.getX() / colorTexture.getTextureWidth();
            } else {
                x = colorTexture.getTextureWidth() + extent.getX() * 2;
                u = 1f + extent.getX() * 2 / colorTexture.getTextureWidth();
            }
            if (i == 0 || i == 1) {
                y = -extent.getY();
                v = -extent.getY() / colorTexture.getTextureHeight();
            } else {
                y = colorTexture.getTextureHeight() + extent.getY() * 2;
                v = 1f + extent.getY() * 2 / colorTexture.getTextureHeight();
            }
            vertexData[k + 0] = x;
            vertexData[k + 1] = y;
            vertexData[k + 2] = u;
            vertexData[k + 3] = v;
            // World alpha is folded into the vertex alpha here, which is why alpha changes must
            // mark the sprite dirty. If no combined colours exist, the colour slots keep their
            // previous values, which are zeros on the first fill.
            float[] col = getCombinedColors();
            if (col != null) {
                vertexData[k + 4] = col[0];
                vertexData[k + 5] = col[1];
                vertexData[k + 6] = col[2];
                vertexData[k + 7] = col[3] * alpha;
            }
        }
        // Triangles 0-1-2 and 0-2-3 share the diagonal from top-left to bottom-right and together
        // cover the quad.
        indexData[0] = 0;
        indexData[1] = 1;
        indexData[2] = 2;

        indexData[3] = 0;
        indexData[4] = 2;
        indexData[5] = 3;

        indexBuffer.position(0);
        indexBuffer.put(indexData);

        vertexBuffer.position(0);
        vertexBuffer.put(vertexData);

        // The fog density is floored at the default so the fog term never drops below that
        // baseline.
        this.visibilityK = Math.max(FogModel.defaultDensity, this.context.fog.getDensity());
        VectorUtils.colorToRgb(airColor, this.context.fog.fogColor);
    }

    @Override
    public void invalidateAlpha() {
        super.invalidateAlpha();
        this.dirty = true;
    }

    @Override
    public void onColorChanged() {
        this.markDirty();
        if (this.parent == null) return;
        this.setCombinedColors(parent.getCombinedColors());
    }

    @Override
    public void updateBounds() {
        createProgram();
    }

    public void setOffset(float x, float y) {
        // No dirty mark is needed because the offset is uploaded as a uniform on each draw rather
        // than stored in the vertex data.
        if (offset.getX() == x && offset.getY() == y) return;
        offset.setX(x);
        offset.setY(y);
    }

    public void setExtent(float x, float y) {
        if (extent.getX() == x && extent.getY() == y) return;
        extent.setX(x);
        extent.setY(y);
        // Parallax needs both a map and a nonzero margin. The new flag reaches the shader only
        // when createProgram next runs (from updateBounds or setQuality); until then only the
        // draw-time uniform and texture choices follow it.
        boolean newParallaxEnabled = parallaxMap != null && (x != 0 || y != 0);
        if (parallaxEnabled != newParallaxEnabled) {
            parallaxEnabled = newParallaxEnabled;
        }
        // Extent moves the quad corners and texture coordinates, so the vertex data must be
        // rebuilt.
        markDirty();
    }

    @Override
    public void setMatrix(float[] matrix) {
        // Performs the actual draw with the given matrix; it returns quietly while hidden or
        // before the first createProgram.
        if (!this.isVisible()) return;
        if (vertexBuffer == null) return;

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        int textureId = parallaxEnabled ? 2 : 1;
        // handleHit must succeed for each required texture; a failure logs and abandons the whole
        // draw before any uniform is set.
        if (!handleHit(colorTexture, textureId)) {
            Log2.error("PhotoSprite, texture bind error");
            return;
        }

        if (colorTexture.getTextureId() == -1) {
            Log2.error("glTextureName is -1");
            return;
        }

        // Units match the sampler indices set below: 0 for the colour texture, 1 for depth, 2 for
        // parallax.
        if (depthMap != null) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            if (!handleHit(depthMap, 1)) {
                Log2.error("PhotoSprite, depth texture bind error");
                return;
            }
        }

        if (parallaxEnabled) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            if (!handleHit(parallaxMap, 1)) {
                Log2.error("PhotoSprite, parallax texture bind error");
                return;
            }
        }

        // Returns to unit 0 so later texture binds outside this sprite start from the usual unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        if (dirty) updateBuffers();

        GLES20.glUseProgram(program);

        if (depthMap != null) {
            // Distance locations are re-read from the current program here, so they always match
            // the program in use even after a rebuild.
            nearMetersLocation = GLES20.glGetUniformLocation(program, "nearMeters");
            farMetersLocation = GLES20.glGetUniformLocation(program, "farMeters");
            horizonStartDepthLocation = GLES20.glGetUniformLocation(program, "horizonStartDepth");
            horizonMetersLocation = GLES20.glGetUniformLocation(program, "horizonMeters");
            horizonKLocation = GLES20.glGetUniformLocation(program, "horizonK");
            horizonGraphShiftXLocation = GLES20.glGetUniformLocation(program, "horizonGraphShiftX");

            // Metres are sent as kilometres to stay within mediump float range; the shader
            // multiplies by PRECISION_ADJUSTMENT_K (1000) to get metres back.
            GLES20.glUniform1f(nearMetersLocation, photoParams.getNearMeters() / 1000.0f);
            GLES20.glUniform1f(farMetersLocation, photoParams.getFarMeters() / 1000.0f);
            // With f = 1 - horizonStartDepth, this k also makes the horizon branch return exactly
            // farMeters at horizonStartDepth, joining the linear branch. For example, with far
            // 1000, horizon 5000, shift 1000 and start 0.5: f = 0.5, k = 0.5 / (1/1000 - 1/5000) =
            // 625, and at d = 0.5 the shader gives 1000 + 625 / (0.5 + 0.125) - 1000 = 1000.
            float f = 1f - photoParams.getHorizonStartDepth();
            GLES20.glUniform1f(horizonStartDepthLocation, photoParams.getHorizonStartDepth());
            float x = photoParams.getHorizonMeters();
            float shift = photoParams.getHorizonGraphShiftX();
            GLES20.glUniform1f(horizonMetersLocation, x / 1000.0f);
            // chosen so that the horizon curve reaches horizonMeters at depth 1
            float k = f / (1 / shift - 1 / (x - photoParams.getFarMeters() + shift));
            GLES20.glUniform1f(horizonKLocation, k / 1000.0f);
            GLES20.glUniform1f(horizonGraphShiftXLocation, shift / 1000.0f);

            GLES20.glUniform1f(visibilityKLocation, visibilityK);
        }

        // Tells each sampler which unit to read: colour from 0, depth from 1, parallax from 2.
        GLES20.glUniform1i(textureLocation, 0);
        if (depthMap != null) {
            GLES20.glUniform1i(depthTextureLocation, 1);
        }

        if (parallaxEnabled) {
            GLES20.glUniform1i(parallaxTextureLocation, 2);
            // Pixel offsets become fractions of the texture; 20 px on a 1000 px wide photo is
            // 0.02. Focus is only uploaded with parallax, since only the parallax paths read it.
            GLES20.glUniform2f(offsetLocation, offset.getX() / colorTexture.getTextureWidth(), offset.getY() / colorTexture.getTextureHeight());
            GLES20.glUniform1f(focusLocation, focus);
        }

        GLES20.glUniform3f(airColorLocation, airColor[0], airColor[1], airColor[2]);

        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);

        // Standard alpha blending, so the vertex alpha (world alpha times colour alpha) fades the
        // sprite over what lies behind it.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glEnableVertexAttribArray(vertexPositionLocation);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);
        GLES20.glEnableVertexAttribArray(lightLocation);

        // Each vertex is 8 floats (32 bytes). Positions 0, 2 and 4 in floats select the byte
        // offsets 0, 8 and 16 for position, texture coordinate and light.
        GLES20.glVertexAttribPointer(vertexPositionLocation, 2, GLES20.GL_FLOAT, false, 4 * (2 + 2 + 4), ((Buffer) vertexBuffer).position(0));
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 4 * (2 + 2 + 4), ((Buffer) vertexBuffer).position(2));
        GLES20.glVertexAttribPointer(lightLocation, 4, GLES20.GL_FLOAT, false, 4 * (2 + 2 + 4), ((Buffer) vertexBuffer).position(4));

        ((Buffer) indexBuffer).position(0);

        // Draws all 6 indices as two triangles.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);

        // Disables the arrays again so the next program drawn does not inherit these attribute
        // settings.
        GLES20.glDisableVertexAttribArray(vertexPositionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        GLES20.glDisableVertexAttribArray(lightLocation);
    }

    @Override
    protected void onDispose() {
        super.onDispose();
    }

    @Override
    protected void onStageAdded() {
        // Marks dirty and subscribes, so fog values read while detached are refreshed once the
        // sprite is back on stage.
        this.markDirty();
        this.context.changeEvents.add(this.dirtyListener);
        super.onStageAdded();
    }

    @Override
    protected void onStageRemoved() {
        // Unsubscribes from the model while off stage.
        this.context.changeEvents.remove(this.dirtyListener);
        super.onStageRemoved();
    }

    @Override
    public boolean hitTest(float x, float y) {
        // Besides the inherited test, any point strictly inside the photo rectangle counts as a
        // hit; edges and the extent margin do not.
        if (super.hitTest(x, y)) return true;
        float width = colorTexture.getTextureWidth();
        float height = colorTexture.getTextureHeight();
        return x > 0 && x < width && y > 0 && y < height;
    }

    public void setFocus(float focus) {
        // NaN is rejected here, and the equality check below skips redundant updates.
        if (Float.isNaN(focus)) throw new IllegalArgumentException("focus must not be NaN");
        if (this.focus == focus) return;
        this.focus = focus;
        markDirty();
    }

    public void setQuality(int q) {
        // 0 and -1 both mean unset; a real change rebuilds the program at once, because quality
        // selects the shader source.
        if (q == 0) q = -1;
        if (quality == q) return;
        quality = q;
        createProgram();
    }

}
