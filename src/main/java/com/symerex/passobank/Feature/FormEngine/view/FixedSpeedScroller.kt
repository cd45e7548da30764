package com.symerex.passobank.Feature.FormEngine.view

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

/** A Scroller whose scrolls always last mDuration ms, whatever duration the pager asks for. */
class FixedSpeedScroller(context: Context, interpolator: Interpolator) : Scroller(context, interpolator) {
    private var mDuration = 300

    fun setMDuration(duration: Int) {
        mDuration = duration
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, mDuration)
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        super.startScroll(startX, startY, dx, dy, mDuration)
    }
}
