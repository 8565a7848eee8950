/*
 * Maps a payment method type string to a pair of drawable resources, one for each image color, and
 * loads the chosen drawable from the context only when asked. create builds the lookup, images()
 * picks the pair, and primaryImage resolves it.
 */
package images

import android.content.Context
import android.graphics.drawable.Drawable
import app.checkout.core.ImageColor
import com.telmevex.us_fantasy.R

/**
 * The images of a payment method type. A type without images of its own gets the default ones.
 */
class PaymentMethodImages private constructor(private val context: Context, private val type: String) {

    /**
     * Matching is exact and case-sensitive, so a lowercase "paypal" gets the default pair.
     */
    fun images(): Images = when (type) {
        "PAYPAL" -> Images(context, R.drawable.payment_method_paypal_light, R.drawable.payment_method_paypal_dark)
        else -> Images(context, R.drawable.payment_method_default_light, R.drawable.payment_method_default_dark)
    }

    class Images(private val context: Context, private val light: Int, private val dark: Int) {
        fun primaryImage(color: ImageColor): Drawable? = context.getDrawable(
            when (color) {
                ImageColor.LIGHT -> light
                ImageColor.DARK -> dark
            }
        )
    }

    companion object {
        fun create(context: Context, type: String) = PaymentMethodImages(context, type)
    }
}
