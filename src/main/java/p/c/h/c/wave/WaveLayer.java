/*
 * A container whose children keep a fixed stacking order: the body quad first, then the main
 * sheet, then the reflection sheet on top. Either sheet can be replaced or removed (null) at any
 * time without disturbing that order. setPlay forwards to whichever sheets are present.
 */
package p.c.h.c.wave;

import app.render.gl.ColorQuad;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Rectangle;

/**
 * The water of a landscape: a body quad coloured top to bottom (the water surface), a main sheet
 * of waves over it and an optional narrow sheet for the sun or moon reflection.
 */
public class WaveLayer extends DisplayObjectContainer {
	private final ColorQuad body = new ColorQuad();
	private WaveSheet mainSheet;
	private WaveSheet moonSheet;

	public WaveLayer() {
		super();
		body.name = "body";
		addChild(body);
	}

	/** Clips the layer to rect and stretches the body over it. */
	public void setRect(Rectangle rect) {
		setClipRect(rect);
		body.setX(rect.getX());
		body.setY(rect.getY());
		body.setWidth(rect.getWidth());
		body.setHeight(rect.getHeight());
	}

	public ColorQuad getBody() {
		return body;
	}

	public WaveSheet getMainSheet() {
		return mainSheet;
	}

	/** The main sheet goes below the reflection, centred on the layer. */
	public void setMainSheet(WaveSheet sheet) {
		// The old sheet leaves the display list first, so passing null just removes it.
		if (mainSheet != null) removeChild(mainSheet);
		mainSheet = sheet;
		if (sheet == null) return;
		// With children [body, reflection] the main sheet goes in at 1, giving [body, main,
		// reflection]; without a reflection it is appended after the body.
		int index = moonSheet != null ? getChildren().indexOf(moonSheet) : getChildren().size();
		addChildAt(sheet, index);
	}

	public WaveSheet getMoonSheet() {
		return moonSheet;
	}

	public void setMoonSheet(WaveSheet sheet) {
		if (moonSheet != null) removeChild(moonSheet);
		moonSheet = sheet;
		if (sheet == null) return;
		// A name the caller already gave the sheet is kept.
		if (sheet.name == null) sheet.name = "reflection_mc";
		addChild(sheet);
	}

	/** Stops or resumes every sheet's waves. */
	public void setPlay(boolean value) {
		if (mainSheet != null) mainSheet.setPlay(value);
		if (moonSheet != null) moonSheet.setPlay(value);
	}
}
