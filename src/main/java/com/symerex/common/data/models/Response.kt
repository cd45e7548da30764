/*
 * Marks models that convert to JSON and are Java-serializable.
 */
package com.symerex.common.data.models

import java.io.Serializable

interface Response : JSONConvertable, Serializable
