package app.checkout.core

/**
 * Marks a part of the checkout that its view model factories are handed, as the component their
 * dependencies come from.
 */
interface SdkComponent
