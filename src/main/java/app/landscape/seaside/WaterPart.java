/*
 * Specialises the shared water part for the sea. It sizes the wave sprite to a fixed rectangle
 * scaled by the view, builds the main wave sheet and, when enabled, a narrow moon-reflection
 * sheet, and ties wave transparency to wind strength. It also owns a looping waves sound that
 * plays only while the landscape plays and the sea is not too cold. That check is rerun when
 * sprites are initialised, on play changes and on attach.
 */
package app.landscape.seaside;

import app.render.sound.LoopEffect;
import app.render.sound.EffectSource;
import p.c.h.c.wave.WaveSheet;
import app.render.gl.Texture;

import rs.lib.mp.pixi.Rectangle;
import rs.lib.util.MathUtil;

public class WaterPart extends yo.lib.gl.stage.landscape.parts.WaterPart {

	/**
	 * These are unscaled bounds. At view scale 2 they become x 144, y 20, width 1780 and height
	 * 158.
	 */
	private static final Rectangle VIEW_RECT = new Rectangle(72, 10, 890, 79);
	
	private LoopEffect wavesSound;

	public WaterPart() {
		super("waterPart_mc", "beacon_mc");
	}
	
	private void updateSoundPlay() {
		if (wavesSound == null) return;
		float seaTemp = getStageModel().getWeather().temperature.getValue();
		// An unknown temperature (NaN) still allows the sound; -2 or colder silences it.
		boolean isPlaying = getLandscape().isPlaying() && (Float.isNaN(seaTemp) || seaTemp > -2);
		wavesSound.setPlay(isPlaying);
	}

	@Override
	protected void createSprite() {
		float scaleFactor = getViewScale();
		Rectangle r = new Rectangle(VIEW_RECT.getX() * scaleFactor, VIEW_RECT.getY() * scaleFactor, VIEW_RECT.getWidth() * scaleFactor,
				VIEW_RECT.getHeight() * scaleFactor);
		waterSprite.setRect(r);
		// The sheet settings below are applied in view-scaled units for widths and amplitude,
		// while depths and distances are left unscaled.
		setValueRange(400, 1500);
		Texture texture = getView().getYostage().getTextures().waveTexture.getTexture();
		WaveSheet waveSheet = new WaveSheet(texture);
		waveSheet.name = "sea wave sheet";
		waterSprite.setMainSheet(waveSheet);
		waveSheet.setAmplitude(6 * scaleFactor);
		waveSheet.farZ = 2000;
		waveSheet.nearZ = 20;
		waveSheet.setMinDepth(200);
		waveSheet.setMinWaveLength(300 * scaleFactor);
		waveSheet.setMaxWaveLength(500 * scaleFactor);
		waveSheet.setWidth(400 * scaleFactor);
		waveSheet.setFadeDistance(400);
		waveSheet.setMaxDepth(1700);
		// The reflection sheet is built from the main sheet, so the main sheet must be configured
		// first.
		if (enabled) {
			WaveSheet moonWaveSheet = createReflection(waveSheet);
			moonWaveSheet.name = "sea Moon wave sheet";
			moonWaveSheet.setWidth(20 * scaleFactor);
			moonWaveSheet.setMaxDepth(1700);
			waterSprite.setMoonSheet(moonWaveSheet);
		}
	}

	@Override
	protected void initSprites() {
		WaveSheet waveSheet = waterSprite.getMainSheet();
		if (waveSheet == null) return;
		float wind = getStageModel().getSignedWindSpeed();
		// Squaring drops the wind's sign, so only its strength matters.
		wind = wind * wind;
		float k = MathUtil.map(wind, 0, (float) Math.pow(15, 2), 1E-4f, 2E-4f);
		// Alpha rises from 0.5 in calm air and reaches 1 at wind 20, which is 400 once squared.
		k = MathUtil.map(wind, 0, (float) Math.pow(20, 2), 0.5f, 1);
		waveSheet.setSpeed(4E-5f);
		waveSheet.setAlpha(k);
		if (wavesSound != null) {
			updateSoundPlay();
		}
	}

	@Override
	protected void doPlay(boolean val) {
		super.doPlay(val);
		if (wavesSound != null) {
			updateSoundPlay();
		}
	}

	

	@Override
	protected void configureSprite(WaveSheet waveSheet) {
		float wind = getStageModel().getSignedWindSpeed();
		wind = wind * wind;
		// Alpha for this sheet runs from 0.4 in calm air to 0.7 at wind 20.
		float k = MathUtil.map(wind, 0, (float) Math.pow(20, 2), 0.4f, 0.7f);
		MathUtil.map(wind, 0, (float) Math.pow(20, 2), 0.01f, 0.02f);
		waveSheet.updateColor();
		waveSheet.setSpeed(5E-4f);
		waveSheet.setAlpha(k);
	}

	@Override
	protected void doAttach() {
		super.doAttach();
		if (wavesSound != null) {
			updateSoundPlay();
			// Looping is set on every attach, after the play state has been applied.
			wavesSound.setLoop(true);
		}
	}

	@Override
	protected void doDetach() {
		super.doDetach();
	}

	@Override
	protected void doDispose() {
		if (wavesSound != null) {
			wavesSound.dispose();
		}
	}

	@Override
	protected void doInit() {
		super.doInit();
		EffectSource soundPlayer = getSoundManager();
		// Without a sound manager no sound is created, and every sound call above is skipped.
		if (soundPlayer != null) {
			LoopEffect s = new LoopEffect(soundPlayer, "yolib/waves_loop_1.ogg");
			s.channel = 5;
			wavesSound = s;
			s.setVolume(0.2f);
		}
	}
}
