/*
 * Extends ViewPager with swipe control. For each touch event, a direction filter decides whether
 * swiping is allowed, and swipeActive can turn swiping off entirely. Each page selection also
 * turns swiping off for blockTimeMillis. initPager runs from both constructors, sets the defaults
 * (all directions, active, 100 ms block, 300 ms scroll) and installs a FixedSpeedScroller by
 * reflection so that page changes take scrollDuration. Touch events reach ViewPager only when both
 * checks pass.
 */
package com.symerex.passobank.Feature.FormEngine.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import androidx.viewpager.widget.ViewPager

import com.symerex.passobank.Feature.FormEngine.enums.SwipeDirection

class FormViewPager : ViewPager {
    /**
     * Baseline x position that isSwipeAllowed compares MOVE events against.
     */
    private var initialXValue = 0f

    /*Allowed swipe direction to user*/
    private var direction: SwipeDirection? = null

    /*For active or inactive swipe*/
    var swipeActive = false

    /*After a page is selected, block swiping for this time */
    var blockTimeMillis = 0

    constructor(context: Context) : super(context) {
        initPager()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initPager()
    }

    /*Initialize pager*/
    private fun initPager() {
        direction = SwipeDirection.ALL
        swipeActive = true
        blockTimeMillis = 100

        // onPageSelected also fires on programmatic page changes, so those block swiping briefly
        // too.
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                disableSwipeTemporary()
            }
        })

        // Scroll duration for between item change
        scrollDuration = 300
        // scrollDuration is assigned before the scroller exists, so its setter skips the scroller.
        // addCustomScroller then applies the stored 300 ms itself.
        addCustomScroller()
    }

    var scrollDuration = 0
        set(value) {
            field = value
            // The null-check lets the setter run before addCustomScroller. The value is still
            // stored and picked up once the scroller is created.
            scroller?.setMDuration(scrollDuration)
        }

    private var scroller: FixedSpeedScroller? = null

    // Replaces ViewPager's private scroller so the page change duration can be controlled
    private fun addCustomScroller() {
        try {
            // Reflection on ViewPager's private mScroller field. If the lookup or assignment
            // throws, the stack trace is printed and the pager keeps its own scroller and default
            // timing.
            val scrollerField = ViewPager::class.java.getDeclaredField("mScroller")
            scrollerField.isAccessible = true
            val interpolator: Interpolator = LinearInterpolator()
            scroller = FixedSpeedScroller(context, interpolator)
            scroller?.setMDuration(scrollDuration)
            scrollerField[this] = scroller
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Returning false leaves the gesture to child views instead of letting the pager intercept
        // it.
        if (isSwipeAllowed(ev) && swipeActive) {
            return super.onInterceptTouchEvent(ev)
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (isSwipeAllowed(ev)) {
            // The baseline is overwritten on every allowed event, so a later MOVE is measured
            // against the previous event's x rather than the original down point.
            initialXValue = ev.x
            if (swipeActive) {
                return super.onTouchEvent(ev)
            }
        }
        return false
    }

    /**
     * ALL and NONE decide at once. Otherwise DOWN records the start x, and a MOVE is refused by
     * its sign. With RIGHT, start 100 and current 140 give diffX 40 > 0, so the result is false.
     * With LEFT, a negative diffX is refused. A zero diffX and all other actions pass.
     */
    private fun isSwipeAllowed(event: MotionEvent): Boolean {
        if (direction == SwipeDirection.ALL) return true
        if (direction == SwipeDirection.NONE) return false
        if (event.action == MotionEvent.ACTION_DOWN) {
            initialXValue = event.x
            return true
        }
        if (event.action == MotionEvent.ACTION_MOVE) {
            try {
                val diffX: Float = event.x - initialXValue
                if (diffX > 0 && direction == SwipeDirection.RIGHT) {
                    return false
                } else if (diffX < 0 && direction == SwipeDirection.LEFT) {
                    return false
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return true
    }

    /*For select allowed swipe direction*/
    fun setAllowedSwipeDirection(direction: SwipeDirection) {
        this.direction = direction
    }

    /*Temporary disable swipe one page between blockTimeMillis*/
    fun disableSwipeTemporary() {
        // A blockTimeMillis of zero skips the block. Otherwise, after the delay (100 ms by
        // default), the posted action sets swipeActive back to true, even if a caller switched it
        // off in the meantime.
        if (blockTimeMillis != 0) {
            swipeActive = false
            postDelayed({ swipeActive = true }, blockTimeMillis.toLong())
        }
    }
}
