/*
 * A repository reaches the server through the DataProvider it exposes.
 */
package com.symerex.common.data.repositories

import com.symerex.common.data.providers.DataProvider

interface Repository {
    val dataProvider: DataProvider
}
