// Stand-in for IronSource's banner sizes, in dp.
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize RECTANGLE = new ISBannerSize(300, 250);

    final int width;
    final int height;

    public ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
