package com.sylavia.presentation

import com.sylavia.core.sync.BillingPlan
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * Price labels of the Pro plans, formatted for an interface language code ("fr", "en", …). The
 * checkout page charges the server's price; these are the figures the plan cards show.
 */
object ProPricing {
    private val currency: Currency = Currency.getInstance("EUR")
    private val monthly = BigDecimal("2.99")
    private val yearly = BigDecimal("24.99")
    private val lifetime = BigDecimal("59.99")
    private val twelveMonths = monthly * BigDecimal(12)

    /** What the yearly plan saves against twelve monthly payments, in whole percent (rounded down). */
    val yearlySavingPercent: Int =
        (BigDecimal.ONE - yearly.divide(twelveMonths, 4, RoundingMode.HALF_UP))
            .movePointRight(2).setScale(0, RoundingMode.DOWN).toInt()

    /** The terms of sale in [lang]; the address is the `zolt.termsUrl` system property. */
    fun termsUrl(lang: String): String =
        System.getProperty("zolt.termsUrl", "https://account.example-app.example/terms") + "?lang=$lang"

    /** Twelve monthly payments, the struck-through figure on the yearly card. */
    fun yearlyAtMonthlyRate(language: String): String = format(twelveMonths, language)

    /** The price of [plan]. */
    fun formatted(plan: BillingPlan, language: String): String = format(
        when (plan) {
            BillingPlan.Monthly -> monthly
            BillingPlan.Yearly -> yearly
            BillingPlan.Lifetime -> lifetime
        },
        language,
    )

    private fun format(amount: BigDecimal, language: String): String =
        NumberFormat.getCurrencyInstance(Locale.forLanguageTag(language))
            .apply { currency = this@ProPricing.currency }
            .format(amount)
}
