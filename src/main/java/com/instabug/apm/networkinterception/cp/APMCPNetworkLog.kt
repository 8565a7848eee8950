package com.instabug.apm.networkinterception.cp

/**
 * Only a namespace. In W3CExternalTraceAttributes, every value except isCaptured may be null.
 */
class APMCPNetworkLog {
    /**
     * Represents data class for W3C external trace attributes
     */
    data class W3CExternalTraceAttributes(
        val isCaptured: Boolean,
        val pid: Long?,
        val timestampSeconds: Long?,
        val fullyGeneratedTrace: String?,
        val fullyCapturedTrace: String?
    )
}
