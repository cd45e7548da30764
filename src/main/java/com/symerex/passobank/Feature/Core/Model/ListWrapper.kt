package com.symerex.passobank.Feature.Core.Model

import java.io.Serializable

/** Carries a list through a Bundle. */
class ListWrapper<T>(val list: List<T>) : Serializable
