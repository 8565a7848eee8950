/*
 * Keeps direct references to the three child views of the loading layout, looked up by id once
 * when the binding is built, so callers read fields instead of searching the view tree. inflate is
 * the only way to build one, and the layout's root must be a LinearLayout or the cast throws.
 */
package app.checkout.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmevex.us_fantasy.R;

/**
 * The views of fragment_payment_method_loading.
 */
public final class FragmentPaymentMethodLoadingBinding {
    private final LinearLayout rootView;
    public final ImageView picture;
    public final TextView selectedPaymentLoadingText;
    public final ProgressBar progressBar;

    private FragmentPaymentMethodLoadingBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // findViewById returns null when the layout lacks an id, and these fields are not checked.
        this.picture = rootView.findViewById(R.id.picture);
        this.selectedPaymentLoadingText = rootView.findViewById(R.id.selected_payment_loading_text);
        this.progressBar = rootView.findViewById(R.id.progress_bar);
    }

    /**
     * Inflated detached; attached by hand only when attachToParent is true.
     */
    public static FragmentPaymentMethodLoadingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent while leaving attach off still lets the inflater build layout params for
        // that parent.
        View view = inflater.inflate(R.layout.fragment_payment_method_loading, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true, or addView throws.
            parent.addView(view);
        }
        return new FragmentPaymentMethodLoadingBinding((LinearLayout) view);
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
