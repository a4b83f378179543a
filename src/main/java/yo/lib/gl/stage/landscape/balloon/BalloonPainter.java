/*
 * Colours the panels of a balloon sprite tree, named p1_1 to p5_9 under body_mc. Styles are chosen
 * at random among mixed random colours, cyclic bands, flag-like band sets, a two-colour cross
 * pattern, and palette colours. paint is the entry point: it also shows the sign_mc child with a
 * 20% chance, and the sign state widens the palette choice. Every painter walks the same 5 by 9
 * grid and skips names the sprite lacks, so sprites with fewer panels still paint.
 */
package yo.lib.gl.stage.landscape.balloon;

import app.core.time.YoStageModel;

import engine.core.Log2;
import kit.core.color.ColorUtil;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.util.RandomUtil;

/**
 * Class for painting air balloon
 * 
 */

public class BalloonPainter {
	private static int colors[] = new int[]{0x1D89D5, 0xDC6569, 0x69B24C, 0xFFFFFF, 0x8B75A5, 0xFEAA42};

	/**
	 * Each entry is an int pair that paintRandomPalette cycles across rows or columns.
	 */
	private static Object colorVariants[] = new Object[]{new int[]{0xFEAA42, 0xFFFFFF},
			new int[]{0x69B24C, ColorUtil.adjustBrightness(0x69B24C, 0.2f)}, new int[]{0x1D89D5, ColorUtil.adjustBrightness(0x1D89D5, 0.2f)},
			new int[]{0xDC6569, ColorUtil.adjustBrightness(0xDC6569, 0.2f)}, new int[]{0x1D89D5, 0xDC6569},
			new int[]{0xDC6569, 0xFFFFFF}};

	/**
	 * Five rows of nine: the ones mark a cross shape that paintPattern fills with the first
	 * colour, and the zeros take the second.
	 */
	private static final int pattern[][] = {{0, 0, 0, 1, 1, 0, 0, 0, 0}, {0, 0, 0, 1, 1, 0, 0, 0, 0},
			{1, 1, 1, 1, 1, 1, 1, 1, 1}, {0, 0, 0, 1, 1, 0, 0, 0, 0}, {0, 0, 0, 1, 1, 0, 0, 0, 0}};


	private static void paintRows (DisplayObjectContainer cont) {
		// pattern
		DisplayObjectContainer body = (DisplayObjectContainer) cont.findDob("body_mc");
		for(int i = 0; i < 5; i++) {
			for (int j = 0; j < 9; j++) {
				DisplayObject bp = body.findDob("p" + (i + 1) + "_" + (j + 1));
				if (bp == null) continue;

				int c = 0x0263B4;
				// Rows 1 and 2 are one blue, while rows 3 to 5 alternate: white on even column
				// indexes and red on odd ones.
				if (i > 1 ) {
					c = 0xDD2853;
					if(j % 2 == 0) c = 0xFFFFFF;
				}

				bp.setColor(c);
			}

		}
	}

	private static void paintDefault (DisplayObjectContainer cont) {
		int[] colors = new int[] { 0xDC6569, 0xFEAA42, 0xF6EA38, 0x69B24C, 0x1D89D5, 0x8B75A5};
		paintRandomColors(cont, colors);
	}

	private static void paintRandom (DisplayObjectContainer cont) {
		boolean isVertical = Math.random() < 0.5;
		paintCycled(cont, new int[]{0xDC6569, 0xFEAA42, 0xF6EA38, 0x69B24C, 0x1D89D5, 0x8B75A5}, isVertical, true);
	}

	private void paintByFlag (DisplayObjectContainer cont) {
		// Picks a case from 0 to 8; index 5 becomes 4 when the location info reports the matching
		// country or the lowercased locale contains "uk".
		int i = (int)Math.floor( Math.random() * 9 );
		boolean isUa = i == 5 && ( landscape.getLocation().getInfo().isUkraine() || LocaleManager.getLocale().toLowerCase().indexOf("uk") != -1 );
		if(isUa) i = 4;


		switch(i) {
		case 0:
			paintBands(cont, new int[]{0xDC6569, 0xDC6569, 0xFFFFFF, 0xDC6569, 0xDC6569}, true);
			break;
		case 1:
			paintBands(cont, new int[]{0xDC6569, 0xDC6569, 0xDC6569, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0x1D89D5, 0x1D89D5, 0x1D89D5}, false);
			break;
		case 2:
			paintBands(cont, new int[]{0x3F3F3F, 0x3F3F3F, 0xDC6569, 0xF6EA38, 0xF6EA38}, true);
			break;
		case 3:
			paintBands(cont, new int[]{0x69B24C, 0x69B24C, 0x69B24C, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xDC6569, 0xDC6569, 0xDC6569}, false);
			break;
		case 4:
			paintBands(cont, new int[]{0xDC6569, 0xDC6569, 0xFFFFFF, 0x1D89D5, 0x1D89D5}, true);
			break;
		case 5:
			paintBands(cont, new int[]{0xFFFFFF, 0xFFFFFF, 0x1D89D5, 0xDC6569, 0xDC6569}, true);
			break;
		case 6:
			paintPattern(cont, pattern, 0xF6EA38, 0x1D89D5);
			break;
		case 7:
			paintPattern(cont, pattern, 0x1D89D5, 0xDC6569);
			break;
		case 8:
			paintRows(cont);
			break;

		default:
			Log2.error("Unexpected balloon flag");

		}
	}

	private static void paintPalette (DisplayObjectContainer cont) {
		// A one-colour array makes every panel the same random colour from colors.
		paintBands(cont, new int[]{RandomUtil.randomItem(colors)}, false);
	}

	private static void paintRandomPalette(DisplayObjectContainer cont) {
		boolean isVert = Math.random() < 0.5;
		paintCycled(cont, (int[])RandomUtil.randomElement(colorVariants), isVert, true);
	}

	public BalloonPainter (YoStageModel  landscape) {
		this.landscape = landscape;
	}

	public void paint(DisplayObjectContainer cont) {
		//setup sign
		boolean sign = Math.random() < 0.2;
		cont.findDob("sign_mc").setVisible3(sign);

		// Values below 0.2 paint default random colours, values from 0.2 up to 0.7 paint a flag,
		// and the rest paint a palette.
		float prob = (float)Math.random();
		if(prob < 0.2) {
			if(prob < 0.5) paintDefault(cont);
			else paintRandom(cont);
		} else if(prob < 0.7) {
			paintByFlag(cont);
		} else {
			// Without a sign the index is always 0, a random palette pair; with a sign it is 0 or
			// 1, which adds a single palette colour.
			float i = 1;
			if(sign) i = 2;
			i = (float)Math.floor(Math.random() * i);
			switch((int)i) {
			case 0:
				paintRandomPalette(cont);
				break;
			case 1:
				paintPalette(cont);
				break;
			}
		}

	}
	private final YoStageModel landscape;


	private static void paintPattern (DisplayObjectContainer cont, int[][] pat, int c1, int c2)
	{
		DisplayObjectContainer body = (DisplayObjectContainer) cont.findDob("body_mc");
		for(int i = 0; i < 5; i++) {
			int[] cur = pat[i];
			for (int j = 0; j < 9; j++) {
				DisplayObject bp = body.findDob("p" + (i + 1) + "_" + (j + 1));
				if (bp == null) continue;

				bp.setColor(cur[j] == 1 ? c1 : c2);
			}

		}
	}

	private static void paintBands (DisplayObjectContainer cont, int[] clrs, boolean isVertical)
	{
		paintCycled(cont, clrs, isVertical, false);
	}

	/**
	 * The colour index is the row (vertical) or the column, plus the offset, modulo the array
	 * length. With three colours, offset 2 and column 4, n = 6 % 3 = 0. A shift picks a random
	 * offset below the array length.
	 */
	private static void paintCycled (DisplayObjectContainer cont, int[] clrs, boolean isVertical, boolean isShifted) {
		int offset = 0;
		if(isShifted) offset = (int)Math.floor(Math.random() * ((double)(clrs.length)));
		DisplayObjectContainer body = (DisplayObjectContainer) cont.findDob("body_mc");
		for(int i = 0; i < 5; i++) {
			for (int j = 0; j < 9; j++) {
				DisplayObject bp = body.findDob("p" + (i + 1) + "_" + (j + 1));
				if (bp == null) continue;
				int n;
				if(isVertical) n = i;
				else n = j;
				n = (n + offset) % (clrs.length);
				bp.setColor(clrs[n]);
			}

		}
	}

	private static void paintRandomColors (DisplayObjectContainer cont, int[] clrs) {
		DisplayObjectContainer body = (DisplayObjectContainer) cont.findDob("body_mc");
		for(int i = 0; i < 5; i++) {
			for (int j = 0; j < 9; j++) {
				DisplayObject bp = body.findDob("p" + (i + 1) + "_" + (j + 1));
				if (bp == null) continue;

				// Each panel draws its colour independently, so neighbours may repeat.
				bp.setColor(clrs[(int)Math.floor(Math.random() * ((double)(clrs.length)))]);
			}

		}
	}
}
