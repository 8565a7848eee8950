/*
 * Loads either country names or dial codes from the repository on an IO coroutine and publishes
 * the mapped list through the countries LiveData that the screen observes. Filtering reuses that
 * LiveData, so search results replace the previous list, and a blank query falls back to the full
 * list. A separate lookup resolves one country by code and hands it to a callback on the main
 * thread.
 */
package io.primer.android.ui.fragments.country

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import io.primer.android.analytics.domain.AnalyticsInteractor
import io.primer.android.clientSessionActions.domain.models.PrimerCountry
import io.primer.android.configuration.data.model.CountryCode
import io.primer.android.domain.helper.CountriesRepository
import io.primer.android.domain.helper.mapCountryNames
import io.primer.android.domain.helper.mapDialCodes
import io.primer.android.presentation.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SelectCountryViewModel(
    private val countriesRepository: CountriesRepository,
    analyticsInteractor: AnalyticsInteractor
) : BaseViewModel(analyticsInteractor) {

    /**
     * Holds whichever mapped list the last fetch or filter produced, so its element type stays
     * Any.
     */
    private val mutableCountries: MutableLiveData<List<Any>> = MutableLiveData()

    val countries: LiveData<List<Any>>
        get() = mutableCountries

    fun fetchCountriesData(type: CountryDataType) {
        viewModelScope.launch(Dispatchers.IO) {
            val list = when (type) {
                CountryDataType.NAME -> countriesRepository.getCountries().mapCountryNames()
                CountryDataType.DIAL_CODE -> countriesRepository.getDialCodes().mapDialCodes()
            }

            // postValue is used because this runs on Dispatchers.IO; if several posts land before
            // the main thread runs, only the last reaches observers.
            mutableCountries.postValue(list)
        }
    }

    /**
     * Looks up the country for [code] and passes it to [onComplete] on the main thread.
     */
    fun getCountryByCode(code: CountryCode, onComplete: (PrimerCountry) -> Unit) {
        // The callback never runs if the scope is cancelled, for example when the view model is
        // cleared before the lookup finishes.
        viewModelScope.launch {
            val country: PrimerCountry = countriesRepository.getCountry(code)
            withContext(Dispatchers.Main) {
                onComplete(country)
            }
        }
    }

    fun onFilterChanged(type: CountryDataType, query: String) {
        // A query such as "  " reloads the unfiltered list instead of searching.
        if (query.isBlank()) return fetchCountriesData(type)
        // Earlier launches are not cancelled, so with rapid typing the list shown is from
        // whichever search posts last.
        viewModelScope.launch(Dispatchers.IO) {
            val list = when (type) {
                CountryDataType.NAME -> countriesRepository.searchCountries(query).mapCountryNames()
                CountryDataType.DIAL_CODE -> countriesRepository.searchDialCodes(
                    query
                ).mapDialCodes()
            }

            mutableCountries.postValue(list)
        }
    }
}
