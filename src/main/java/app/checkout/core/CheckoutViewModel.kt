package app.checkout.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The checkout's state, shared by the activity's screens: the loading state that the host sets
 * for the payment method being loaded, and the analytics events the screens add.
 */
class CheckoutViewModel : ViewModel() {
    private val viewState = MutableLiveData<LoadingViewState>()
    private val analyticsEvents = mutableListOf<UIAnalyticsEvent>()

    fun viewState(): LiveData<LoadingViewState> = viewState

    fun setViewState(state: LoadingViewState) {
        viewState.value = state
    }

    fun addAnalyticsEvent(event: UIAnalyticsEvent) {
        analyticsEvents += event
    }

    fun analyticsEvents(): List<UIAnalyticsEvent> = analyticsEvents
}
