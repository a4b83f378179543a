package yo.app.ui.controller

import app.main.App

/** Kept by the screen; nothing in the app drives it yet. */
class CloudsHost(val app: App)
