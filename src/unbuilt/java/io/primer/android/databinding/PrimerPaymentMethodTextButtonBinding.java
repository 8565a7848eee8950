/*
 * Wraps the text-button layout, whose root ButtonDefaultLayout holds a TextView with id
 * payment_method_text. inflate creates the layout detached, optionally adds it to the parent, and
 * passes it to bind. bind looks up the text child first and only then casts the root. A missing
 * child is reported as a NullPointerException that names the missing id.
 */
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

    private PrimerPaymentMethodTextButtonBinding(ButtonDefaultLayout rootView, TextView textView, ButtonDefaultLayout buttonLayout) {
        this.rootView = rootView;
        this.textView = textView;
        this.buttonLayout = buttonLayout;
    }

    public static PrimerPaymentMethodTextButtonBinding bind(View view) {
        int id = R.id.payment_method_text;
        // The returned view is cast to TextView, so a child with this id of another view type
        // throws ClassCastException.
        TextView textView = (TextView) ChildViews.findChildViewById(view, id);
        if (textView != null) {
            // The root is cast only after the child lookup succeeds; a root that is not a
            // ButtonDefaultLayout throws ClassCastException.
            ButtonDefaultLayout buttonDefaultLayout = (ButtonDefaultLayout) view;
            // The root is passed twice, so rootView and buttonLayout always hold the same object.
            return new PrimerPaymentMethodTextButtonBinding(buttonDefaultLayout, textView, buttonDefaultLayout);
        }
        // getResourceName turns the numeric id into its resource name, so the message identifies
        // the missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static PrimerPaymentMethodTextButtonBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // Inflated detached so bind receives the button itself; attached by hand only when
        // attachToParent is true.
        View root = layoutInflater.inflate(R.layout.primer_payment_method_text_button, viewGroup, false);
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
