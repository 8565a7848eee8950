/*
 * Lets the shared remote tokenization data source carry Klarna instrument bodies, passing the HTTP
 * client and the API version supplier straight to the base class, since this class adds no members
 * of its own.
 */
package io.primer.android.klarna.implementation.tokenization.data.datasource

import io.primer.android.core.data.network.PrimerHttpClient
import io.primer.android.core.data.network.utils.PrimerApiVersion
import io.primer.android.klarna.implementation.tokenization.data.model.KlarnaPaymentInstrumentDataRequest
import io.primer.android.payments.core.tokenization.data.datasource.BaseRemoteTokenizationDataSource

internal class KlarnaPayRemoteTokenizationDataSource(
    primerHttpClient: PrimerHttpClient,
    apiVersion: () -> PrimerApiVersion
) : BaseRemoteTokenizationDataSource<KlarnaPaymentInstrumentDataRequest>(
    primerHttpClient,
    apiVersion
)
