package com.symerex.passobank.Feature.Core.Model

/** ASQ_GET_SECURITY_INFORMATION reply: the demographic question whose two letters unblock the ASQ. */
class AsqBlockQuestion(
    val questionId: String? = null,
    val question: String? = null,
    val firstIndex: Int = 0,
    val secondIndex: Int = 0
)
