/*
 * Models email address, first name and last name as serializable variants of one sealed type, each
 * wrapping a raw string and carrying a fixed field key.
 */
package com.quavovel.datamodels.ach

import kotlinx.serialization.Serializable

@Serializable
sealed interface AchUserDetailsCollectableDataRN {
    @Serializable
    data class EmailAddressRN(
        val value: String
    ): AchUserDetailsCollectableDataRN {
        /**
         * Set in the class body rather than the constructor, so every instance of a variant
         * reports the same key.
         */
        val validatableDataName: String = "emailAddress"
    }

    @Serializable
    data class FirstNameRN(
        val value: String
    ): AchUserDetailsCollectableDataRN {
        val validatableDataName: String = "firstName"
    }

    @Serializable
    data class LastNameRN(
        val value: String
    ): AchUserDetailsCollectableDataRN {
        val validatableDataName: String = "lastName"
    }
}
