/*
 * Stand-in for the IronSource SDK's ISBannerSize: a named banner size in dp.
 */
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize("BANNER", 320, 50);

    private final String description;
    final int widthDp;
    final int heightDp;

    public ISBannerSize(String description, int widthDp, int heightDp) {
        this.description = description;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    @Override
    public String toString() {
        return description + " " + widthDp + "x" + heightDp;
    }
}
