package com.instabug.apm

import com.instabug.apm.configuration.cp.FeatureAvailabilityCallback
import com.instabug.apm.di.ServiceLocator
import com.instabug.apm.logger.APMLogger
import com.instabug.apm.sanitization.AsyncSanitizer
import com.instabug.apm.util.NativeAppGuard
import com.instabug.library.logging.listeners.networklogs.NetworkLogSnapshot

/**
 * Static entry points that forward to the lazily resolved ApmImplementation; only sanitizer
 * registration adds its own guard.
 */
object InternalAPM {

    /**
     * Resolved from ServiceLocator on first use, not when the object loads. The default lazy mode
     * synchronizes that first resolution across threads.
     */
    private val apmImplementation: ApmImplementation by lazy(ApmImplementationProvider)

    /**
     * Registers a network log sanitizer; not allowed from a native app
     *
     * @param sanitizer The sanitizer to register
     */
    @JvmStatic
    fun _registerNetworkLogSanitizer(sanitizer: AsyncSanitizer<NetworkLogSnapshot>?) {
        // A null sanitizer is passed through as given. In a native app it is never registered, and
        // only a warning is logged.
        if (NativeAppGuard.isNonNativeApp()) {
            apmImplementation.registerNetworkLogSanitizer(sanitizer)
        } else {
            APMLogger.logSDKWarning("sanitizer was not registered as it's not allowed to be registered from native app")
        }
    }

    /**
     * starts UI Trace
     *
     * @param screenName
     * @param microTimeStamp The start time stamp in microseconds
     * @param traceId        The trace ID
     * */
    @JvmStatic
    fun _startUiTraceCP(screenName: String, microTimeStamp: Long, traceId: Long) {
        apmImplementation.startUiTraceCP(screenName, microTimeStamp, traceId)
    }

    /**
     * Ends a screen loading trace
     *
     * @param timeStampMicro The end timestamp in microseconds
     * @param uiTraceId      The trace ID
     */
    @JvmStatic
    fun _endScreenLoadingCP(timeStampMicro: Long, uiTraceId: Long) {
        apmImplementation.endScreenLoadingCP(timeStampMicro, uiTraceId)
    }

    /**
     * reports a screen loading
     *
     * @param startTimeStampMicro The start time stamp in microseconds
     * @param durationMicro       The duration in microseconds
     * @param uiTraceId           The trace ID
     * */
    @JvmStatic
    fun _reportScreenLoadingCP(startTimeStampMicro: Long, durationMicro: Long, uiTraceId: Long) {
        apmImplementation.reportScreenLoadingCP(startTimeStampMicro, durationMicro, uiTraceId)
    }

    /**
     * Checks if a feature is enabled
     *
     * @param feature The feature to check
     * @param apiName The API to check
     */
    @JvmStatic
    fun _isFeatureEnabledCP(feature: String, apiName: String): Boolean {
        // Returns the answer directly. The overload with a callback reports it through
        // FeatureAvailabilityCallback instead.
        return apmImplementation.isFeatureEnabledCP(feature, apiName)
    }

    /**
     * Checks if a feature is enabled
     *
     * @param feature  The feature to check
     * @param apiName  The api to check
     * @param callback The callback to be called
     */
    @JvmStatic
    fun _isFeatureEnabledCP(
        feature: String,
        apiName: String,
        callback: FeatureAvailabilityCallback
    ) {
        apmImplementation.checkFeatureEnabledCP(feature, apiName, callback)
    }

    /**
     * A function object given to lazy as its initializer, so lookup waits until apmImplementation
     * is first read.
     */
    private object ApmImplementationProvider : () -> ApmImplementation {
        override fun invoke(): ApmImplementation {
            return ServiceLocator.getApmImplementation()
        }
    }
}
