/*
 * Builds a ConfigurationRepository by resolving a LocalConfigurationDataSource and then
 * PrimerSettings from the SDK's dependency modules. Each lookup walks the modules in the order
 * ModuleLookup returns them and keeps the first instance one yields. A definition that is a
 * function is called to produce a value, while a Lazy yields its held value. If no module yields a
 * type, an IllegalStateException naming it ends the build, so the settings are never looked up
 * when the data source is missing.
 */
package app.checkout.core

import app.checkout.settings.PrimerSettings

class ConfigurationDependenciesProvider(
    private val container: SdkHolder,
) : () -> ConfigurationRepository {
    override fun invoke(): ConfigurationRepository {
        val dataSourceName = LocalConfigurationDataSource::class.java.name
        val dataSourceModules = ModuleLookup.modules(dataSourceName, "T::class.java.name", container.sdk)
        var localDataSource: LocalConfigurationDataSource? = null
        while (dataSourceModules.hasNext()) {
            val module = dataSourceModules.next() as DependencyModule
            var candidate: LocalConfigurationDataSource? = null
            try {
                val definition = module.definitions()[InstanceKey(dataSourceName, LocalConfigurationDataSource::class)]
                // Any failure here is an Exception caught below, so that module is passed over.
                // This includes error() for a missing or unrecognised definition and a failed
                // cast. Example: the first module has no entry, the map returns null, error()
                // throws, and the loop moves to the second module.
                candidate = when (definition) {
                    is Function0<*> -> definition.invoke() as LocalConfigurationDataSource
                    is Lazy<*> -> definition.value as LocalConfigurationDataSource
                    else -> error("Unregistered type ${LocalConfigurationDataSource::class}")
                }
            } catch (e: Exception) {
                // a module that cannot provide the type is skipped
            }
            // The first non-null candidate wins, and later modules are not consulted even if they
            // also register the type.
            if (candidate != null) {
                localDataSource = candidate
                break
            }
        }
        if (localDataSource == null) {
            throw IllegalStateException(
                "Unregistered type ${LocalConfigurationDataSource::class.java}",
            )
        }

        // Same first-match walk as above, keyed by the settings class name.
        val settingsName = PrimerSettings::class.java.name
        val settingsModules = ModuleLookup.modules(settingsName, "T::class.java.name", container.sdk)
        var localConfig: PrimerSettings? = null
        while (settingsModules.hasNext()) {
            val module = settingsModules.next() as DependencyModule
            var candidate: PrimerSettings? = null
            try {
                val definition = module.definitions()[InstanceKey(settingsName, PrimerSettings::class)]
                candidate = when (definition) {
                    is Function0<*> -> definition.invoke() as PrimerSettings
                    is Lazy<*> -> definition.value as PrimerSettings
                    else -> error("Unregistered type ${PrimerSettings::class}")
                }
            } catch (e: Exception) {
                // a module that cannot provide the type is skipped
            }
            if (candidate != null) {
                localConfig = candidate
                break
            }
        }
        if (localConfig == null) {
            throw IllegalStateException(
                "Unregistered type ${PrimerSettings::class.java}",
            )
        }

        return ConfigurationRepository(
            localDataSource,
            localConfig,
        )
    }
}
