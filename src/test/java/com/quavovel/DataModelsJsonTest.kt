/*
 * Pins the JSON shape of two serializable data models under the default Json configuration: a
 * wrapper whose list becomes an array under its property name, and a sealed hierarchy whose
 * subclass is tagged. Each test decodes its own output and compares it with the input, so equality
 * of the data classes must cover every field.
 */
package com.quavovel

import com.quavovel.components.datamodels.manager.vault.PrimerRNValidationError
import com.quavovel.components.datamodels.manager.vault.PrimerRNValidationErrors
import com.quavovel.datamodels.banks.BanksCollectableDataRN
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class DataModelsJsonTest {

    @Test
    fun validationErrorsRoundTripAsAnObjectWithAnArray() {
        val errors = PrimerRNValidationErrors(
            listOf(PrimerRNValidationError("e1", "card invalid", "d1"), PrimerRNValidationError("e2", "cvv", "d2"))
        )
        val json = Json.encodeToString(errors)
        assertEquals(
            """{"validationErrors":[{"errorId":"e1","description":"card invalid","diagnosticsId":"d1"},""" +
                """{"errorId":"e2","description":"cvv","diagnosticsId":"d2"}]}""",
            json
        )
        assertEquals(errors, Json.decodeFromString<PrimerRNValidationErrors>(json))
    }

    @Test
    fun sealedBankDataIsTaggedWithItsClass() {
        val value: BanksCollectableDataRN = BanksCollectableDataRN.BankIdRN("ing")
        val json = Json.encodeToString(value)
        // The default class discriminator key is "type", and its value is the subclass's fully
        // qualified serial name.
        assertEquals("""{"type":"com.quavovel.datamodels.banks.BanksCollectableDataRN.BankIdRN","id":"ing"}""", json)
        assertEquals(value, Json.decodeFromString<BanksCollectableDataRN>(json))
    }
}
