/*
 * Serializable value holding one validation error's id, description and diagnostics id.
 */
package com.quavovel.components.datamodels.manager.vault

import kotlinx.serialization.Serializable

@Serializable
data class PrimerRNValidationError (
    val errorId: String,
    val description: String,
    val diagnosticsId: String
)
