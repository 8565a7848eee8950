package app.checkout.core

/**
 * The theme an image is drawn for: LIGHT for a light background, DARK for a dark one.
 */
enum class ImageColor {
    LIGHT,
    DARK,
}
