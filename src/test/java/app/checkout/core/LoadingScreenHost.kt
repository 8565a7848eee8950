/*
 * Builds a resumed activity, adds the loading fragment to its content view, and takes the
 * activity-scoped checkout view model, the scope CheckoutViewModelFactory also uses, so show()
 * reaches the fragment through the view state LiveData. screen() reads the rendered views back as
 * one string that tests compare whole.
 */
package app.checkout.core

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.telmevex.us_fantasy.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Does the activity's part: hosts the loading screen and sets the checkout's loading state. */
class LoadingScreenHost {
    val activity: FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    val fragment = PaymentMethodLoadingFragment()
    val checkout: CheckoutViewModel = ViewModelProvider(activity)[CheckoutViewModel::class.java]

    init {
        // commitNow makes the fragment's view exist before any state is set, so screen() can call
        // requireView at once.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    fun show(type: String, icon: Int = 0, descriptionId: Int? = null, template: String? = null) =
        checkout.setViewState(LoadingViewState(LoadingViewState.Config(type), LoadingViewState.Content(icon, descriptionId, template)))

    /**
     * Any visibility other than VISIBLE, INVISIBLE included, prints as gone.
     */
    private fun visibility(view: View) = if (view.visibility == View.VISIBLE) "shown" else "gone"

    /** What the screen shows: the image's resource name, the text and the progress bar. */
    fun screen(): String {
        val root = fragment.requireView()
        val picture = root.findViewById<ImageView>(R.id.picture)!!
        val text = root.findViewById<TextView>(R.id.selected_payment_loading_text)!!
        // Names the drawable by the resource id Robolectric recorded when it was created; null
        // when the ImageView has no drawable.
        val image = picture.drawable?.let { activity.resources.getResourceEntryName(shadowOf(it).createdFromResId) }
        return "image=$image, text=${visibility(text)} \"${text.text}\", progress=${visibility(root.findViewById<ProgressBar>(R.id.progress_bar)!!)}"
    }
}
