/*
 * Hands ViewModelProvider a SelectCountryViewModel built from the repository and analytics
 * interactor this factory was given.
 */
package io.primer.android.ui.fragments.country

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import io.primer.android.analytics.domain.AnalyticsInteractor
import io.primer.android.domain.helper.CountriesRepository

internal class SelectCountryViewModelFactory(
    private val countriesRepository: CountriesRepository,
    private val analyticsInteractor: AnalyticsInteractor
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // modelClass is not inspected; every request gets a new SelectCountryViewModel cast to T.
        return SelectCountryViewModel(countriesRepository, analyticsInteractor) as T
    }
}
