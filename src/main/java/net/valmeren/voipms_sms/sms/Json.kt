package net.valmeren.voipms_sms.sms

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import java.util.Date

/**
 * The app's one Moshi. It finds the generated adapters itself; dates are written as RFC 3339.
 */
val moshi: Moshi = Moshi.Builder()
    .add(Date::class.java, Rfc3339DateJsonAdapter())
    .build()
