/*
 * Adds Result helpers that, on failure, report the error to InstabugCore and then log it through
 * IBGDiagnostics under the given tag.
 */
package com.instabug.library.util.extenstions

import com.instabug.library.core.InstabugCore

internal fun <R> Result<R>.getOrLogAndReport(
    defaultVal: R,
    message: String,
    withThrowable: Boolean = false,
    tag: String = "IBG-Core"
): R {
    // After reporting, a failure yields defaultVal, and a success yields its value unchanged.
    return runOrLogAndReport(message, withThrowable, tag)
        .getOrElse { defaultVal }
}

internal fun <R> Result<R>.runOrLogAndReport(
    message: String,
    withThrowable: Boolean = false,
    tag: String = "IBG-Core"
): Result<R> {
    return onFailure {
        InstabugCore.reportError(it, message + " ${it.message.orEmpty()}")
    }.onFailure {
        // The throwable is attached to the log entry only when withThrowable is true.
        IBGDiagnostics.e(message + it.message.orEmpty(), if (withThrowable) it else null, tag)
    }
}
