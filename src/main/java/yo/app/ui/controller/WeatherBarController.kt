package yo.app.ui.controller

/** Kept by the screen; nothing in the app drives it yet. */
class WeatherBarController(val screen: AppScreen)
