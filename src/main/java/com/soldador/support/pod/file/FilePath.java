/*
 * Names a file or folder relative to a FilePod's base path as scope, optional subfolder and
 * optional file name, and resolves it to a File on demand. Example: scope "account", folder
 * "cache" and file "a.json" resolve to base/account/cache/a.json. With an empty file name, the
 * path denotes the folder itself.
 */
package com.soldador.support.pod.file;

import android.text.TextUtils;

import java.io.File;

public class FilePath {

    public static final String SCOPE_ACCOUNT = "account";
    public static final String SCOPE_DEVICE = "device";

    //------------------------------------------------------------------------------------------//

    private final boolean mDynamicPath;
    private final File mStaticFile;

    private final FilePod mFilePod;

    private final String mFolderName;
    private final String mFileName;
    private final boolean mIsFolder;

    //------------------------------------------------------------------------------------------//

    public FilePath(final FilePod filePod, final String scopeFolder, final String folder, final
                    String file) {

        mDynamicPath = true;
        mStaticFile = null;

        if (filePod == null) {
            throw new IllegalArgumentException("filePod == null");
        }
        if (TextUtils.isEmpty(scopeFolder)) {
            throw new IllegalArgumentException("isEmpty(scopeFolder)");
        }

        mFilePod = filePod;

        if (!TextUtils.isEmpty(folder)) {
            // For example, scope "account" with folder "cache" gives "account/cache", joined with
            // the platform separator.
            mFolderName = scopeFolder + File.separatorChar + folder;
        } else {
            mFolderName = scopeFolder;
        }

        mFileName = file;
        // A null or empty file name turns this into a folder path, resolved via getBasePathFolder.
        mIsFolder = TextUtils.isEmpty(mFileName);
    }

    public FilePod getFilePod() {
        return mFilePod;
    }

    public File getFile() {
        // Resolves on every call against the pod's current base path, so after FilePod.setBasePath
        // moves the files, the same FilePath points at their new location.
        if (mDynamicPath) {
            if (mIsFolder) {
                return mFilePod.getBasePathFolder(mFolderName);
            } else {
                return mFilePod.getBasePathFile(mFolderName, mFileName);
            }

        } else {
            return mStaticFile;
        }
    }
}
