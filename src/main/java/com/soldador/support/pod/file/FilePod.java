/*
 * Runs file actions for the whole app under one base folder, optionally encrypting file contents
 * with an AES key derived from a password. At construction it reads a previously chosen base path
 * from SharedPreferences, validates it and falls back to a per-class default internal folder.
 * setBasePath can later switch the location, persist it and move existing files over. Each
 * FileAction sent through pod is processed in podProcess under the monitor of this, the same lock
 * that base-path changes take. Before every action, checkCorrectBasePath retries the saved
 * location if a fallback is in use.
 */
package com.soldador.support.pod.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.soldador.lib.happening.deed.Deed;
import com.soldador.lib.happening.deed.DeedSetter;
import com.soldador.lib.happening.pod.HappeningPod;
import com.soldador.lib.happening.typed.Slab;
import com.soldador.lib.happening.typed.TypedMap;
import com.soldador.lib.happening.typed.TypedPayload;
import com.soldador.support.log.StLog;

import java.io.File;
import java.io.IOException;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;

public class FilePod extends HappeningPod<byte[]> {

    //------------------------------------------------------------------------------------------//

    private static final String FILE_POD_ROOT_FOLDER = "file_pod_root_folder";
    private static final String SP_KEY_BASE_PATH = "base_path";

    //------------------------------------------------------------------------------------------//

    private volatile File mBasePath = null;
    private volatile String mBasePathAbsolute;
    private volatile File mSavedBasePath;
    private volatile String mSavedBasePathAbsolute;

    /**
     * When true, the public setBasePath throws, pinning the pod to the saved or default location.
     */
    private boolean mStaticBasePath = false;

    private final Context mDefaultContext;
    private final SecretKeySpec mSecretKeySpec;
    private final boolean mCanEncrypt;

    //------------------------------------------------------------------------------------------//

    protected FilePod(final Context defaultContext) {
        this(defaultContext, null, false);
    }

    protected FilePod(final Context defaultContext, final String passwordAES) {
        this(defaultContext, passwordAES, true);
    }

    private FilePod(final Context defaultContext,
                    final String passwordAES,
                    final boolean enforceCantEncrypt) {
        super(podCreateExecutor(FilePod.class.getSimpleName(), 1));

        if (defaultContext == null) {
            throw new IllegalArgumentException("defaultContext == null");
        }

        mDefaultContext = defaultContext;
        mSecretKeySpec = createSecretKeySpec(passwordAES);
        mCanEncrypt = mSecretKeySpec != null;
        // Example: the password constructor with an empty password gets a null key and fails here,
        // while the single-argument constructor accepts having no key.
        if (enforceCantEncrypt && !mCanEncrypt) {
            throw new IllegalStateException("forceEncryption && !mCanEncrypt");
        }

        // The saved path must be read first because loadBasePath decides from mSavedBasePath;
        // failing to set up even the default path makes construction fail.
        loadSavedBasePath();
        try {
            loadBasePath();
        } catch (IOException e) {
            StLog.logException(e);
            throw new IllegalStateException(e);
        }
    }

    //------------------------------------------------------------------------------------------//

    protected final void setStaticBasePath(boolean staticBasePath) {
        mStaticBasePath = staticBasePath;
    }

    /**
     * Derived from the runtime class, so each FilePod subclass keeps its own preferences file.
     */
    protected String getSharedPreferencesName() {
        return getClass().getName() + ".SharedPreferences";
    }

    /**
     * Also class-derived, so each subclass gets its own default internal folder.
     */
    protected File getDefaultBasePath() {
        return getInternalFolder(getClass().getName().toLowerCase() + ".folder");
    }

    //------------------------------------------------------------------------------------------//
    // Essentials
    //------------------------------------------------------------------------------------------//

    private SecretKeySpec createSecretKeySpec(final String passwordAES) {
        SecretKeySpec secretKeySpec = null;

        // A null or empty password yields a null key, which disables encryption for every action
        // of this pod; a failed derivation from a non-empty password aborts construction.
        if (!TextUtils.isEmpty(passwordAES)) {
            try {
                secretKeySpec = FilePodAES.createSecretKeySpec(passwordAES);
            } catch (Exception e) {
                StLog.logException(e);
                StLog.log(FilePod.class, "Failed to initialize mSecretKeySpec | e.getMessage()", e
                        .getMessage());
                throw new IllegalStateException(e);
            }
        } else {
            StLog.log(FilePod.class, "No passwordAES supplied, encryption disabled for", getClass
                    ());
        }

        return secretKeySpec;
    }

    //------------------------------------------------------------------------------------------//
    // Base path
    //------------------------------------------------------------------------------------------//

    private void loadBasePath() throws IOException {
        // A saved path is validated and used. If that fails, the default path is set without
        // touching the preferences, so checkCorrectBasePath can retry the saved one later.
        if (mSavedBasePath != null) {
            try {
                synchronized (this) {
                    validateAndSetBasePath(mSavedBasePath);
                    // Moves files left under the default location's root folder into the saved
                    // path; an IOException during the move is only logged and does not cause a
                    // fallback.
                    fileMoveSafe(new File(getDefaultBasePath(), FILE_POD_ROOT_FOLDER + File
                            .separatorChar), mBasePath); // Move default files if needed
                }
            } catch (Exception e) {
                StLog.logException(e);
                StLog.log(FilePod.class, "Unable to load mSavedBasePathAbsolute",
                        mSavedBasePathAbsolute, "e.getMessage()", e.getMessage());
                setBasePath(getDefaultBasePath(), false);
            }
        } else {
            // With savePreferences false, this only sets the path: nothing is persisted and no
            // files move.
            setBasePath(getDefaultBasePath(), false);
        }

        StLog.log(FilePod.class, "mBasePath.getAbsolutePath()", mBasePath.getAbsolutePath(),
                "mBasePathAbsolute", mBasePathAbsolute);
    }

    private void loadSavedBasePath() {
        mSavedBasePathAbsolute = mDefaultContext.getSharedPreferences(getSharedPreferencesName(),
                Context.MODE_PRIVATE).getString(SP_KEY_BASE_PATH, null);
        if (!TextUtils.isEmpty(mSavedBasePathAbsolute)) {
            mSavedBasePath = new File(mSavedBasePathAbsolute);
        } else {
            mSavedBasePath = null;
        }
    }

    private void saveBasePathString() {
        mSavedBasePathAbsolute = mBasePathAbsolute;
        mSavedBasePath = new File(mSavedBasePathAbsolute);

        final SharedPreferences.Editor preferencesEditor = mDefaultContext
                .getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE)
                .edit();
        preferencesEditor.putString(SP_KEY_BASE_PATH, mSavedBasePathAbsolute);
        // commit writes synchronously, so the new location is recorded before the file move
        // starts.
        preferencesEditor.commit();
    }

    /**
     * Creates missing folders, then requires a readable and writable directory; every failure is
     * an IOException, which callers turn into a fallback or a construction error.
     */
    private void validateMkDirs(final File newBasePath) throws IOException {
        if (newBasePath == null) {
            throw new IOException("newBasePath == null");
        }
        if (!newBasePath.exists()) {
            newBasePath.mkdirs();
            if (!newBasePath.exists()) {
                throw new IOException("!newBasePath.exists()");
            }
        }
        if (!newBasePath.isDirectory()) {
            throw new IOException("!newBasePath.isDirectory()");
        }
        if (!newBasePath.canRead()) {
            throw new IOException("!newBasePath.canRead()");
        }
        if (!newBasePath.canWrite()) {
            throw new IOException("!newBasePath.canWrite()");
        }
    }

    /**
     * Validation comes before assignment, so mBasePath is only set to a folder that passed the
     * checks.
     */
    private synchronized void validateAndSetBasePath(final File basePath) throws IOException {
        validateMkDirs(basePath);

        mBasePath = basePath;
        mBasePathAbsolute = mBasePath.getAbsolutePath();
    }

    /**
     * Only this public route persists the new path and moves the old content.
     */
    public final void setBasePath(final File newBasePath) throws IOException {
        if (mStaticBasePath) {
            throw new IllegalStateException("Cant call setBasePath() when mStaticBasePath == TRUE");
        }

        setBasePath(newBasePath, true);
    }

    private void setBasePath(final File newBasePath, final boolean savePreferences)
            throws IOException {

        // Load state variable
        final File oldBasePath = mBasePath;

        // Log
        StLog.log(FilePod.class, "setBasePath() | newBasePath.getAbsolutePath()",
                newBasePath.getAbsolutePath());

        // Check realNewBasePath
        File realNewBasePath;
        // Example: "/storage/x" becomes "/storage/x/file_pod_root_folder", while a path already
        // ending in that name is used as is.
        if (!newBasePath.getAbsolutePath().endsWith(FILE_POD_ROOT_FOLDER)) {
            realNewBasePath = new File(newBasePath, FILE_POD_ROOT_FOLDER + File
                    .separatorChar);
        } else {
            realNewBasePath = newBasePath;
        }

        // Check if same as old
        if (realNewBasePath.equals(oldBasePath)) {
            // The target is already in use, so nothing is validated, saved or moved.
            StLog.log(FilePod.class, "setBasePath() | realNewBasePath.equals(oldBasePath)",
                    true);
            return;
        }

        // Check if sub-folder
        if (oldBasePath != null && realNewBasePath.getAbsolutePath().startsWith(oldBasePath
                .getAbsolutePath())) {
            // Uses a string prefix test on absolute paths. Example: old "/a/file_pod_root_folder"
            // and new "/a/file_pod_root_folder/b" are refused, since copying a tree into itself
            // cannot work.
            throw new IOException("new path can NOT be a sub-path of old path!");
        }

        // Set new and save
        synchronized (this) {
            validateAndSetBasePath(realNewBasePath);

            if (savePreferences) {
                saveBasePathString();
            } else {
                // Startup and fallback calls stop here and leave files where they are.
                return;
            }

            // Move old files
            if (oldBasePath != null) {
                // The move runs after the new path is saved; a failed move is only logged and does
                // not undo the switch.
                fileMoveSafe(oldBasePath, mBasePath);
            }
        }
    }

    //------------------------------------------------------------------------------------------//
    // File handling
    //------------------------------------------------------------------------------------------//

    public final File getBasePathFile(final String folderString, final String fileString) {
        if (TextUtils.isEmpty(folderString)) {
            throw new IllegalArgumentException("isEmpty(folder)");
        }
        if (TextUtils.isEmpty(fileString)) {
            throw new IllegalArgumentException("isEmpty(file)");
        }

        // Resolves against mBasePath at call time, so results follow later base-path changes.
        return new File(mBasePath, folderString + File.separatorChar + fileString);
    }

    public final File getBasePathFolder(final String folderString) {
        if (TextUtils.isEmpty(folderString)) {
            throw new IllegalArgumentException("isEmpty(folder)");
        }

        return new File(mBasePath, folderString + File.separatorChar);
    }

    public final File getInternalFile(final String folder, final String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("isEmpty(file)");
        }

        File folderPath = getInternalFolder(folder);
        return new File(folderPath, fileName);
    }

    public final File getInternalFolder(final String folder) {
        if (TextUtils.isEmpty(folder)) {
            throw new IllegalArgumentException("isEmpty(folder)");
        }

        // Android's getDir creates the folder if missing, in the app's private storage.
        return mDefaultContext.getDir(folder, Context.MODE_PRIVATE);
    }

    public final File getExternalFolder(final String folder) throws IOException {
        if (TextUtils.isEmpty(folder)) {
            throw new IllegalArgumentException("isEmpty(folder)");
        }

        final File folderPath = new File(mDefaultContext.getExternalFilesDir(null), folder +
                File.separatorChar);
        // The external folder is created and checked like a base path before it is returned.
        validateMkDirs(folderPath);

        return folderPath;
    }

    /**
     * Runs before each action. If the saved path differs from the one in use, for example because
     * it was unavailable at startup, the saved path is retried; false means the current base path
     * stays in use.
     */
    protected boolean checkCorrectBasePath() {
        // Check change
        if (mSavedBasePathAbsolute != null && !mSavedBasePathAbsolute.equals(mBasePathAbsolute)) {

            try {
                validateMkDirs(mSavedBasePath);
                loadBasePath();
                StLog.log(FilePod.class, "Successfully reset basePath to",
                        mSavedBasePathAbsolute);

            } catch (Exception e) {
                StLog.logException(e);
                StLog.log(FilePod.class, "Still unable to load mSavedBasePathAbsolute",
                        mSavedBasePathAbsolute, "e.getMessage()", e.getMessage());
                return false;
            }
        }

        return true;
    }

    //------------------------------------------------------------------------------------------//
    // Actions
    //------------------------------------------------------------------------------------------//

    public final <P> Deed<byte[], P> pod(final FileAction<P> fileAction) {
        // Stores the action in a Slab under the FileAction class name, the same key podProcess
        // reads it back with; the action's async flag is passed as the first argument.
        return pod(fileAction.isAsync(), new Slab().putSlab(FileAction.class.getName(),
                fileAction));
    }

    @Override
    protected <P, Q extends TypedMap<String, ?> & TypedPayload<P>> void podProcess(
            final Q task,
            final DeedSetter<byte[], P> deedSetter) throws Exception {

        // The whole action holds the monitor of this, so actions on this pod run one at a time and
        // never overlap the locked part of a base-path switch.
        synchronized (this) {
            // Check base path
            checkCorrectBasePath();

            // Load
            final FileAction<P> fileAction = task.typed(FileAction.class.getName());

            // Act!
            switch (fileAction.getMode()) {
                case FileAction.MODE_LOAD:
                    // A parsed result goes in the third argument and raw bytes in the second; save
                    // and delete report success with neither.
                    if (fileAction.loadShouldParseData()) {
                        deedSetter.setSuccess(podSecret(), null, fileAction.loadFileParsedData
                                (mSecretKeySpec));
                    } else {
                        deedSetter.setSuccess(podSecret(), fileAction.loadFileByteArray
                                (mSecretKeySpec), null);
                    }
                    break;

                case FileAction.MODE_SAVE:
                    fileAction.saveFile(mSecretKeySpec);
                    deedSetter.setSuccess(podSecret(), null, null);
                    break;

                case FileAction.MODE_DELETE:
                    fileAction.deleteFile();
                    deedSetter.setSuccess(podSecret(), null, null);
                    break;
            }
        }
    }

    @Override
    protected void podOnException(final Exception e) {
        super.podOnException(e);
        // Logs each exception passed here after the base handling.
        StLog.logException(e);
    }

    //------------------------------------------------------------------------------------------//
    // File helper
    //------------------------------------------------------------------------------------------//

    public static boolean fileMoveSafe(final File oldPath, final File newPath) {

        // IO failures become false plus log entries instead of exceptions; other exceptions still
        // propagate.
        try {
            return fileMove(oldPath, newPath);

        } catch (IOException e) {
            e.printStackTrace();
            StLog.log(FilePod.class, "fileMoveSafe() | Cannot move file from", oldPath, "to",
                    newPath);
            StLog.logException(e);
            return false;
        }
    }

    public static boolean fileMove(final File oldPath, final File newPath) throws IOException {
        // Check null
        if (oldPath == null) {
            throw new IOException("oldPath == null");
        }
        if (newPath == null) {
            throw new IOException("newPath == null");
        }

        // We should be able to read and write from both old and new
        if (!oldPath.canRead() || !oldPath.canWrite()) {
            throw new IOException("!oldPath.canRead() || !oldPath.canWrite()");
        }
        // Both paths must already exist, since canRead and canWrite are false for a missing path.
        if (!newPath.canRead() || !newPath.canWrite()) {
            throw new IOException("!newPath.canRead() || !newPath.canWrite()");
        }

        // Nothing to move if old path does not exist
        if (!oldPath.exists()) {
            return true;
        }

        // Copy the folder/file to the new location
        FileUtils.copyDirectory(oldPath, newPath);

        // The old content is deleted only after the full copy succeeded; copyDirectory merges into
        // newPath and overwrites files with the same name.
        boolean deleteRet = fileDelete(oldPath);
        if (!deleteRet) {
            throw new IOException("fileDelete() failed!");
        }

        return true;
    }

    /**
     * Deletes depth-first, because a folder must be empty before it can be removed. Only the
     * result of the final delete is returned, and null yields false.
     */
    public static boolean fileDelete(final File path) {
        if (path == null) {
            return false;
        }

        if (path.isDirectory()) {
            final File[] fileList = path.listFiles();
            // listFiles returns null on an IO error; the folder delete below then fails if the
            // folder still has content.
            if (fileList != null && fileList.length > 0) {
                for (File fileItem : fileList) {
                    fileDelete(fileItem);
                }
            }
        }

        // This will delete the file or a single folder representing the path folder
        return path.delete();
    }
}
