package yo.app.ui

import yo.app.ui.controller.AppScreen

/** Kept by the screen; nothing in the app drives it yet. */
class NowWeatherController(val screen: AppScreen)
