/*
 * Ends a mocked flow by reading the cached configuration and sending an empty request to its host
 * URL through the remote data source, reporting the outcome as a Result instead of throwing. It
 * also reports whether the cached session names a mocked host. Both methods read the same cached
 * configuration through get().
 */
package io.primer.android.configuration.mock.data.repository

import io.primer.android.configuration.data.model.ConfigurationData
import io.primer.android.configuration.mock.data.datasource.RemoteFinalizeMockedFlowDataSource
import io.primer.android.configuration.mock.domain.repository.MockConfigurationRepository
import io.primer.android.core.data.datasource.BaseCacheDataSource
import io.primer.android.core.data.model.BaseRemoteHostRequest
import io.primer.android.core.data.model.EmptyDataRequest

import java.util.concurrent.CancellationException

internal class MockDataConfigurationRepository(
    private val configurationDataSource: BaseCacheDataSource<ConfigurationData, ConfigurationData>,
    private val remoteFinalizeMockedFlowDataSource: RemoteFinalizeMockedFlowDataSource,
) : MockConfigurationRepository {
    // Cancellation is rethrown, any other failure is returned as a failed Result
    override suspend fun finalizeMockedFlow(): Result<Unit> =
        try {
            // The cache read sits inside the try, so a failure here also comes back as a failed
            // Result and the remote call is skipped.
            val configurationData = configurationDataSource.get()
            remoteFinalizeMockedFlowDataSource(
                BaseRemoteHostRequest(
                    configurationData.hostUrl,
                    EmptyDataRequest(),
                ),
            )
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }

    /**
     * A null or blank mockedHost both give false. Unlike finalizeMockedFlow, this method does not
     * catch a failure from get().
     */
    override fun hasMockedHost(): Boolean = configurationDataSource.get().session.mockedHost?.isNotBlank() ?: false
}
