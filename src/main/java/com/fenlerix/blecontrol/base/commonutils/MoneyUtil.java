/*
 * Formats a double as text with at most two decimals.
 */
package com.fenlerix.blecontrol.base.commonutils;

import java.text.DecimalFormat;

public class MoneyUtil {
    /**
     * double型最多保留两位小数
     * @param m 要舍入的数字
     * @return 舍入的结果
     */
    public static String MoneyFomatWithTwoPoint(double m){
        // "#.##" omits trailing zeros, so 2.50 prints as 2.5.
        DecimalFormat df=new DecimalFormat("#.##");
        return df.format(m);
    }
}
