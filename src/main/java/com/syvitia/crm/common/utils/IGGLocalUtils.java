/*
 * Names three currency codes and maps a code to a display form.
 */
package com.syvitia.crm.common.utils;

public class IGGLocalUtils {

    public static interface CurrencySimpleName {
        String USD = "USD";
        String EUR = "EUR";
        String RMB = "RMB";
    }

    /**
     * Returns its argument unchanged, so "USD" maps to "USD".
     */
    public static String currencySimpleNameToSymbol(String currencySimpleName) {
        return currencySimpleName;
    }

}
