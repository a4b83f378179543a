package yo.lib.model.location.geo

/** The place the device was last found at: its location id and the landscape chosen for "home" there. */
class GeoLocationInfo {
    var locationId: String? = null
    var landscape: String? = null
}
