/*
 * Holds the app's shared background loaders in one instance created when the class loads. Every
 * getter hands out the same loader object each time, so callers asking for the same pool get the
 * same object.
 */
package com.soldador.statik;

import com.soldador.support.app.async.bgloader.AppBgLoader;

public class SoldadorBg {

    private static SoldadorBg TON = new SoldadorBg();

    public static SoldadorBg get() {
        return TON;
    }

    private AppBgLoader poolSingleAlpha;
    private AppBgLoader poolSingleBeta;
    private AppBgLoader poolSingleGamma;
    private AppBgLoader poolTileLoad;
    private AppBgLoader poolThumbImage;

    private SoldadorBg() {
        initThreadPools();
    }

    /**
     * Each loader is built once here and never replaced, as no setter exists; the constructor
     * arguments differ per pool and are passed straight to AppBgLoader.
     */
    private void initThreadPools() {
        poolSingleAlpha = new AppBgLoader(1, 20);
        poolSingleBeta = new AppBgLoader(1, 10);
        poolSingleGamma = new AppBgLoader(1, 4, 1);
        poolTileLoad = new AppBgLoader(2, 200);
        poolThumbImage = new AppBgLoader(3, 40);
    }

    public AppBgLoader poolSingleAlpha() { return poolSingleAlpha; }
    public AppBgLoader poolSingleBeta() { return poolSingleBeta; }
    public AppBgLoader poolSingleGamma() { return poolSingleGamma; }
    public AppBgLoader poolTileLoad() { return poolTileLoad; }
    public AppBgLoader poolThumbImage() { return poolThumbImage; }
}
