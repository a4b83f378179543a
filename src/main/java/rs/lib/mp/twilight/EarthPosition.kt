package rs.lib.mp.twilight

/** A place on the Earth, in degrees: latitude north positive, longitude east positive. */
data class EarthPosition(val latitude: Float, val longitude: Float)
