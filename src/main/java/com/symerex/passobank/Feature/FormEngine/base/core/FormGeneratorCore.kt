/*
 * Holds the state shared by a form generator: a string-to-string config map, the ordered list of
 * form groups, and nullable references to its collaborators, which are assigned from outside after
 * construction. Progress requests go to the host interface when one is set and do nothing
 * otherwise. The group-creation, focus, next and keyboard hooks are empty here, so they do nothing
 * unless a subclass overrides them.
 */
package com.symerex.passobank.Feature.FormEngine.base.core

import com.symerex.passobank.Feature.FormEngine.entities.FormGroup
import com.symerex.passobank.Feature.FormEngine.interfaces.FormFetchDataListener
import com.symerex.passobank.Feature.FormEngine.interfaces.FormHostInterface
import com.symerex.passobank.Feature.FormEngine.interfaces.FormProgressListener
import com.symerex.passobank.Feature.FormEngine.interfaces.FormStepListener
import com.symerex.passobank.Feature.FormEngine.interfaces.InitDataController

open class FormGeneratorCore : FormProgressListener {

    internal val configData = HashMap<String, String>()
    var initDataController: InitDataController? = null
    var formHostInterface: FormHostInterface? = null
    var formStepListener: FormStepListener? = null
    var fetchDataListener: FormFetchDataListener? = null
    /**
     * Groups are kept in insertion order.
     */
    internal val formGroups = ArrayList<FormGroup>()

    override fun showProgress() {
        formHostInterface?.showProgress()
    }

    override fun hideProgress() {
        formHostInterface?.hideProgress()
    }

    open fun createFormGroup(title: String) {

    }

    open fun focusOnFirstSection() {}

    open fun onNextClicked() {}

    open fun hideKeyboard() {}
}
