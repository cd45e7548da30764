/*
 * Pairs a form field with the view built for it, if any.
 */
package com.symerex.passobank.Feature.FormEngine.entities

import android.view.View

import java.io.Serializable

data class FormGroupItem(
    var view: View? = null,
    var field: FormField
): Serializable
