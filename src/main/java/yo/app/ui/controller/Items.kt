package yo.app.ui.controller

import app.forecast.ui.ForecastTimeBarController
import app.forecast.ui.ForecastTimelineController
import app.forecast.ui.LocationHeaderItem
import app.forecast.ui.TimeBarSwitchController

/** The time bar of the screen. */
class TimeBarController(screen: AppScreen) : ForecastTimeBarController(screen.app)

/** The forecast panel of the screen. */
class ForecastItem(screen: AppScreen) : ForecastTimelineController(screen.app)

/** The timeline button of the screen. */
class TimelineItem(screen: AppScreen) : TimeBarSwitchController(screen.app)

/** The panel that keeps the location's name on the screen. */
typealias RetainedPanel = LocationHeaderItem

/** The flow of the screen's info messages. */
typealias InfoFlowController = app.forecast.ui.InfoFlowController
