/*
 * Turns domain-level Klarna tokenization parameters into a versioned tokenization request in two
 * steps. First it picks the instrument body from the concrete parameter type: a checkout body
 * carries the authorization token and a vault body carries the customer token, and both carry the
 * session data. It then wraps that body according to the session intent, as either a checkout
 * request or a vault request. Both wrappers are given the serializer for the sealed request
 * interface, so the JSON shape is chosen later by the body's own toJson dispatch.
 */
package io.primer.android.klarna.implementation.tokenization.data.mapper

import io.primer.android.PrimerSessionIntent
import io.primer.android.core.data.serialization.json.JSONSerializationUtils
import io.primer.android.klarna.implementation.tokenization.data.model.KlarnaCheckoutPaymentInstrumentDataRequest
import io.primer.android.klarna.implementation.tokenization.data.model.KlarnaPaymentInstrumentDataRequest
import io.primer.android.klarna.implementation.tokenization.data.model.KlarnaVaultPaymentInstrumentDataRequest
import io.primer.android.klarna.implementation.tokenization.domain.model.KlarnaCheckoutPaymentInstrumentParams
import io.primer.android.klarna.implementation.tokenization.domain.model.KlarnaPaymentInstrumentParams
import io.primer.android.klarna.implementation.tokenization.domain.model.KlarnaVaultPaymentInstrumentParams
import io.primer.android.payments.core.tokenization.data.mapper.TokenizationParamsMapper
import io.primer.android.payments.core.tokenization.data.model.TokenizationCheckoutRequestV2
import io.primer.android.payments.core.tokenization.data.model.TokenizationRequestV2
import io.primer.android.payments.core.tokenization.data.model.TokenizationVaultRequestV2
import io.primer.android.payments.core.tokenization.domain.model.TokenizationParams

internal class KlarnaTokenizationParamsMapper :
    TokenizationParamsMapper<KlarnaPaymentInstrumentParams, KlarnaPaymentInstrumentDataRequest> {
    override fun map(
        params: TokenizationParams<KlarnaPaymentInstrumentParams>
    ): TokenizationRequestV2<KlarnaPaymentInstrumentDataRequest> {
        // This when has no else branch, so it compiles only while it covers every subtype of
        // KlarnaPaymentInstrumentParams. Each branch casts the property explicitly rather than
        // relying on a smart cast.
        val payRequest: KlarnaPaymentInstrumentDataRequest = when (params.paymentInstrumentParams) {
            is KlarnaCheckoutPaymentInstrumentParams -> with(
                params.paymentInstrumentParams as KlarnaCheckoutPaymentInstrumentParams
            ) {
                KlarnaCheckoutPaymentInstrumentDataRequest(klarnaAuthorizationToken, sessionData)
            }

            is KlarnaVaultPaymentInstrumentParams -> with(
                params.paymentInstrumentParams as KlarnaVaultPaymentInstrumentParams
            ) {
                KlarnaVaultPaymentInstrumentDataRequest(klarnaCustomerToken, sessionData)
            }
        }
        // The branches cover both intent values with no else branch, so adding a new
        // PrimerSessionIntent value will not compile until this mapping handles it.
        return when (params.sessionIntent) {
            // The serializer is looked up for the interface type rather than the concrete class,
            // so its lambda routes through toJson to the matching subtype serializer.
            PrimerSessionIntent.CHECKOUT -> TokenizationCheckoutRequestV2(
                payRequest,
                JSONSerializationUtils.getJsonObjectSerializer<KlarnaPaymentInstrumentDataRequest>()
            )

            // The vault request also gets a fixed "MULTI_USE" string and the intent's name, which
            // in this branch is always "VAULT".
            PrimerSessionIntent.VAULT -> TokenizationVaultRequestV2(
                payRequest,
                JSONSerializationUtils.getJsonObjectSerializer<KlarnaPaymentInstrumentDataRequest>(),
                "MULTI_USE",
                params.sessionIntent.name
            )
        }
    }
}
