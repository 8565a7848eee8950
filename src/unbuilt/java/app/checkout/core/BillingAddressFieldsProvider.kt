package app.checkout.core

import billing.BillingAddressField

internal class BillingAddressFieldsProvider : BillingAddressFieldsBuilder {

    /** Builds the billing address fields.
     * @param billingAddressFields The billing address fields.
     * @param availableFields The available fields.
     */
    override fun buildBillingAddressFields(
        billingAddressFields: Map<String, Any?>,
        availableFields: Map<String, Any?>,
    ): ArrayList<String> = ArrayList<String>().apply {
        // Add Postal Code
        addIf(
            BillingAddressField.POSTAL_CODE,
            availableFields,
            billingAddressFields
        )

        // Add Country
        addIf(
            BillingAddressField.COUNTRY_CODE,
            availableFields,
            billingAddressFields,
        )

        // Add First Name
        addIf(
            BillingAddressField.FIRST_NAME,
            availableFields,
            billingAddressFields,
        )

        // Add Last Name
        addIf(
            BillingAddressField.LAST_NAME,
            availableFields,
            billingAddressFields,
        )

        // Add Address Line 1
        addIf(
            BillingAddressField.ADDRESS_LINE_1,
            availableFields,
            billingAddressFields
        )

        // Add City
        addIf(
            BillingAddressField.CITY,
            availableFields,
            billingAddressFields
        )

        // Add State
        addIf(
            BillingAddressField.STATE,
            availableFields,
            billingAddressFields
        )
    }
}
