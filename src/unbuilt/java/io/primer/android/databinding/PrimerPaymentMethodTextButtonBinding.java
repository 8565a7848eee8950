package io.primer.android.databinding;

import binding.ChildViews;
import binding.RootBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.primer.android.R;
import io.primer.android.ui.components.ButtonDefaultLayout;

public final class PrimerPaymentMethodTextButtonBinding implements RootBinding {
    public final ButtonDefaultLayout buttonLayout;
    private final ButtonDefaultLayout rootView;
    public final TextView textView;

    /**
     * Root and buttonLayout are the same view.
     */
    private PrimerPaymentMethodTextButtonBinding(ButtonDefaultLayout buttonDefaultLayout, TextView textView, ButtonDefaultLayout buttonDefaultLayout2) {
        this.rootView = buttonDefaultLayout;
        this.textView = textView;
        this.buttonLayout = buttonDefaultLayout2;
    }

    /**
     * Fails with NullPointerException naming the missing ID when the view has no
     * payment_method_text child; the root itself must be a ButtonDefaultLayout or the cast throws.
     */
    public static PrimerPaymentMethodTextButtonBinding bind(View view) {
        int i2 = R.id.payment_method_text;
        TextView textView = (TextView) ChildViews.findChildViewById(view, i2);
        if (textView != null) {
            ButtonDefaultLayout buttonDefaultLayout = (ButtonDefaultLayout) view;
            return new PrimerPaymentMethodTextButtonBinding(buttonDefaultLayout, textView, buttonDefaultLayout);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i2)));
    }

    public static PrimerPaymentMethodTextButtonBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Inflated detached so bind receives the button itself; attached by hand only when z is
        // true.
        View viewInflate = layoutInflater.inflate(R.layout.primer_payment_method_text_button, viewGroup, false);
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
