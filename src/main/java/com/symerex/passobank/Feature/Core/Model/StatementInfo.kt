package com.symerex.passobank.Feature.Core.Model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A credit card's statements, newest first. */
class StatementInfo(@SerializedName("Statements") val statements: List<StatementInfoResponse>?) : Serializable
