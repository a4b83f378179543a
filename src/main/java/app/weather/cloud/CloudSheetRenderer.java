/*
 * Draws a full-view cloud layer as four horizontal bands with one GL program, blending two
 * scrolling samples of a single texture's alpha between a data colour and a background colour,
 * optionally over a per-vertex cover gradient. setContainer and setSize must run before the
 * geometry is built. updateBounds compiles the shader and schedules a rebuild through the
 * InvalidateAction timer, whose task fills the shared vertex and index arrays and copies them into
 * direct buffers. setMatrix then advances the two CloudTextureScroller layers by time and issues
 * the draw. Whether a cover gradient is set when the shader is compiled decides if the COVER
 * attribute path exists.
 */
package app.weather.cloud;

import rs.lib.mp.Debug;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import engine.core.Log2;
import engine.core.color.ColorAlpha;
import engine.core.color.gradient.GradientUtil;
import engine.core.color.gradient.ColorStop;
import app.render.gl.ShaderUtil;
import app.render.gl.Texture;
import app.render.gl.TransformedObject;
import rs.lib.mp.thread.InvalidateAction;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.color.VectorUtils;

public class CloudSheetRenderer extends TransformedObject {
   /**
    * Run by the timer after invalidate(), and skipped while the sheet or the object is hidden.
    * coverDirty false means a cover refresh was requested by setCoverGradient or forceRedraw; it
    * is set back to true before the refresh so each request runs once.
    */
   private final Runnable updateTask = new Runnable() {
      public void run() {
         if (CloudSheetRenderer.this.sheetVisible && CloudSheetRenderer.this.isVisible()) {
            CloudSheetRenderer.this.buildGeometry();
            if (!CloudSheetRenderer.this.coverDirty) {
               CloudSheetRenderer.this.coverDirty = true;
               CloudSheetRenderer.this.updateCoverColors();
            }
         }
      }
   };
   /**
    * Interleaved vertex data: 16 vertices (4 bands × 4 corners) of 11 floats each, namely position
    * x,y,z, layer-0 texcoord, layer-1 texcoord and premultiplied cover RGBA, so 16 × 11 = 176; the
    * 11-float stride is the 44 bytes used in setMatrix.
    */
   private final float[] vertices = new float[176];
   /**
    * Two triangles per band: 6 indices × 4 bands = 24.
    */
   private final short[] indices = new short[24];
   /**
    * Sent as uBackground and also subtracted from dataColor in setMatrix, so uData holds the
    * difference between the two.
    */
   private final float[] backgroundColor = new float[]{0.5F, 0.5F, 0.5F, 0.0F};
   private final float[] dataColor = new float[]{0.8F, 0.8F, 0.8F, 0.0F};
   /**
    * Two scrollers supplying the per-frame UV offsets sent as uLayer0 and uLayer1.
    */
   private final CloudTextureScroller[] layers;
   /**
    * Scratch colour reused while walking the cover gradient; it keeps the last interpolated value
    * between calls to GradientUtil.interpolate.
    */
   private final ColorAlpha coverStops;
   private FloatBuffer vertexBuffer;
   private ShortBuffer indexBuffer;
   private int program;
   private int aVertexPositionLocation;
   private int aTexCoord0Location;
   private int aTexCoord1Location;
   private int aCoverLocation;
   private int uMVMatrixLocation;
   private int uLayer0Location;
   private int uLayer1Location;
   private int uDataLocation;
   private int uBackgroundLocation;
   private ArrayList<ColorStop> coverGradient;
   /**
    * Multiplier applied only to the alpha of uData in setMatrix.
    */
   private float dataAlpha;
   private Texture source;
   private boolean animated;
   private boolean sheetVisible;
   /**
    * false marks a pending cover recolour that updateTask consumes.
    */
   private boolean coverDirty;
   /**
    * Time fed to the scrollers on the last draw; reused when not animated so the layers hold
    * still, and 0 before the first draw.
    */
   private long lastTime;
   private InvalidateAction timer;
   private int viewWidth;
   private int viewHeight;

   /**
    * Starts with coverDirty true, so no cover refresh is pending until a gradient is set or
    * forceRedraw is called.
    */
   public CloudSheetRenderer() {
      this.dataAlpha = 1.0F;
      this.animated = false;
      this.sheetVisible = true;
      this.coverDirty = true;
      this.timer = new InvalidateAction(this.updateTask, "DoubleBitmapCloudSheet");
      this.layers = new CloudTextureScroller[]{new CloudTextureScroller(), new CloudTextureScroller()};
      this.coverStops = new ColorAlpha();
      // Layer 1 gets the opposite direction to layer 0 and a larger magnitude on both axes.
      this.setLayerSpeed(0, 7.5F, 0.8870979F);
      this.setLayerSpeed(1, -45.0F, -1.7741958F);
   }

   /**
    * Both branches build the same GLSL pair; the only difference is the leading #define COVER,
    * which turns on the aCover attribute and the fragment-side cover mix. The fragment shader sums
    * the alpha sampled at both layers' coordinates into w and outputs uData·w + uBackground; with
    * COVER both terms are first scaled by 1 − cover alpha and the premultiplied cover colour is
    * added. aCoverLocation is looked up only in the COVER case, so setting a gradient later
    * without calling updateBounds again leaves it at its previous value.
    */
   private void initShaders() {
      // The vertex shader flips texture v to 1 − v and adds each layer's offset from
      // uLayer0/uLayer1 .xy; position z and w are fixed at 1.
      String vertexSource = this.coverGradient != null ? "#define COVER\nattribute vec3 aVertexPosition;attribute vec2 aTexCoord0;attribute vec2 aTexCoord1;\n#ifdef COVER\nattribute vec4 aCover;\n#endif\nuniform mat4 uMVMatrix;\nuniform vec4 uLayer0;uniform vec4 uLayer1;varying vec2 vTexCoord0;varying vec2 vTexCoord1;\n#ifdef COVER\nvarying vec4 vCover;\n#endif\nvoid main() {\ngl_Position = uMVMatrix * vec4(aVertexPosition.x, aVertexPosition.y, 1.0, 1.0);vTexCoord0 = vec2(aTexCoord0.x, 1.0 - aTexCoord0.y) + uLayer0.xy;vTexCoord1 = vec2(aTexCoord1.x, 1.0 - aTexCoord1.y) + uLayer1.xy;\n#ifdef COVER\nvCover = aCover;\n#endif\n}" : "attribute vec3 aVertexPosition;attribute vec2 aTexCoord0;attribute vec2 aTexCoord1;\n#ifdef COVER\nattribute vec4 aCover;\n#endif\nuniform mat4 uMVMatrix;\nuniform vec4 uLayer0;uniform vec4 uLayer1;varying vec2 vTexCoord0;varying vec2 vTexCoord1;\n#ifdef COVER\nvarying vec4 vCover;\n#endif\nvoid main() {\ngl_Position = uMVMatrix * vec4(aVertexPosition.x, aVertexPosition.y, 1.0, 1.0);vTexCoord0 = vec2(aTexCoord0.x, 1.0 - aTexCoord0.y) + uLayer0.xy;vTexCoord1 = vec2(aTexCoord1.x, 1.0 - aTexCoord1.y) + uLayer1.xy;\n#ifdef COVER\nvCover = aCover;\n#endif\n}";
      String fragmentSource = this.coverGradient != null ? "#define COVER\nprecision mediump float;varying vec2 vTexCoord0;varying vec2 vTexCoord1;\n#ifdef COVER\nvarying vec4 vCover;\n#endif\nuniform sampler2D uTexture;\nuniform vec4 uData;uniform vec4 uBackground;void main() {\n#ifdef COVER\nvec4 v2 = uData * (1.0 - vCover.w);\nvec4 v3 = uBackground * (1.0 - vCover.w) + vCover;\n#else\nvec4 v2 = uData;\nvec4 v3 = uBackground;\n#endif\nfloat w = texture2D(uTexture, vTexCoord0).w + texture2D(uTexture, vTexCoord1).w;\ngl_FragColor = v2 * w + v3;}" : "precision mediump float;varying vec2 vTexCoord0;varying vec2 vTexCoord1;\n#ifdef COVER\nvarying vec4 vCover;\n#endif\nuniform sampler2D uTexture;\nuniform vec4 uData;uniform vec4 uBackground;void main() {\n#ifdef COVER\nvec4 v2 = uData * (1.0 - vCover.w);\nvec4 v3 = uBackground * (1.0 - vCover.w) + vCover;\n#else\nvec4 v2 = uData;\nvec4 v3 = uBackground;\n#endif\nfloat w = texture2D(uTexture, vTexCoord0).w + texture2D(uTexture, vTexCoord1).w;\ngl_FragColor = v2 * w + v3;}";
      int vertexShader = ShaderUtil.compileShader(vertexSource, 35633);
      int fragmentShader = ShaderUtil.compileShader(fragmentSource, 35632);
      this.program = GLES20.glCreateProgram();
      GLES20.glAttachShader(this.program, vertexShader);
      GLES20.glAttachShader(this.program, fragmentShader);
      GLES20.glLinkProgram(this.program);
      GLES20.glUseProgram(this.program);
      this.aVertexPositionLocation = GLES20.glGetAttribLocation(this.program, "aVertexPosition");
      this.aTexCoord0Location = GLES20.glGetAttribLocation(this.program, "aTexCoord0");
      this.aTexCoord1Location = GLES20.glGetAttribLocation(this.program, "aTexCoord1");
      if (this.coverGradient != null) {
         this.aCoverLocation = GLES20.glGetAttribLocation(this.program, "aCover");
      }

      this.uMVMatrixLocation = GLES20.glGetUniformLocation(this.program, "uMVMatrix");
      this.uLayer0Location = GLES20.glGetUniformLocation(this.program, "uLayer0");
      this.uLayer1Location = GLES20.glGetUniformLocation(this.program, "uLayer1");
      this.uDataLocation = GLES20.glGetUniformLocation(this.program, "uData");
      this.uBackgroundLocation = GLES20.glGetUniformLocation(this.program, "uBackground");
   }

   /**
    * Defers work to updateTask via the timer rather than rebuilding immediately.
    */
   private void invalidate() {
      this.timer.invalidate();
   }

   /**
    * Needs source and a view size. Fills the arrays for four full-width bands stacked down the
    * view, each height/4 tall, then copies them into new buffers. Screen y of each edge is
    * floored, so with height 1000 the bands run 0–250, 250–500, 500–750 and 750–1000.
    */
   private void buildGeometry() {
      float width = (float)this.viewWidth;
      float height = (float)this.viewHeight;
      float vOffset = height / 4.0F;
      // Portrait: each band spans the view width in texels across u and a quarter of the view
      // height down v. A 1080×1920 view on a 512×512 texture gives uStep ≈ 2.11 and vStep ≈ 0.94;
      // values above 1 span more than one texture width.
      float uStep = width / (float)this.source.getTextureWidth();
      float vStep = height / (float)this.source.getTextureHeight() / 4.0F;
      // In landscape the roles swap: uStep is a quarter of the height and vStep spans the width,
      // so 1920×1080 on 512×512 gives uStep ≈ 0.53 and vStep = 3.75.
      if (width >= height) {
         // landscape: the four strips are laid along the texture's u axis
         uStep = height / (float)this.source.getTextureWidth() / 4.0F;
         vStep = width / (float)this.source.getTextureHeight();
      }

      float[] vertices = this.vertices;
      Point pA = new Point(0.0F, 0.0F);
      Point pB = new Point(0.0F, 0.0F);
      Point pC = new Point(0.0F, 0.0F);
      Point pD = new Point(0.0F, 0.0F);
      ArrayList<ColorStop> coverGradient = this.coverGradient;
      // The top edge of the first band takes the gradient at position 0.
      if (coverGradient != null) {
         GradientUtil.interpolate(coverGradient, 0.0F, this.coverStops);
      }

      // v is the band's screen y, while posU2 and posV2 walk the texture along whichever axis the
      // bands follow.
      float v = 0.0F;
      float posV2 = 0.0F;
      float posU2 = 0.0F;
      int vertexStart = 0;

      for(int i = 0; i < 4; ++i) {
         // Portrait corners A,B,C,D run top-left, top-right, bottom-right, bottom-left in texture
         // space, matching screen corners (0,v), (width,v), (width,v+h/4), (0,v+h/4). Landscape
         // uses A=(u,v+vStep), B=(u,v), C=(u+uStep,v), D=(u+uStep,v+vStep), which turns the
         // texture a quarter turn against the screen.
         if (width < height) {
            pA.setX(posU2);
            pA.setY(posV2);
            pB.setX(posU2 + uStep);
            pB.setY(posV2);
            posV2 += vStep;
            pC.setX(posU2 + uStep);
            pC.setY(posV2);
            pD.setX(posU2);
            pD.setY(posV2);
         } else {
            pA.setX(posU2);
            pA.setY(posV2 + vStep);
            pB.setX(posU2);
            pB.setY(posV2);
            posU2 += uStep;
            pC.setX(posU2);
            pC.setY(posV2);
            pD.setX(posU2);
            pD.setY(posV2 + vStep);
         }

         // the second texture layer walks the strips in reverse order
         int vertexStartFlipped = (4 - i - 1) * 44;
         vertices[vertexStart + 0] = 0.0F;
         vertices[vertexStart + 1] = (float)Math.floor((double)v);
         vertices[vertexStart + 2] = 1.0F;
         vertices[vertexStart + 3] = pA.getX();
         vertices[vertexStart + 4] = pA.getY();
         vertices[vertexStartFlipped + 5] = pC.getX();
         vertices[vertexStartFlipped + 6] = pC.getY();
         if (this.coverGradient != null) {
            this.writeColor(this.coverStops, vertices, vertexStart + 7);
         }

         vertexStart += 11;
         // Advances in step with vertexStart; it is recomputed at the start of each band, so it
         // needs no step after the fourth corner.
         vertexStartFlipped += 11;
         float u = 0.0F + width;
         vertices[vertexStart + 0] = u;
         vertices[vertexStart + 1] = (float)Math.floor((double)v);
         vertices[vertexStart + 2] = 1.0F;
         vertices[vertexStart + 3] = pB.getX();
         vertices[vertexStart + 4] = pB.getY();
         vertices[vertexStartFlipped + 5] = pD.getX();
         vertices[vertexStartFlipped + 6] = pD.getY();
         if (this.coverGradient != null) {
            this.writeColor(this.coverStops, vertices, vertexStart + 7);
         }

         vertexStart += 11;
         vertexStartFlipped += 11;
         // Bottom corners use gradient position floor((i+1)·255/4), which gives 63, 127, 191 and
         // 255. coverStops keeps that colour, so the next band's top corners start where this band
         // ended and the gradient runs continuously down the view.
         v += vOffset;
         if (this.coverGradient != null) {
            float colorT = (float)Math.floor((double)((float)(i + 1) * 255.0F / 4.0F));
            GradientUtil.interpolate(this.coverGradient, colorT, this.coverStops);
         }

         vertices[vertexStart + 0] = u;
         vertices[vertexStart + 1] = (float)Math.floor((double)v);
         vertices[vertexStart + 2] = 1.0F;
         vertices[vertexStart + 3] = pC.getX();
         vertices[vertexStart + 4] = pC.getY();
         vertices[vertexStartFlipped + 5] = pA.getX();
         vertices[vertexStartFlipped + 6] = pA.getY();
         if (this.coverGradient != null) {
            this.writeColor(this.coverStops, vertices, vertexStart + 7);
         }

         vertexStart += 11;
         vertexStartFlipped += 11;
         vertices[vertexStart + 0] = 0.0F;
         vertices[vertexStart + 1] = (float)Math.floor((double)v);
         vertices[vertexStart + 2] = 1.0F;
         vertices[vertexStart + 3] = pD.getX();
         vertices[vertexStart + 4] = pD.getY();
         vertices[vertexStartFlipped + 5] = pB.getX();
         vertices[vertexStartFlipped + 6] = pB.getY();
         if (this.coverGradient != null) {
            this.writeColor(this.coverStops, vertices, vertexStart + 7);
         }

         vertexStart += 11;
      }

      short vertexIndex = 0;
      short[] indices = this.indices;
      int indexStart = 0;

      int i;
      // Band k's corners 4k..4k+3 form triangles (4k, 4k+1, 4k+2) and (4k+2, 4k+3, 4k).
      for(i = 0; i < 4; ++i) {
         indices[indexStart + 0] = (short)(vertexIndex + 0);
         indices[indexStart + 1] = (short)(vertexIndex + 1);
         indices[indexStart + 2] = (short)(vertexIndex + 2);
         indices[indexStart + 3] = (short)(vertexIndex + 2);
         indices[indexStart + 4] = (short)(vertexIndex + 3);
         indices[indexStart + 5] = (short)(vertexIndex + 0);
         indexStart += 6;
         vertexIndex += 4;
      }

      // Native-order direct buffers are allocated anew on each rebuild and rewound to 0 so GL
      // reads from the first element.
      ByteOrder byteOrder = ByteOrder.nativeOrder();
      ByteBuffer byteBuffer = ByteBuffer.allocateDirect(indices.length * 2);
      byteBuffer.order(byteOrder);
      this.indexBuffer = byteBuffer.asShortBuffer();
      this.indexBuffer.put(indices);
      ((Buffer)this.indexBuffer).position(0);
      byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
      byteBuffer.order(byteOrder);
      this.vertexBuffer = byteBuffer.asFloatBuffer();
      this.vertexBuffer.put(vertices);
      ((Buffer)this.vertexBuffer).position(0);
   }

   /**
    * Rewrites only the four cover floats at offset 7 of every vertex in the vertices array, using
    * the same band positions 0, 63, 127, 191 and 255 as buildGeometry.
    */
   private void updateCoverColors() {
      GradientUtil.interpolate(this.coverGradient, 0.0F, this.coverStops);
      int offset = 0;
      float[] vertices = this.vertices;

      for(int i = 0; i < 4; ++i) {
         this.writeColor(this.coverStops, vertices, offset + 7);
         offset += 11;
         this.writeColor(this.coverStops, vertices, offset + 7);
         offset += 11;
         float colorT = (float)Math.floor((double)((float)(i + 1) * 255.0F / 4.0F));
         GradientUtil.interpolate(this.coverGradient, colorT, this.coverStops);
         this.writeColor(this.coverStops, vertices, offset + 7);
         offset += 11;
         this.writeColor(this.coverStops, vertices, offset + 7);
         offset += 11;
      }

   }

   /**
    * Compiles a new program on each call, picking the COVER variant from the current
    * coverGradient, then schedules a geometry rebuild.
    */
   @Override
   public void updateBounds() {
      this.initShaders();
      this.invalidate();
   }

   /**
    * Two stops of the same colour on the 0–255 position scale used by buildGeometry: alpha 0 at
    * 128 and alpha 1 at 255. With the band positions above, the bottom edge of the view (255) gets
    * full cover.
    */
   public ArrayList<ColorStop> createDefaultCover() {
      ColorAlpha startPoint = new ColorAlpha(16777215, 0.0F);
      ColorAlpha endPoint = new ColorAlpha(16777215, 1.0F);
      ArrayList<ColorStop> stops = new ArrayList<>();
      stops.add(new ColorStop(startPoint.color, 128.0F, startPoint.alpha));
      stops.add(new ColorStop(endPoint.color, 255.0F, Math.min(1.0F, endPoint.alpha)));
      return stops;
   }

   public ArrayList<ColorStop> getCoverGradient() {
      return this.coverGradient;
   }

   /**
    * Throws IllegalStateException when no gradient is set; otherwise clears coverDirty so the next
    * updateTask run also refreshes the cover colours.
    */
   public void forceRedraw() {
      if (this.coverGradient == null) {
         throw new IllegalStateException("Cover gradient missing");
      } else {
         this.coverDirty = false;
         this.invalidate();
      }
   }

   /**
    * Returns early when nothing changes, so a redundant call schedules no rebuild.
    */
   public void setVisible(boolean visible) {
      if (this.sheetVisible == visible) {
         return;
      }
      this.sheetVisible = visible;
      this.invalidate();
   }

   /**
    * Only stores the flag; setMatrix reads it to decide whether time advances.
    */
   public void setAnimated(boolean value) {
      if (this.animated == value) {
         return;
      }
      this.animated = value;
   }

   /**
    * Hides the sheet first, which still schedules through the timer, then cancels, disposes and
    * drops the timer; after this any invalidate call would throw NullPointerException because
    * timer is null.
    */
   @Override
   protected void onDispose() {
      this.setVisible(false);
      this.timer.cancel();
      this.timer.dispose();
      this.timer = null;
      this.source = null;
      super.onDispose();
   }

   public void setDataColorComponent(int index, float value) {
      VectorUtils.INSTANCE.setComponent(this.dataColor, index, 1.0F);
      this.dataAlpha = value;
   }

   public void resetDataColorComponent(int index) {
      this.setBackgroundComponent(index, 1.0F);
   }

   /**
    * Draws with the given matrix as uMVMatrix. Nothing is drawn until buildGeometry has produced
    * both buffers, and only when handleHit(source, 0) returns true.
    */
   @Override
   public void setMatrix(float[] mvpMatrix) {
      if (this.vertexBuffer != null) {
         if (this.indexBuffer != null) {
            if (this.handleHit(this.source, 0)) {
               // Wall-clock milliseconds divided by Debug.timeScale; when not animated the
               // previous time is reused, so both layers keep their offsets.
               long msTime = (long)((double)System.currentTimeMillis() / (double)Debug.timeScale);
               if (!this.animated) {
                  msTime = this.lastTime;
               }

               this.lastTime = msTime;
               this.layers[0].updateUvOffsets(msTime);
               this.layers[1].updateUvOffsets(msTime);
               GLES20.glUseProgram(this.program);
               GLES20.glUniformMatrix4fv(this.uMVMatrixLocation, 1, false, mvpMatrix, 0);
               float[] layer0UvOffsets = this.layers[0].getUvOffsets();
               GLES20.glUniform4f(this.uLayer0Location, layer0UvOffsets[0], layer0UvOffsets[1], layer0UvOffsets[2], layer0UvOffsets[3]);
               float[] layer1UvOffsets = this.layers[1].getUvOffsets();
               GLES20.glUniform4f(this.uLayer1Location, layer1UvOffsets[0], layer1UvOffsets[1], layer1UvOffsets[2], layer1UvOffsets[3]);
               float dataR = this.dataColor[0];
               float dataG = this.dataColor[1];
               float dataB = this.dataColor[2];
               float dataA = this.dataColor[3];
               float bckgR = this.backgroundColor[0];
               float bckgG = this.backgroundColor[1];
               float bckgB = this.backgroundColor[2];
               float bckgA = this.backgroundColor[3];
               // uData is data minus background, so uData·w + uBackground gives the background at
               // w = 0 and the data colour at w = 1. With the defaults (0.8 and 0.5 grey), uData
               // rgb is 0.3 and w = 1 yields 0.8; alpha is (0 − 0)·dataAlpha = 0.
               dataR -= bckgR;
               dataG -= bckgG;
               dataB -= bckgB;
               dataA -= bckgA;
               dataA *= this.dataAlpha;
               GLES20.glUniform4f(this.uDataLocation, dataR * 1.0F, dataG * 1.0F, dataB * 1.0F, dataA);
               GLES20.glUniform4f(this.uBackgroundLocation, this.backgroundColor[0], this.backgroundColor[1], this.backgroundColor[2], this.backgroundColor[3]);
               // Ordinary alpha blending over what is already drawn.
               GLES20.glEnable(GLES20.GL_BLEND);
               GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
               GLES20.glEnableVertexAttribArray(this.aVertexPositionLocation);
               GLES20.glEnableVertexAttribArray(this.aTexCoord0Location);
               GLES20.glEnableVertexAttribArray(this.aTexCoord1Location);
               if (this.coverGradient != null) {
                  GLES20.glEnableVertexAttribArray(this.aCoverLocation);
               }

               // The stride of 44 bytes is one 11-float vertex; positioning the FloatBuffer at
               // floats 0, 3, 5 and 7 marks where each attribute starts.
               GLES20.glVertexAttribPointer(this.aVertexPositionLocation, 3, GLES20.GL_FLOAT, false, 44, ((Buffer)this.vertexBuffer).position(0));
               GLES20.glVertexAttribPointer(this.aTexCoord0Location, 2, GLES20.GL_FLOAT, false, 44, ((Buffer)this.vertexBuffer).position(3));
               GLES20.glVertexAttribPointer(this.aTexCoord1Location, 2, GLES20.GL_FLOAT, false, 44, ((Buffer)this.vertexBuffer).position(5));
               if (this.coverGradient != null) {
                  GLES20.glVertexAttribPointer(this.aCoverLocation, 4, GLES20.GL_FLOAT, false, 44, ((Buffer)this.vertexBuffer).position(7));
               }

               // Draws all 24 indices as 8 triangles, then disables the attributes so they are not
               // left enabled for later draws.
               GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.indexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, this.indexBuffer);
               GLES20.glDisableVertexAttribArray(this.aVertexPositionLocation);
               GLES20.glDisableVertexAttribArray(this.aTexCoord0Location);
               GLES20.glDisableVertexAttribArray(this.aTexCoord1Location);
               if (this.coverGradient != null) {
                  GLES20.glDisableVertexAttribArray(this.aCoverLocation);
               }

            }
         }
      }
   }

   /**
    * Only a real change resizes the layers' tiling and schedules a rebuild.
    */
   public void setSize(int width, int height) {
      if (this.viewWidth != width || this.viewHeight != height) {
         this.viewWidth = width;
         this.viewHeight = height;
         this.layers[0].setTileCount(width, height);
         this.layers[1].setTileCount(width, height);
         this.invalidate();
      }
   }

   /**
    * Passes the two speed values to the chosen layer's setViewSize; layerIndex must be 0 or 1.
    */
   public void setLayerSpeed(int layerIndex, float hspeed, float vspeed) {
      this.layers[layerIndex].setViewSize(hspeed, vspeed);
   }

   public void setBackgroundComponent(int index, float value) {
      VectorUtils.INSTANCE.setComponent(this.backgroundColor, index, value);
   }

   /**
    * Must run before the first rebuild, since buildGeometry divides by this texture's size. It
    * marks the texture premultiplied and hands its size to both layers.
    */
   public void setContainer(Texture source) {
      this.source = source;
      this.source.setPremultiplied(true);
      int tw = this.source.getTextureWidth();
      int th = this.source.getTextureHeight();
      this.layers[0].setTextureSize(tw, th);
      this.layers[1].setTextureSize(tw, th);
   }

   /**
    * Also clears coverDirty so the next updateTask run refreshes the cover colours; the shader
    * gains the cover path only on the next updateBounds.
    */
   public void setCoverGradient(ArrayList<ColorStop> coverGradient) {
      this.coverGradient = coverGradient;
      this.coverDirty = false;
   }

   /**
    * Writes premultiplied RGBA: each 8-bit channel is scaled by alpha and divided by 255, so
    * 0xFF8000 at alpha 0.5 gives (0.5, ≈0.25, 0, 0.5). A null colour writes opaque black.
    */
   private void writeColor(ColorAlpha color, float[] target, int offset) {
      if (color == null) {
         target[offset + 0] = 0.0F;
         target[offset + 1] = 0.0F;
         target[offset + 2] = 0.0F;
         target[offset + 3] = 1.0F;
      } else {
         int value = color.color;
         float alpha = color.alpha;
         float r = (float)((value & 16711680) >> 16) * alpha / 255.0F;
         float g = (float)((value & '\uff00') >> 8) * alpha / 255.0F;
         float b = (float)(value & 255) * alpha / 255.0F;
         target[offset + 0] = r;
         target[offset + 1] = g;
         target[offset + 2] = b;
         target[offset + 3] = alpha;
      }

   }

   public void resetDataColor(int index) {
      this.setDataColorComponent(index, 1.0F);
   }
}
