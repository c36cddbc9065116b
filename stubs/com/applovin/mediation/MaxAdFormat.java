// Plain stand-in for AppLovin MAX (com.applovin.mediation.MaxAdFormat): only the members this
// project calls (the MREC constant); used so the project's code can run here.
package com.applovin.mediation;

public class MaxAdFormat {
    public static final MaxAdFormat MREC = new MaxAdFormat();

    private MaxAdFormat() {
    }
}
