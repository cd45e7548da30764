package com.symerex.passobank.Network.Utils

import com.google.gson.Gson

/** The one Gson of the card SDK's network layer. */
object GsonProvider {
    val gson: Gson = Gson()
}
