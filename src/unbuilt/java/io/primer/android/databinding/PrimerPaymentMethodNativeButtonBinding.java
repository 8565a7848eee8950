package io.primer.android.databinding;

import binding.RootBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.primer.android.R;
import io.primer.android.ui.components.ButtonDefaultLayout;

/**
 * rootView and buttonLayout always hold the same view: the button is the layout's root.
 */
public final class PrimerPaymentMethodNativeButtonBinding implements RootBinding {
    public final ButtonDefaultLayout buttonLayout;
    private final ButtonDefaultLayout rootView;

    private PrimerPaymentMethodNativeButtonBinding(ButtonDefaultLayout buttonDefaultLayout, ButtonDefaultLayout buttonDefaultLayout2) {
        this.rootView = buttonDefaultLayout;
        this.buttonLayout = buttonDefaultLayout2;
    }

    public static PrimerPaymentMethodNativeButtonBinding bind(View view) {
        if (view == null) {
            throw new NullPointerException("rootView");
        }
        // Casting throws ClassCastException for any other view type.
        ButtonDefaultLayout buttonDefaultLayout = (ButtonDefaultLayout) view;
        return new PrimerPaymentMethodNativeButtonBinding(buttonDefaultLayout, buttonDefaultLayout);
    }

    public static PrimerPaymentMethodNativeButtonBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // attachToRoot false makes inflate return the button itself, not the parent, so bind
        // receives it; when z is true viewGroup must be non-null.
        View viewInflate = layoutInflater.inflate(R.layout.primer_payment_method_native_button, viewGroup, false);
        if (z) {
            viewGroup.addView(viewInflate);
        }
        return bind(viewInflate);
    }

    @Override // binding.RootBinding
    public ButtonDefaultLayout getRoot() {
        return this.rootView;
    }
}
