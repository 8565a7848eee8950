/*
 * Turns card raw data into card instrument params, using the config's type as the instrument type.
 */
package app.checkout.core

import card.CardRawData
import rawdata.RawData

internal class RawDataMapper(private val config: PaymentMethodConfigData) :
    RawDataConverter<RawData, PaymentInstrumentParams> {

    override fun parseRawData(rawData: RawData): PaymentInstrumentParams {
        // Raw data that is not card data throws ClassCastException here.
        rawData as CardRawData
        // For example, "3/25" gives month "03" and year "25"; without a slash, reading index 1
        // throws.
        val expirationDate = rawData.expiryDate.split("/")

        return CardPaymentInstrumentParams(
            paymentInstrumentType = config.type,
            cardNumber = normalizeCardNumber(rawData.cardNumber),
            expirationMonth = expirationDate.first().padStart(2, '0'),
            expirationYear = expirationDate[1],
            cvv = rawData.cvv,
            cardholderName = rawData.cardholderName
        )
    }
}
