/*
 * Bridges an OkHttp asynchronous call to a suspended coroutine. A response resumes the
 * continuation with success, and an I/O failure resumes it with the error unless FailureFilter
 * says to skip it. Invoking the object as a function cancels the call.
 */
package app.checkout.core

import java.io.IOException
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class CallContinuationBridge(
    private val continuation: CancellableContinuation<Response>,
    private val call: Call,
) : Callback, (Throwable?) -> Unit {

    override fun invoke(cause: Throwable?) {
        try {
            call.cancel()
        } catch (e: Throwable) {
            // failures while cancelling are ignored
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        if (!FailureFilter.shouldSkip(call, "call", e, "e")) {
            ContinuationErrors.resumeWith(e, continuation)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        continuation.resumeWith(Result.success(response))
    }
}
