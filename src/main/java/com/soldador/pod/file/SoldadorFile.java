/*
 * Gives the app one lazily created FilePod whose base is an external folder named soldador_file.
 * When that folder can't be got, it falls back to the pod's own default base path. external() is
 * the only way to reach it, because the constructor is private.
 */
package com.soldador.pod.file;

import com.soldador.support.app.AppContext;
import com.soldador.support.log.StLog;
import com.soldador.support.pod.file.FilePod;

import java.io.File;
import java.io.IOException;

/**
 * The app's FilePod on external (app-specific) storage, where downloaded issues are kept. Files are
 * stored as they are (no password, so no encryption).
 */
public class SoldadorFile extends FilePod {

    private static final String EXTERNAL_FOLDER = "soldador_file";

    private static SoldadorFile sExternal;

    /**
     * Synchronized, so two threads calling it first at the same moment can't build two instances.
     */
    public static synchronized SoldadorFile external() {
        if (sExternal == null) {
            sExternal = new SoldadorFile();
        }
        return sExternal;
    }

    private SoldadorFile() {
        super(AppContext.get());
    }

    /**
     * The external files folder; the internal default when external storage can't be used.
     */
    @Override
    protected File getDefaultBasePath() {
        try {
            return getExternalFolder(EXTERNAL_FOLDER);
        } catch (IOException e) {
            StLog.logException(e);
            // The IOException is logged and not rethrown, so callers always get some base path.
            return super.getDefaultBasePath();
        }
    }
}
