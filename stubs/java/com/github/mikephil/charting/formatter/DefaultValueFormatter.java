/*
 * Stand-in for MPAndroidChart's value formatter (a chart renderer no registry here serves):
 * formats a slice value with the given number of decimals.
 */
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class DefaultValueFormatter {
    private final DecimalFormat format;

    public DefaultValueFormatter(int digits) {
        StringBuilder pattern = new StringBuilder("0");
        for (int i = 0; i < digits; i++) {
            if (i == 0)
                pattern.append('.');
            pattern.append('0');
        }
        format = new DecimalFormat(pattern.toString());
    }

    public String getFormattedValue(float value) {
        return format.format(value);
    }
}
