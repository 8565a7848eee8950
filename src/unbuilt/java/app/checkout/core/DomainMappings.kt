/*
 * Maps an amount response to the domain Amount, copying amount and currency.
 */
package app.checkout.core

fun AmountResponse.toDomainModel(): Amount = Amount(
    amount(),
    currency(),
)
