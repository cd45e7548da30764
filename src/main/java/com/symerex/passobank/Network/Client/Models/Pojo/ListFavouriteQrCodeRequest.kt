package com.symerex.passobank.Network.Client.Models.Pojo

import com.google.gson.annotations.SerializedName

/** Asks for a stored list by its key (the favourite QR codes: "QR_FAVOURITE_LIST"). */
class ListFavouriteQrCodeRequest(@SerializedName("Key") val key: String)
