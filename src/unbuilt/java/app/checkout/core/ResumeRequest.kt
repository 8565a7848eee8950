/*
 * Resume action that carries a resume token together with a ResumeHandler.
 */
package app.checkout.core

import app.checkout.resume.ResumeHandler

internal class ResumeRequest(val resumeToken: String, val resumeHandler: ResumeHandler) : ResumeAction(4, 0)
