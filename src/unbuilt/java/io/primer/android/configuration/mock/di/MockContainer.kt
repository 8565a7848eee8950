/*
 * Registers lazy factories for the mocked-flow objects and wires them into a chain: delegate, then
 * interactor, then repository, then the remote data source and the configuration cache, then the
 * HTTP client. Two inputs come from outside this container: the HTTP client and the cache
 * registered under "CACHED_CONFIGURATION". They are looked up in the containers of the
 * SdkContainer returned by sdk(). Every other input is read from this container's own
 * registeredTypes. An entry may be a Function0, which is called on each lookup, or a Lazy, whose
 * value is read; anything else raises error().
 */
package io.primer.android.configuration.mock.di

import io.primer.android.configuration.data.model.ConfigurationData
import io.primer.android.configuration.mock.data.datasource.RemoteFinalizeMockedFlowDataSource
import io.primer.android.configuration.mock.data.repository.MockDataConfigurationRepository
import io.primer.android.configuration.mock.domain.FinaliseMockedFlowInteractor
import io.primer.android.configuration.mock.domain.MockConfigurationInteractor
import io.primer.android.configuration.mock.domain.repository.MockConfigurationRepository
import io.primer.android.configuration.mock.presentation.MockConfigurationDelegate
import io.primer.android.core.data.datasource.BaseCacheDataSource
import io.primer.android.core.data.network.PrimerHttpClient
import io.primer.android.core.di.DependencyContainer
import io.primer.android.core.di.SdkContainer

import java.util.LinkedHashSet

/**
 * sdk is a function, so the SdkContainer is fetched when a factory first runs, not when
 * MockContainer is built.
 */
internal class MockContainer(
    private val sdk: () -> SdkContainer,
) : DependencyContainer() {
    /**
     * Registration order does not matter, because a factory runs only on the first read of its
     * lazy. Kotlin's default lazy is synchronized, so each entry is built once even if several
     * threads read it at the same time.
     */
    override fun registerInitialDependencies() {
        registeredTypes[
            DependencyContainer.Key(
                RemoteFinalizeMockedFlowDataSource::class.java.name,
                RemoteFinalizeMockedFlowDataSource::class,
            ),
        ] = lazy { createRemoteFinalizeMockedFlowDataSource() }
        registeredTypes[
            DependencyContainer.Key(
                MockConfigurationRepository::class.java.name,
                MockConfigurationRepository::class,
            ),
        ] = lazy { createMockDataConfigurationRepository() }
        registeredTypes[
            DependencyContainer.Key(
                MockConfigurationInteractor::class.java.name,
                MockConfigurationInteractor::class,
            ),
        ] = lazy { createMockConfigurationInteractor() }
        registeredTypes[
            DependencyContainer.Key(
                MockConfigurationDelegate::class.java.name,
                MockConfigurationDelegate::class,
            ),
        ] = lazy { createMockConfigurationDelegate() }
        registeredTypes[
            DependencyContainer.Key(
                FinaliseMockedFlowInteractor::class.java.name,
                FinaliseMockedFlowInteractor::class,
            ),
        ] = lazy { createFinaliseMockedFlowInteractor() }
    }

    /**
     * The search walks the SDK containers in their map's iteration order and stops at the first
     * container that yields a PrimerHttpClient.
     */
    private fun createRemoteFinalizeMockedFlowDataSource(): RemoteFinalizeMockedFlowDataSource {
        val sdkContainer = sdk()
        val name = PrimerHttpClient::class.java.name
        // Each SDK container is asked in turn; failure messages are kept for the error below
        val failures = LinkedHashSet<String?>()
        var httpClient: PrimerHttpClient? = null
        for (container in sdkContainer.containers.values) {
            try {
                // httpClient is assigned only when lookup and cast both succeed. A missing key
                // raises error(), and an entry of the wrong type throws ClassCastException; both
                // are Exceptions and are caught below.
                httpClient =
                    when (val registered = container.registeredTypes[DependencyContainer.Key(name, PrimerHttpClient::class)]) {
                        is Function0<*> -> registered() as PrimerHttpClient
                        is Lazy<*> -> registered.value as PrimerHttpClient
                        else -> error("Unregistered type ${PrimerHttpClient::class} for a key $name")
                    }
            } catch (e: Exception) {
                // Messages may be null. The LinkedHashSet keeps them in first-seen order and
                // stores each distinct message once.
                failures.add(e.message)
            }
            if (httpClient != null) break
        }
        // For example, if two containers both lack the client, they report the same "Unregistered
        // type … for a key …" message. The set holds it once, so the error names it once after
        // "dependency chain:".
        checkNotNull(httpClient) {
            "Unable to resolve type ${PrimerHttpClient::class.java.name} with dependency chain: " +
                failures.distinct().joinToString(" -> ")
        }
        return RemoteFinalizeMockedFlowDataSource(httpClient)
    }

    /**
     * The cache lookup uses the same first-match search over the SDK containers. Its key pairs the
     * literal "CACHED_CONFIGURATION" with the raw BaseCacheDataSource class.
     */
    private fun createMockDataConfigurationRepository(): MockConfigurationRepository {
        val sdkContainer = sdk()
        // Each SDK container is asked in turn; failure messages are kept for the error below
        val failures = LinkedHashSet<String?>()
        var configurationDataSource: BaseCacheDataSource<ConfigurationData, ConfigurationData>? = null
        for (container in sdkContainer.containers.values) {
            try {
                // Generic arguments are erased at runtime, so these casts check only that the
                // entry is a BaseCacheDataSource. They do not check its ConfigurationData type
                // parameters.
                configurationDataSource =
                    when (
                        val registered =
                            container.registeredTypes[
                                DependencyContainer.Key("CACHED_CONFIGURATION", BaseCacheDataSource::class),
                            ]
                    ) {
                        is Function0<*> -> registered() as BaseCacheDataSource<ConfigurationData, ConfigurationData>
                        is Lazy<*> -> registered.value as BaseCacheDataSource<ConfigurationData, ConfigurationData>
                        else -> error("Unregistered type ${BaseCacheDataSource::class} for a key CACHED_CONFIGURATION")
                    }
            } catch (e: Exception) {
                failures.add(e.message)
            }
            if (configurationDataSource != null) break
        }
        checkNotNull(configurationDataSource) {
            "Unable to resolve type ${BaseCacheDataSource::class.java.name} with dependency chain: " +
                failures.distinct().joinToString(" -> ")
        }
        // The remote data source is resolved from this container, not from the SDK containers. The
        // first read here runs createRemoteFinalizeMockedFlowDataSource, so a missing HTTP client
        // surfaces while the repository is being built.
        val name = RemoteFinalizeMockedFlowDataSource::class.java.name
        val remoteFinalizeMockedFlowDataSource =
            when (val registered = registeredTypes[DependencyContainer.Key(name, RemoteFinalizeMockedFlowDataSource::class)]) {
                is Function0<*> -> registered() as RemoteFinalizeMockedFlowDataSource
                is Lazy<*> -> registered.value as RemoteFinalizeMockedFlowDataSource
                else -> error("Unregistered type ${RemoteFinalizeMockedFlowDataSource::class} for a key $name")
            }
        return MockDataConfigurationRepository(
            configurationDataSource = configurationDataSource,
            remoteFinalizeMockedFlowDataSource = remoteFinalizeMockedFlowDataSource,
        )
    }

    /**
     * This and createFinaliseMockedFlowInteractor read the same repository key. With the Lazy
     * entry registered above, both interactors share one repository instance.
     */
    private fun createMockConfigurationInteractor(): MockConfigurationInteractor {
        val name = MockConfigurationRepository::class.java.name
        val repository =
            when (val registered = registeredTypes[DependencyContainer.Key(name, MockConfigurationRepository::class)]) {
                is Function0<*> -> registered() as MockConfigurationRepository
                is Lazy<*> -> registered.value as MockConfigurationRepository
                else -> error("Unregistered type ${MockConfigurationRepository::class} for a key $name")
            }
        return MockConfigurationInteractor(
            repository,
        )
    }

    /**
     * Building the delegate resolves the interactor, which in turn resolves the repository. The
     * first delegate request can therefore build the whole chain down to the HTTP client.
     */
    private fun createMockConfigurationDelegate(): MockConfigurationDelegate {
        val name = MockConfigurationInteractor::class.java.name
        val interactor =
            when (val registered = registeredTypes[DependencyContainer.Key(name, MockConfigurationInteractor::class)]) {
                is Function0<*> -> registered() as MockConfigurationInteractor
                is Lazy<*> -> registered.value as MockConfigurationInteractor
                else -> error("Unregistered type ${MockConfigurationInteractor::class} for a key $name")
            }
        return MockConfigurationDelegate(
            interactor,
        )
    }

    /**
     * This factory uses the same repository lookup as createMockConfigurationInteractor, so the
     * same failure applies if the repository cannot be built.
     */
    private fun createFinaliseMockedFlowInteractor(): FinaliseMockedFlowInteractor {
        val name = MockConfigurationRepository::class.java.name
        val repository =
            when (val registered = registeredTypes[DependencyContainer.Key(name, MockConfigurationRepository::class)]) {
                is Function0<*> -> registered() as MockConfigurationRepository
                is Lazy<*> -> registered.value as MockConfigurationRepository
                else -> error("Unregistered type ${MockConfigurationRepository::class} for a key $name")
            }
        return FinaliseMockedFlowInteractor(
            repository,
        )
    }
}
