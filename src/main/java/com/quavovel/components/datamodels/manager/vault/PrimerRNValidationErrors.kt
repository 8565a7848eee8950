/*
 * Serializable wrapper that carries a list of validation errors as one object.
 */
package com.quavovel.components.datamodels.manager.vault

import kotlinx.serialization.Serializable

@Serializable
data class PrimerRNValidationErrors (
    val validationErrors: List<PrimerRNValidationError>
)
