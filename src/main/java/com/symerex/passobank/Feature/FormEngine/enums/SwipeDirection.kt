package com.symerex.passobank.Feature.FormEngine.enums

/** The swipe directions FormViewPager lets the user page in. */
enum class SwipeDirection {
    ALL, NONE, LEFT, RIGHT
}
