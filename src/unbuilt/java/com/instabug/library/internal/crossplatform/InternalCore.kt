package com.instabug.library.internal.crossplatform

import com.instabug.library.internal.servicelocator.CoreServiceLocator

/**
 * Exposes the core feature state APIs.
 */
internal object InternalCore {

    /**
     * Function to check if any feature is enabled or not.
     *
     * @param feature     The feature that being checked for its state
     * @param callback    Called back with the state of the feature
     */
    fun _isFeatureEnabled(feature: Int, callback: FeatureStateCallback) {
        // Asynchronous form: the state arrives through the callback instead of as a return value.
        CoreFeatureFlags.featureManager.checkFeature(feature, callback)
    }


    fun _setFeaturesStateListener(listener: FeaturesStateListener?) {
        CoreFeatureFlags.featureManager.setFeaturesStateListener(listener)
    }

    fun _setOnFeaturesUpdatedListener(listener: OnFeaturesUpdatedListener?) {
        CoreServiceLocator.getOnFeaturesUpdatedHandler().setListener(listener)
    }

    /**
     * Synchronous overload of the callback version above; returns the state directly.
     */
    fun _isFeatureEnabled(feature: Int): Boolean =
            CoreFeatureFlags.featureManager.isFeatureEnabled(feature)
}
