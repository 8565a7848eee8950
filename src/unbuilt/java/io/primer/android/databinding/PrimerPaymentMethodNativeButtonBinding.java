/*
 * Wraps a view whose root is a ButtonDefaultLayout, so callers reach it through typed fields.
 * inflate loads the native-button layout without attaching it, adds it to the parent by hand when
 * asked, and then hands it to bind, which casts the view and builds the binding.
 */
package io.primer.android.databinding;

import binding.RootBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.primer.android.R;
import io.primer.android.ui.components.ButtonDefaultLayout;

public final class PrimerPaymentMethodNativeButtonBinding implements RootBinding {
    public final ButtonDefaultLayout buttonLayout;
    private final ButtonDefaultLayout rootView;

    private PrimerPaymentMethodNativeButtonBinding(ButtonDefaultLayout rootView, ButtonDefaultLayout buttonLayout) {
        this.rootView = rootView;
        this.buttonLayout = buttonLayout;
    }

    public static PrimerPaymentMethodNativeButtonBinding bind(View view) {
        if (view == null) {
            // A null view is rejected here, before the cast, with the message "rootView".
            throw new NullPointerException("rootView");
        }
        // Throws ClassCastException if the view is not a ButtonDefaultLayout.
        ButtonDefaultLayout buttonDefaultLayout = (ButtonDefaultLayout) view;
        // The same object fills both slots, so getRoot() and buttonLayout always refer to one
        // view.
        return new PrimerPaymentMethodNativeButtonBinding(buttonDefaultLayout, buttonDefaultLayout);
    }

    public static PrimerPaymentMethodNativeButtonBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot false makes inflate return the button itself, not the parent, so bind
        // receives it; when attachToParent is true viewGroup must be non-null.
        View root = layoutInflater.inflate(R.layout.primer_payment_method_native_button, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @Override // binding.RootBinding
    public ButtonDefaultLayout getRoot() {
        return this.rootView;
    }
}
