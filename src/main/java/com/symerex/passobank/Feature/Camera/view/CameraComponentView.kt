package com.symerex.passobank.Feature.Camera.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentBaseInterface
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentCanAddCustomParameter
import com.symerex.passobank.Feature.FormEngine.interfaces.forcomponent.ComponentCanForwardStep

/**
 * The photo step as a form component: the view the form engine places, showing [fragment] as a child
 * fragment of [host] once it is on screen; the engine's calls go to the fragment.
 */
class CameraComponentView(context: Context, private val host: Fragment, private val fragment: CameraFragment) :
    FrameLayout(context), ComponentBaseInterface by fragment, ComponentCanForwardStep by fragment,
    ComponentCanAddCustomParameter by fragment {

    init {
        id = View.generateViewId()
    }

    override fun setEnabled(value: Boolean) {
        super.setEnabled(value)
        fragment.setEnabled(value)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        post {
            if (!fragment.isAdded && isAttachedToWindow && host.isAdded)
                host.childFragmentManager.beginTransaction().add(id, fragment).commitNowAllowingStateLoss()
        }
    }
}
