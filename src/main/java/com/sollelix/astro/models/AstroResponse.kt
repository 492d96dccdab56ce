package com.sollelix.astro.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Answer of the time-zone lookup: a status ("OK", "ZERO_RESULTS") and the zone id of the place.
 */
@Keep
class AstroResponse(
    var status: String? = null,
    @SerializedName("timeZoneId")
    var timeZone: String? = null
)
