/*
 * Describes one file request for FilePod: a load, save or delete of a FilePath, built through the
 * static factories and then adjusted fluently with setAsync or disableEncryption before being
 * passed to FilePod.pod. Inside FilePod.podProcess the mode picks which protected method runs, and
 * each receives the pod's key, which is null when the pod has no password. Loads go through
 * createInputStream, which checks state and then either decrypts the whole file in memory or opens
 * it directly. An optional parse run turns the stream into a typed result; without one, the raw
 * bytes are returned.
 */
package com.soldador.support.pod.file;

import com.soldador.lib.happening.Run;
import com.soldador.lib.happening.deed.DeedException;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public final class FileAction<T> {

    /**
     * FilePod.podProcess switches on these codes; an mMode of -1 means unset and is rejected by
     * checkState.
     */
    public static final int MODE_LOAD = 0;
    public static final int MODE_SAVE = 1;
    public static final int MODE_DELETE = 2;

    public static <T> FileAction<T> load(final FilePath filePath, final Run<T, InputStream> parsedDataRun) {
        return new FileAction<>(MODE_LOAD, filePath, parsedDataRun, null);
    }

    /**
     * Without a parse run, loadShouldParseData is false, so the pod returns the file bytes
     * (decrypted when a key applies) instead of a parsed object.
     */
    public static FileAction<Void> load(final FilePath filePath) {
        return new FileAction<>(MODE_LOAD, filePath, null, null);
    }

    public static FileAction<Void> delete(final FilePath filePath) {
        return new FileAction<>(MODE_DELETE, filePath, null, null);
    }

    public static FileAction<Void> save(final FilePath filePath, final byte[] saveBytes) {
        return new FileAction<>(MODE_SAVE, filePath, null, saveBytes);
    }

    //--------------------------------------------------------------------------------------------//

    private final Run<T, InputStream> mParsedDataRun;
    private final byte[] mSaveBytes;
    private boolean mAsync = false;

    private int mMode = -1;
    /**
     * Because the default is true, every action encrypts or decrypts whenever the pod has a key. A
     * file written encrypted must also be read with encryption on; otherwise the caller gets the
     * 16-byte IV plus ciphertext back as raw bytes.
     */
    private boolean mEncryptedData = true;
    private FilePath mFilePath;

    private FileAction(final int mode, final FilePath filePath, final Run<T, InputStream>
            parsedDataRun, final byte[] saveBytes) {

        mMode = mode;
        mFilePath = filePath;
        mParsedDataRun = parsedDataRun;
        mSaveBytes = saveBytes;
    }

    public FileAction<T> setAsync(final boolean async) {
        mAsync = async;
        return this;
    }

    public boolean isAsync() {
        return mAsync;
    }

    public FileAction<T> disableEncryption() {
        mEncryptedData = false;
        return this;
    }

    protected int getMode() {
        return mMode;
    }

    protected boolean loadShouldParseData() {
        return mParsedDataRun != null;
    }

    //--------------------------------------------------------------------------------------------//

    protected void checkState() throws DeedException {
        if (mFilePath.getFile() == null) {
            throw new DeedException("mFilePath.getFile() == null");
        }
        if (mMode == -1) {
            throw new DeedException("mMode == -1");
        }
    }

    /**
     * Reads the whole stream into memory; with encryption, createInputStream has already buffered
     * and decrypted the full file.
     */
    protected byte[] loadFileByteArray(final SecretKeySpec secretKeySpec) throws DeedException,
            IOException, BadPaddingException, InvalidKeyException, NoSuchAlgorithmException,
            IllegalBlockSizeException, NoSuchPaddingException, InvalidAlgorithmParameterException {

        return IOUtils.toByteArray(createInputStream(secretKeySpec));
    }

    /**
     * Uses the same stream source as loadFileByteArray, but the stream is handed to
     * mParsedDataRun, and its result becomes the pod's parsed payload.
     */
    protected T loadFileParsedData(final SecretKeySpec secretKeySpec) throws DeedException,
            IOException, BadPaddingException, InvalidKeyException, NoSuchAlgorithmException,
            IllegalBlockSizeException, NoSuchPaddingException, InvalidAlgorithmParameterException {

        return mParsedDataRun.r(createInputStream(secretKeySpec));
    }

    protected void saveFile(final SecretKeySpec secretKeySpec) throws DeedException, IOException,
            BadPaddingException, InvalidKeyException, NoSuchAlgorithmException,
            IllegalBlockSizeException, NoSuchPaddingException, InvalidAlgorithmParameterException {

        // Encrypts only when the action allows it and the pod has a key; otherwise the bytes are
        // written unchanged, replacing any existing file and creating parent folders as needed.
        if (mEncryptedData && secretKeySpec != null) {
            FileUtils.writeByteArrayToFile(mFilePath.getFile(), FilePodAES.encrypt(secretKeySpec,
                    mSaveBytes));
        } else {
            FileUtils.writeByteArrayToFile(mFilePath.getFile(), mSaveBytes);
        }
    }

    /**
     * The boolean from FilePod.fileDelete is ignored; success is judged by whether the path still
     * exists, so deleting an absent file also succeeds.
     */
    protected void deleteFile() throws DeedException {
        FilePod.fileDelete(mFilePath.getFile());
        if (mFilePath.getFile().exists()) {
            throw new DeedException("mFilePath.getFile().exists() after delete!");
        }
    }

    //--------------------------------------------------------------------------------------------//

    private InputStream createInputStream(final SecretKeySpec secretKeySpec)
            throws DeedException, IOException, BadPaddingException, InvalidKeyException,
            NoSuchAlgorithmException, IllegalBlockSizeException, NoSuchPaddingException,
            InvalidAlgorithmParameterException {

        // Check state
        checkState();

        // Decryption needs the whole file because its first 16 bytes are the IV; a file shorter
        // than that cannot be decrypted.
        if (mEncryptedData && secretKeySpec != null) {
            return new ByteArrayInputStream(FilePodAES.decrypt(secretKeySpec, IOUtils
                    .toByteArray(new FileInputStream(mFilePath.getFile()))));
        } else {
            return new FileInputStream(mFilePath.getFile());
        }
    }
}
