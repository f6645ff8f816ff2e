package com.app.nobrokerhood.utilities;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CurrencyFormatter {

    public static String formatRupees(float amount, boolean shouldAddCurrencySymbol) {

        // Create a Locale object for Indian English
        Locale locale = new Locale("en", "IN");

        // Create a currency DecimalFormat object for the desired locale
        DecimalFormat formatter = (DecimalFormat) DecimalFormat.getCurrencyInstance(locale);

        // Set the desired currency symbol to '₹'
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(locale);
        // The no-symbol branch below strips this exact character, so the two must stay the same.
        symbols.setCurrencySymbol("₹");
        formatter.setDecimalFormatSymbols(symbols);

        if (shouldAddCurrencySymbol)
            return formatter.format(amount);
        else
            return formatter.format(amount).replace("₹", "");
    }
}
