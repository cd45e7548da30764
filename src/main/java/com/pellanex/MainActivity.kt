package com.pellanex

import com.facebook.react.ReactActivity

/** The app's launcher activity: React Native's activity showing the JS app's main component. */
class MainActivity : ReactActivity() {
    override fun getMainComponentName(): String = "Pellanex"
}
