package com.symerex.passobank.UI.components.ab_recycler;

/** Drag and swipe handling of a recycler helper; none of the SDK's lists sets one. */
public class TouchHandler {
}
