/*
 * A plain coloured rectangle with no texture region: each of its four vertices gets a zeroed
 * colour multiplier and a colour offset, so the offset alone sets that vertex's colour. Colours
 * come either from the per-vertex setters or from onColorChanged, which merges this quad's
 * transform with the parent's combined one and writes the result to every vertex. Width and height
 * are measured from the frame vertices, so resizing one axis keeps the other at its current
 * extent.
 */
package app.render.gl;

import rs.lib.mp.display.GeometryUtil;
import rs.lib.mp.color.VectorUtils;

public class ColorQuad extends TextureDisplayObject {
	/**
	 * Starts white (16777215 is 0xFFFFFF) as a one-by-one unit square with no texture region.
	 */
	public ColorQuad() {
		super((TextureRegion)null);
		this.setColor(16777215);
		this.setFrameSize(1.0F, 1.0F);
	}

    // combines the own color transform with the parent's and applies it to all four vertices
    @Override
    public void onColorChanged() {
        float[] parentColorTransform;
        if(this.parent != null) {
            parentColorTransform = this.parent.getCombinedColors();
        } else {
            parentColorTransform = null;
        }

        float[] ctf;
        if(parentColorTransform == null) {
            ctf = this.colorTransform;
            this.setCombinedColors((float[])null);
        } else if(this.colorTransform == null) {
            ctf = parentColorTransform;
            this.setCombinedColors((float[])null);
        } else {
            if(this.getCombinedColors() == null) {
                this.setCombinedColors(VectorUtils.Companion.create());
            }

            // The combined array kept on this object, created once above, is passed as the target,
            // so later colour changes reuse it.
            ctf = VectorUtils.concat(this.colorTransform, parentColorTransform, this.getCombinedColors());
        }

        this.colorsDirty = false;
        // When neither this quad nor its parent has a transform, the vertex colours set earlier
        // are left as they are.
        if(ctf == null) return;
        this.setVertexColorsFromArray(0, ctf);
        this.setVertexColorsFromArray(1, ctf);
        this.setVertexColorsFromArray(2, ctf);
        this.setVertexColorsFromArray(3, ctf);
    }

    public void setVertexColor(int vertexIndex, int color) {
        this.setVertexColorAlpha(vertexIndex, color, 1.0F);
    }

    public void setVertexColorAlpha(int vertexIndex, int color, float alpha) {
        // Dropping the own transform means a later onColorChanged uses only the parent's
        // transform, or keeps these vertex colours if the parent has none.
        this.colorTransform = null;
        // Four floats per vertex, so vertex 2 uses entries 8 to 11; for color 0xFF8000 the offsets
        // become 1.0, about 0.502 and 0.0.
        int k = vertexIndex*4;
        this.getColorMultiplier()[k + 0] = 0.0F;
        this.getColorMultiplier()[k + 1] = 0.0F;
        this.getColorMultiplier()[k + 2] = 0.0F;
        this.getColorMultiplier()[k + 3] = 0.0F;
        this.getColorOffset()[k + 0] = (float)(color >>> 16 & 255)/255.0F;
        this.getColorOffset()[k + 1] = (float)(color >> 8 & 255)/255.0F;
        this.getColorOffset()[k + 2] = (float)(color >> 0 & 255)/255.0F;
        this.getColorOffset()[k + 3] = alpha;
    }

    public void setVertexColorArgb(int vertexIndex, int argb) {
        this.colorTransform = null;
        int k = vertexIndex*4;
        this.getColorMultiplier()[k + 0] = 0.0F;
        this.getColorMultiplier()[k + 1] = 0.0F;
        this.getColorMultiplier()[k + 2] = 0.0F;
        this.getColorMultiplier()[k + 3] = 0.0F;
        this.getColorOffset()[k + 0] = (float)(argb >>> 16 & 255)/255.0F;
        this.getColorOffset()[k + 1] = (float)(argb >> 8 & 255)/255.0F;
        this.getColorOffset()[k + 2] = (float)(argb >> 0 & 255)/255.0F;
        // The unsigned shift keeps the top byte positive: 0x80FF0000 gives alpha 128/255, about
        // 0.502.
        this.getColorOffset()[k + 3] = (float)(argb >>> 24 & 255)/255.0F;
    }

    public void setVertexColorsFromArray(int vertexIndex, float[] ctf) {
        int k = vertexIndex*4;
        this.getColorMultiplier()[k + 0] = 0.0F;
        this.getColorMultiplier()[k + 1] = 0.0F;
        this.getColorMultiplier()[k + 2] = 0.0F;
        this.getColorMultiplier()[k + 3] = 0.0F;
        // Only entries 4, 5 and 6 (as red, green, blue) and entry 3 (as alpha) of the transform
        // are read; its other entries never reach the vertices.
        this.getColorOffset()[k + 0] = ctf[4];
        this.getColorOffset()[k + 1] = ctf[5];
        this.getColorOffset()[k + 2] = ctf[6];
        this.getColorOffset()[k + 3] = ctf[3];
    }

	public void setSize(float width, float height) {
		// Width is set first; setHeight then reads the width back from the vertices just changed.
		setWidth(width);
		setHeight(height);
	}

	@Override
	public void setWidth(float width) {
        this.setFrameSize(width, this.getScaledHeight());
	}

	@Override
	public void setHeight(float height) {
        this.setFrameSize(this.getScaledWidth(), height);
	}

	public float getQuadWidth() {
		return getScaledWidth();
	}

	@Override
	public float getScaledWidth() {
        // Even entries of the frame vertices are x coordinates; taking min and max over all four
        // gives the extent whatever order the corners are in.
        float minX = GeometryUtil.Companion.min(this.getFrameVertices()[0], this.getFrameVertices()[2], this.getFrameVertices()[4], this.getFrameVertices()[6]);
        float maxX = GeometryUtil.Companion.max(this.getFrameVertices()[0], this.getFrameVertices()[2], this.getFrameVertices()[4], this.getFrameVertices()[6]);
        return maxX - minX;
	}

	@Override
	public float getScaledHeight() {
        float minY = GeometryUtil.Companion.min(this.getFrameVertices()[1], this.getFrameVertices()[3], this.getFrameVertices()[5], this.getFrameVertices()[7]);
        float maxY = GeometryUtil.Companion.max(this.getFrameVertices()[1], this.getFrameVertices()[3], this.getFrameVertices()[5], this.getFrameVertices()[7]);
        return maxY - minY;
	}
}
