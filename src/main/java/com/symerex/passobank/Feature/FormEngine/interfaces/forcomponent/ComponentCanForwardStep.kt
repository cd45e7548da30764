/*
 * Marks a component holding a FormStepListener for moving between form steps.
 */
package com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent

import com.symerex.passobank.Feature.FormEngine.interfaces.FormStepListener

interface ComponentCanForwardStep {
    var formStepListener: FormStepListener?
}
