/*
 * Base screen for choosing a country. It inflates the binding, tints the back icon and search
 * field, and lists countries through an adapter fed by CountrySelectionViewModel. Subclasses
 * supply the picker config the countries load with and act on the chosen country. Observers are
 * tied to the view lifecycle, so they stop when the view is destroyed and are registered again if
 * it is recreated.
 */
package app.checkout.core

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import app.checkout.country.CountryCode
import app.checkout.sdk.DrawableIds

abstract class CountrySelectionFragment : BaseFragment() {

    var binding: FragmentSelectCountryBinding by viewBindingDelegate()

    /**
     * Created once, on first access, under a lock.
     */
    val viewModel: CountrySelectionViewModel by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED,
        CountryViewModelInitializer(this, this),
    )

    var adapter: CountriesSelectionAdapter by viewBindingDelegate()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Must run before onViewCreated, which reads binding for every view it touches.
        binding = FragmentSelectCountryBinding.inflate(inflater, container)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One colour, resolved for the current dark-mode setting, tints both the back icon and the
        // search field's drawables.
        val cardPalette = properties().iconTheme().color()
        val tintColor = ColorStateList.valueOf(
            cardPalette.resolve(requireContext(), properties().isDarkMode())
        )
        binding.ivBack.imageTintList = tintColor
        binding.searchCountry.compoundDrawableTintList = tintColor

        binding.rvCountries.addItemDecoration(
            DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).apply {
                // If the divider drawable is missing, the decoration keeps its default divider.
                ContextCompat.getDrawable(requireContext(), DrawableIds.divider)?.let { drawable ->
                    setDrawable(drawable)
                }
            }
        )
        // Assigned before the observers are registered and before updateResultLabelVisibility can
        // read its itemCount.
        adapter = CountriesSelectionAdapter(CountryClickHandler(this), properties())
        binding.rvCountries.adapter = adapter

        setupListeners()
        observeData()
        // Called with 4 here, while focusing the search field and showing results later call it
        // with 3.
        setCountryPickerConfig(4)

        viewModel.loadCountries(getCountryPickerConfig())

        // Posting defers focusing the search field until after onViewCreated has returned.
        view.post {
            focusSearchField()
        }
    }

    abstract fun getCountryPickerConfig(): CountryPickerConfig

    private fun setupListeners() {
        binding.ivBack.setOnClickListener {
            navigateBack()
        }

        val textPalette = properties().inputTheme().textTheme().color()
        binding.searchCountry.setTextColor(
            textPalette.resolve(requireContext(), properties().isDarkMode())
        )

        binding.searchCountry.addTextChangedListener(SearchTextWatcher(this))
    }

    private fun observeData() {
        val countriesObserver = CountriesObserver(this)
        viewModel.countries().observe(viewLifecycleOwner) { countriesObserver(it) }

        val stateObserver = StateObserver(this)
        sharedViewModel().stateData().observe(viewLifecycleOwner) { stateObserver(it) }
    }

    abstract fun onCountryChosen(country: CountryCode)

    private fun navigateBack() {
        parentFragmentManager.popBackStack()
    }

    private fun focusSearchField() {
        KeyboardUtils.showKeyboard(binding.searchCountry)
        setCountryPickerConfig(3)
    }

    /**
     * The label shows only when asked and the adapter has items. With show true, 0 items gives
     * GONE and 5 items gives VISIBLE; with show false it is always hidden.
     */
    fun updateResultLabelVisibility(show: Boolean) {
        if (show) {
            setCountryPickerConfig(3)
        }

        val shouldShow = show && adapter.itemCount > 0

        binding.tvSearchResultLabel.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }
}
