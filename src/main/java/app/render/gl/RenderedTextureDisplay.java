/*
 * Draws a private content container into an offscreen texture the size of the render context, and
 * offers a sprite that shows that texture. The sprite spans the whole texture and is flipped
 * vertically, with its y moved to the height, so the framebuffer's bottom-up rows appear upright.
 * The sprite is not a child. The content container is the only child, added through the parent
 * class because this class's own addChild throws, so callers put things into getContent(). When
 * SpriteBatch meets this object in the tree, it flushes its batch and calls render.
 */
package app.render.gl;

import android.opengl.GLES20;

import engine.core.Log2;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.DisplayObjectContainer;

public class RenderedTextureDisplay extends DisplayObjectContainer {
	private final TextureTarget target;
	private final DisplayObjectContainer content;
	private final TextureDisplayObject sprite;
	public boolean needsRedraw = true;

	public RenderedTextureDisplay(SceneRenderer renderContext) {
		TextureManager textureManager = renderContext.getTextureManager();
		int w = renderContext.getWidth();
		int h = renderContext.getHeight();

		target = new TextureTarget(textureManager, w, h);
		TextureRegion region = new TextureRegion(target, new Rectangle(0, 0, renderContext.getWidth(), renderContext.getHeight()));
		sprite = new TextureDisplayObject(region);
		sprite.setScaleY(-1);
		sprite.setY(renderContext.getHeight());
		content = new DisplayObjectContainer();
		super.addChild(content);
	}

	public void render(SceneRenderer renderContext) {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target.framebuffer);

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, target.getTextureId());
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, target.getTextureId(), 0);

		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		// Transparent clear, so only what the content draws shows when the texture is composited.
		GLES20.glClearColor(1, 1, 1, 0);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
			Log2.error("RenderTextre.draw(), status=" + status);
		}

		GLES20.glViewport(0, 0, renderContext.getWidth(), renderContext.getHeight());

		// While the context is paused, SpriteBatch.flush blends alpha with ONE,
		// ONE_MINUS_SRC_ALPHA, so the texture's alpha builds up as coverage.
		renderContext.pause();
		renderContext.drawItem(content);
		renderContext.resume();

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	public DisplayObjectContainer getContent() {
		return content;
	}

	public Texture getTarget() {
		return target;
	}

	public TextureDisplayObject getSprite() {
		return this.sprite;
	}

	@Override
	protected void onStageRemoved() {
		super.onStageRemoved();
		if (needsRedraw && !isDisposed()) {
			this.content.removeAllChildren();
			this.dispose();
		}
	}

	@Override
	public void addChild(DisplayObject child) {
		throw new IllegalStateException("Not allowed to add children to RenderedTextureDisplay");
	}

}
