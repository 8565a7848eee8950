package com.instabug.library.internal.crossplatform

/**
 * Enabled state of the core features.
 */
internal data class CoreFeaturesState(
        val isW3CExternalTraceIdEnabled: Boolean,
        val isAttachingGeneratedHeaderEnabled: Boolean,
        val isAttachingCapturedHeaderEnabled: Boolean,
)
