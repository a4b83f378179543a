/*
 * Lays weather icons along a TimeBar. For today, a large live icon goes at the current time and
 * small icons follow the forecast intervals from now to midnight; other days show all of that
 * day's intervals. Overlapping icons are resolved by precipitation level, neighbours with the same
 * icon are merged, and wide gaps are refilled with evenly spaced extra icons. Small icons are
 * pooled by name and a counter that onLayout resets after hiding every child, so both of its
 * layoutIntervals calls share one pool. A MomentModel, alive only while the layer is on a stage,
 * supplies the live weather; changes to it or to the location's weather schedule a new layout.
 */
package app.temperature;

import rs.lib.mp.Debug;

import java.util.List;

import app.session.ThreadSession;
import app.weather.skyicon.WeatherIconView;

import engine.core.Log2;
import app.render.gl.FrameAnimation;
import rs.lib.mp.event.DataEvent;

import rs.lib.gl.view.RsControl;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.time.TimeUtil;
import rs.lib.time.Moment;

import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.WeatherInterval;

public class WeatherLayer extends RsControl {
    private static final long HOUR = 3600000L;
    private static final long DAY = 86400000L;

    private TimeBar owner;
    /**
     * Relayout happens only when the whole location, its weather or its info changed.
     */
    private EventListener weatherListener = (e) -> {
        LocationDelta delta = (LocationDelta) ((DataEvent) e).data;
        if(delta.all || delta.weather!=null || delta.info) markChildrenChanged();
    };
    private EventListener forecastListener = (e) -> {
        onWeatherChange();
    };
    private MomentModel momentModel;
    private FrameAnimation smallIcons;
    private FrameAnimation largeIcons;

    public void onWeatherChange() {
        requestUpdate();
    }


    /**
     * Index of the next pooled icon; it runs on across both layoutIntervals calls of one pass, so
     * tomorrow's icons never reuse today's.
     */
    private int iconCounter = 0;
    /**
     * When false, overlapping icons are resolved and equal neighbours merged in layoutIntervals.
     */
    private boolean allowOverlap = false;

    public WeatherLayer(TimeBar owner) {
        this.owner = owner;
        name = "weatherLayer";

        // Forecast icons use the small atlas and the live icon the large one; both come from the
        // current thread session's stage.
        smallIcons = new FrameAnimation(ThreadSession.current().stage.getTextures("weather_icons"));
        largeIcons = new FrameAnimation(ThreadSession.current().stage.getTextures("weather_icons_large"));

    }

    private void placeIcons(WeatherIconView target, float targetRight) {
        placeIconsSpaced(target, targetRight, false);
    }

    /**
     * Fills the space between target's right edge (less a 2*scale border) and targetRight with up
     * to four extra icons. Example: target x 100, width 24, scale 1 gives left 122, w 20, step 50;
     * with targetRight 272, free 150 gives 3 icons, spare 90 and offset 22.5, so icons go at
     * 144.5, 187 and 229.5. When evenlySpaced, the offset is 30 (no gap after the last); with zero
     * icons the loop does not run.
     */
    private void placeIconsSpaced(WeatherIconView target, float targetRight, boolean evenlySpaced) {
        if(target == null) return;
        if(Float.isNaN(targetRight)) {
            Log2.error("endX is Float.NaN");
            return;
        }
        float scale = requireStage().getDisplayController().getScale();
        float zone = owner.getMoment().getTimeZone();


        float border = 2 * scale;
        float left = target.getX() + target.getWidth() - border;

        float w = target.getWidth() - border * 2;


        float free = targetRight - left;
        float stepFactor = 1.5f;
        float step = w+w*stepFactor;
        int amount = (int) Math.floor(free / step);
        if (amount > 4) amount = 4;

        float spare = free - w*amount;

        float offsetMin = spare/(amount+1);
        if(evenlySpaced) offsetMin = spare/amount;

        float start = left+offsetMin;
        ForecastWeather weatherForecast = owner.getLocation().weather.forecast;
        for (int i = 0; i < amount; i++) {
            float x = start + i * (w + offsetMin);
            // Each x is turned back into a local time, then shifted by the zone's hours in ms to
            // get GMT. Slots with no forecast interval are skipped.
            long timestamp = owner.xToTime(x)- (long) (3.6E06F * zone);

            WeatherInterval pi = weatherForecast.findForecastIntervalForGmt(timestamp);
            if(pi==null)continue;
            boolean night =         owner.getLocation().isNightAtGmt(timestamp);
            WeatherIconView t = nextIcon();
            t.setWeather(pi.getWeather(), night);
            t.setX(x);
            t.setY(target.getY());
        }
    }

    /**
     * from and to are local times. Clamp points use the next midnight after from, less one second,
     * so nothing spills past the day.
     */
    private void layoutIntervals(long from, long to) {
        float scale = requireStage().getDisplayController().getScale();
        long layoutStartMs = System.currentTimeMillis();
        Moment w = owner.getMoment();

        float zone = w.getTimeZone();
        long anchor = TimeUtil.trimToDay(from);
        long zoneOffset = TimeUtil.getLocalNow(zone);
        // Counts as today only when the moment is today and from lies on the moment's local day;
        // the tomorrow pass therefore never gets a live icon.
        boolean today =w.isToday() && TimeUtil.trimToDay(from) == w.getLocalDay();
        long timestamp = anchor + DAY;
        WeatherIconView liveIcon = null;
        float liveRight = Float.NaN;
        long lastDate = timestamp - 1000;
        float endLimit = owner.timeToX(lastDate);

        if(today) {
            liveIcon = obtainLiveIcon();
            TimeUtil.getGmtNow();
            boolean night = momentModel.isNight();
            liveIcon.setWeather(momentModel.weather, night);
            liveRight = owner.timeToX(zoneOffset);
            // The live icon is centred on the current time, moved 2*scale to the left.
            liveIcon.setX(liveRight-2*scale - liveIcon.getWidth()/2);
            liveIcon.setY((0));

        }

        ForecastWeather forecastBound = owner.getLocation().weather.forecast;
        List<WeatherInterval> ms = forecastBound.getForecastIntervals();
        // Today starts at the forecast point half an hour from now; other days start at local
        // midnight converted to GMT. If only one end is found, the range is widened to the first
        // or last interval; if neither is found, nothing is laid out.
        int n = forecastBound.findForecastPointIndexForGmt(today?TimeUtil.getGmtNow()+HOUR/2:TimeUtil.localToGmt(anchor, zone));
        int i2 = forecastBound.findForecastPointIndexForGmt(TimeUtil.localToGmt(to, zone));
        if(n==-1 && i2!=-1) n=0;
        if(n!=-1 && i2==-1) i2 = ms.size()-1;

        if ( n == -1 ) return;
        if(today ) {
            owner.timeToX(zoneOffset+HOUR/2);

        }

        WeatherIconView prevIcon = null;
        WeatherIconView pendingIcon = null;
        boolean shifted = false;
        for(int i=n;i<=i2;i++) {
            WeatherInterval m = ms.get(i);
            // Interval bounds are shifted from GMT to local by zone hours in ms. For today they
            // are clamped to one second before midnight, and x is clamped to the left margin.
            long zoneShift = (long) (zone * 3.6E06F);
            long start = m.getStart()+zoneShift;
            if(today&& start>=timestamp) start = lastDate;
            float x = owner.timeToX(start);
            long end = m.getEnd()+zoneShift;
            if(today && end>=timestamp) end = lastDate;
            float xEnd =owner.timeToX(end);
            if(x<owner.margin) {
                x = owner.margin;
            }
            boolean night = owner.getLocation().isNightAtGmt(m.getStart());
            WeatherIconView t = nextIcon();
            t.setWeather(m.getWeather(), night);
            boolean sameWeather = prevIcon!=null && t.iconIndex == prevIcon.iconIndex;

            // keep clear of the live icon
            if(today && !Float.isNaN(liveRight) ) {
                float licon = liveIcon.getX()+liveIcon.getWidth()+t.getWidth()/2;
                if (x<licon) {
                    if(liveIcon.iconIndex==t.iconIndex) {
                        t.setVisible3(false);
                    }  else {
                        x = owner.timeToX(zoneOffset + HOUR / 2);
                        if(WeatherIconView.precipitationLevel(t.iconIndex)!=0) {
                            float left = x-t.getWidth() / 2 + 4 * scale;
                            if(liveIcon.getX()+liveIcon.getWidth()>left) {
                                liveIcon.setX(left - liveIcon.getWidth());
                            }
                        } else {
                            x = licon;
                        }
                    }

                }

            }
            // Icons whose right edge would pass the end-of-day x plus the margin are hidden.
            if(t.getWidth()+x>endLimit + owner.margin) {

                t.setVisible3(false);
            }
            t.setX((int) (x-t.getWidth()/2));
            t.setY((int) (2*scale));

            // resolve overlap with the icon on the left
            WeatherIconView leftIcon = pendingIcon==null?prevIcon:pendingIcon;
            float overlap = leftIcon!=null?leftIcon.getX()+leftIcon.getWidth()-0-(t.getX()+0):0;
            if(overlap>0 && !allowOverlap) {
                int k1 = WeatherIconView.precipitationLevel(t.iconIndex);
                int k2 = WeatherIconView.precipitationLevel(leftIcon.iconIndex);
                if(k2<k1) {
                    leftIcon.setVisible3(false);
                    shifted = false;
                } else if(!(overlap > (t.getWidth()-0)/2) || !shifted || k2>k1) {
                    t.setX(leftIcon.getX()+leftIcon.getWidth()-0);
                    shifted = true;
                } else if(sameWeather) {
                    t.setVisible3(false);
                    if(pendingIcon!=null) {
                        t = pendingIcon;
                        pendingIcon = null;
                    } else {
                        t = null;
                        shifted = false;
                    }
                } else if(pendingIcon!=null) {
                    pendingIcon.setVisible3(false);
                    if(t.getX()+0 < leftIcon.getX()+0) {
                        t.setX(leftIcon.getX()-0);
                    } else {
                        shifted = false;
                    }
                } else {
                    shifted = false;
                }
            } else {
                shifted = false;
            }

            // A visible pending icon becomes the committed one, and the gap between it and the old
            // committed icon is filled with extra icons.
            if(pendingIcon!=null && pendingIcon.isVisible()) {
                placeIcons(prevIcon, pendingIcon.getX()+0);
                prevIcon = pendingIcon;
            }
            // merge with the previous icon when the weather is the same
            if(prevIcon!=null && t!=null && t.isVisible() && prevIcon.iconIndex==t.iconIndex && !allowOverlap) {
                float p0p = prevIcon.getPrecipitationProbability();
                float tp = t.getPrecipitationProbability();
                if (!Float.isNaN(tp)&&!Float.isNaN(p0p) && tp >p0p) {
                    prevIcon.setPrecipitationProbability(tp);
                }
                t.setVisible3(false);
                pendingIcon = null;
                shifted = false;
            } else {
                pendingIcon = t;
            }
            // On the last interval, the tail is filled up to that interval's end x, evenly spaced.
            if(i == i2 && prevIcon!=null) {
                if(pendingIcon!=null && pendingIcon.isVisible()) {
                    placeIcons(prevIcon, pendingIcon.getX()+0);
                    placeIconsSpaced(pendingIcon, xEnd, true);
                }
                else {
                    placeIconsSpaced(prevIcon, xEnd, true);
                }
            }


        }
        if(Debug.verbose) Log2.debug("WeatherLayer.doLayout() ms="+(System.currentTimeMillis()-layoutStartMs));

    }

    /**
     * Reuses icon_<iconCounter> when it exists, otherwise creates a small-frame icon; each call
     * makes it visible at alpha 0.9.
     */
    private WeatherIconView nextIcon() {
        String tempName = "icon_" + iconCounter;
        iconCounter++;
        WeatherIconView icon = (WeatherIconView) findDob(tempName);
        if (icon == null) {
            icon = new WeatherIconView(smallIcons.getFrames());
            icon.name = tempName;
            addChild(icon);
        }
        icon.setVisible3(true);
        icon.setAlpha(0.9f);
        return icon;
    }

    /**
     * Kept under a fixed name outside the counter, so every layout reuses one large icon; only its
     * alpha is reset here.
     */
    private WeatherIconView obtainLiveIcon() {
        String tempName = "icon_live";
        WeatherIconView icon = (WeatherIconView) findDob(tempName);
        if (icon == null) {
            icon = new WeatherIconView(largeIcons.getFrames());
            icon.name = tempName;
            addChild(icon);
        }
        icon.setAlpha(1f);
        return icon;
    }

    @Override
    protected void onLayout() {
        Moment w = owner.getMoment();
        boolean todayMode = w.isToday();
        float scale = requireStage().getDisplayController().getScale();
        long t = w.getLocalDay();
        int n = getChildren().size();
        // Casts every child to WeatherIconView, so only icons may be added to this layer; all are
        // hidden first and each pass shows what it places.
        for (int c = 0; c < n; c++) {
            WeatherIconView i = (WeatherIconView) getChildren().get(c);
            i.setVisible3(false);
        }
        setTargetY(25 *scale);


        iconCounter = 0;



        // Today starts at the current local time; any other day starts at its local midnight.
        long low = todayMode? TimeUtil.getLocalNow(w.getTimeZone()):t;
        long to = t+DAY;
        layoutIntervals(low, to);

        // Tomorrow's icons span from the next midnight to the time at the layer's right edge.
        if(owner.isTomorrowVisible() && todayMode) {
            layoutIntervals(to, owner.xToTime(getWidth()));
        }
        boolean rtl = LocaleManager.rtl;
        int n2 = getChildren().size();
        for (int i = 0; i < n2; i++) {
            WeatherIconView i1 = (WeatherIconView) getChildren().get(i);
            if(!i1.isVisible()) continue;
            if(!rtl)continue;
            // In right-to-left locales positions are mirrored; e.g. width 400, x 50 and icon width
            // 24 give 326.
            i1.setX(getWidth()-i1.getX()-i1.getWidth());
        }
    }


    @Override
    protected void onDispose() {
        // Releases both texture animations created in the constructor.
        smallIcons.dispose();
        smallIcons = null;
        largeIcons.dispose();
        largeIcons =null;


    }

    @Override
    protected void onStageAdded() {
        super.onStageAdded();
        owner.getLocation().onChange.add(weatherListener);
        // A new MomentModel is made on each stage add and disposed in onStageRemoved; its weather
        // listener is added and removed in the same pairing.
        momentModel = new MomentModel(owner.getLocation(), "WeatherLayer");
        momentModel.weather.onChange.add(forecastListener);
        momentModel.setEnabled(true);
        markChildrenChanged();
    }

    @Override
    protected void onStageRemoved() {
        owner.getLocation().onChange.remove(weatherListener);
        momentModel.weather.onChange.remove(forecastListener);
        momentModel.dispose();
        momentModel = null;
        super.onStageRemoved();
    }
}
