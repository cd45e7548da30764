/*
 * Marks a component holding a FormProgressListener for showing or hiding progress.
 */
package com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent

import com.symerex.passobank.Feature.FormEngine.interfaces.FormProgressListener

interface ComponentCanShowProgress {
    var progressListener: FormProgressListener?
}
