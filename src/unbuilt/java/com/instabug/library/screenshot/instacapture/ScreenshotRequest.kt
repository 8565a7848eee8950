/*
 * Defines a screenshot request that holds an activity reference and a capture callback and is run
 * by calling start(). The factory wraps the args' activity in an ActivityReferenceManager and
 * picks the capturer that fits the args' config. It then builds a DefaultScreenshotRequest from
 * these, the root view and a new SDK core.
 */
package com.instabug.library.screenshot.instacapture

import com.instabug.library.instacapture.ActivityReferenceManager
import com.instabug.library.screenshot.ScreenshotCaptor

internal interface ScreenshotRequest {
    val activity: ActivityReferenceManager
    val listener: ScreenshotCaptor.CapturingCallback

    fun start()

    companion object Factory {
        @JvmStatic
        fun createScreenshotRequest(args: ScreenshotRequestArgs): ScreenshotRequest {
            val sdkCoreProvider = ScreenshotSdkCore.create()
            val activity = ActivityReferenceManager(args.activity())
            val pixelCopier = ScreenshotCapturer.Provider.current(args.config())
            return DefaultScreenshotRequest(
                rootView = args.rootView(),
                activity = activity,
                screenshotCapturer = pixelCopier,
                sdkCore = sdkCoreProvider)
        }
    }

}
