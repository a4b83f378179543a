/*
 * Shared state for a group of ambient sound controllers. It holds the sound manager, the stage
 * model and an optional timer queue, and collects loop, player and pooled effects so they can be
 * paused and disposed as one. readStageModel copies a snapshot of sun position, season, time and
 * weather into public fields, which controllers read afterwards, so it must run before those
 * fields mean anything.
 */
package yo.lib.sound;

import java.util.ArrayList;

import app.render.sound.EffectSource;
import app.render.sound.LoopEffect;
import app.render.sound.PlayerEffect;
import app.render.sound.SnortEffect;

import app.core.time.YoStageModel;

import rs.lib.mp.astro.AstroUtil;
import rs.lib.time.TimerQueue;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.Precipitation;

public class UniversalSoundContext {
    /**
     * Each effect list is created lazily on its first add and stays null until then; every loop
     * below checks for null.
     */
    private ArrayList<LoopEffect> myLoops;
    private ArrayList<PlayerEffect> myPlayers;
    private ArrayList<SnortEffect> myPools;
    public EffectSource soundManager;
    /**
     * This field and the other model fields below keep their defaults until readStageModel runs.
     */
    public double sunElevation;
    public boolean isSunRising;
    public String seasonId;
    public MomentWeather weather;
    public float tem;
    public float windSpeed;
    public float msGmt;
    /**
     * Null unless the current precipitation is rain or hail.
     */
    public String rainIntensity;
	public YoStageModel stageModel;
	/**
	 * Set by the owner when it wants one; when present it is paused and disposed together with the
	 * effects.
	 */
	public TimerQueue timerQueue;

    public UniversalSoundContext(EffectSource soundManager, YoStageModel stageModel) {
        this.soundManager = soundManager;
        this.stageModel = stageModel;
    }

    public void add(LoopEffect loopEffect) {
        if (this.myLoops == null) {
            this.myLoops = new ArrayList();
        }
        this.myLoops.add(loopEffect);
    }

    public void add(SnortEffect snortEffect) {
        if (this.myPools == null) {
            this.myPools = new ArrayList();
        }
        this.myPools.add(snortEffect);
    }

    public void add(PlayerEffect playerEffect) {
        if (this.myPlayers == null) {
            this.myPlayers = new ArrayList();
        }
        this.myPlayers.add(playerEffect);
    }

    public void dispose() {
        // The queue is nulled after disposal, so a repeated dispose skips it.
        if (this.timerQueue != null) {
            this.timerQueue.dispose();
            this.timerQueue = null;
        }
        int n;
        int i;
        if (this.myLoops != null) {
            n = this.myLoops.size();
            for (i = 0; i < n; i++) {
                ((LoopEffect) this.myLoops.get(i)).dispose();
            }
        }
        if (this.myPlayers != null) {
            n = this.myPlayers.size();
            for (i = 0; i < n; i++) {
                ((PlayerEffect) this.myPlayers.get(i)).dispose();
            }
        }
        if (this.myPools != null) {
            int poolCount = this.myPools.size();
            for (int poolIndex = 0; poolIndex < poolCount; poolIndex++) {
                ((SnortEffect) this.myPools.get(poolIndex)).dispose();
            }
        }
    }

    public boolean isWinterOrNaked() {
        // The season constant is the receiver of equals, so a null seasonId yields false instead
        // of throwing.
        return SeasonMap.SEASON_WINTER.equals(this.seasonId) || SeasonMap.SEASON_NAKED.equals(this.seasonId);
    }

    public void readStageModel() {
        // Requires stageModel and its moment model to be populated; every value is read from it in
        // one pass.
        MomentModel momentModel = this.stageModel.model;
        this.sunElevation = momentModel.astro.sunMoonState.sunPosition.elevation;
        this.seasonId = momentModel.day.getSeasonId();
        this.isSunRising = AstroUtil.isRising(momentModel.astro.sunMoonState.sunPosition);
        this.msGmt = this.stageModel.moment.getGmt();
        MomentWeather weather = this.stageModel.getWeather();
        this.weather = weather;
        this.tem = weather.temperature.getValue();
        this.windSpeed = weather.wind.speed.getValue();
        // Reset on each read so an intensity from earlier rain does not survive into dry weather.
        this.rainIntensity = null;
        Precipitation precipitation = weather.sky.precipitation;
        // Hail counts as rain here, so both report their intensity.
        if (precipitation.isRain() || precipitation.isHail()) {
            this.rainIntensity = precipitation.intensity;
        }
    }

    public void setPlay(boolean play) {
        // Pausing the queue first stops scheduled events before the effects themselves are paused.
        if (this.timerQueue != null) {
            this.timerQueue.setPlay(play);
        }
        int n;
        int i;
        if (this.myLoops != null) {
            n = this.myLoops.size();
            for (i = 0; i < n; i++) {
                ((LoopEffect) this.myLoops.get(i)).setPlay(play);
            }
        }
        if (this.myPlayers != null) {
            n = this.myPlayers.size();
            for (i = 0; i < n; i++) {
                ((PlayerEffect) this.myPlayers.get(i)).setPlay(play);
            }
        }
        if (this.myPools != null) {
            int poolCount = this.myPools.size();
            for (int poolIndex = 0; poolIndex < poolCount; poolIndex++) {
                ((SnortEffect) this.myPools.get(poolIndex)).setPlay(play);
            }
        }
    }
}
