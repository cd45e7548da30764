package com.symerex.passobank.Feature.FormEngine.entities

import com.google.gson.annotations.SerializedName

/** The towns of a city. */
class TownListResponse(@SerializedName("TownList") val townList: ArrayList<AdditionalInfo>? = null)
