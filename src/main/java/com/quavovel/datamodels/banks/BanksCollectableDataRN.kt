/*
 * Serializable sealed type for bank-list inputs, holding either filter text or a bank id, each
 * variant tagged with its own validation name.
 */
package com.quavovel.datamodels.banks

import kotlinx.serialization.Serializable

@Serializable
sealed interface BanksCollectableDataRN {
    @Serializable
    data class FilterRN(
        val text: String
    ) : BanksCollectableDataRN {
        val validatableDataName: String = "bankListFilter"
    }

    @Serializable
    data class BankIdRN(
        val id: String,
    ) : BanksCollectableDataRN {
        val validatableDataName: String = "bankId"
    }
}
