/*
 * Keeps one JSON-mapped object bound to a FilePath and moves it to and from disk through that
 * path's FilePod. The object is serialized with StHttpPod's Gson as UTF-8 bytes. Parse or write
 * errors are only printed, and the in-memory object is kept either way.
 */
package com.soldador.support.pod.file;

import com.soldador.support.pod.http.StHttpPod;

import java.nio.charset.StandardCharsets;

public class FileGSON<T> {

    //------------------------------------------------------------------------------------------//

    private Class<T> mGSONclass;
    private T mGSON;
    private FilePod mFilePod;
    private FilePath mFilePath;

    //------------------------------------------------------------------------------------------//

    public FileGSON(T gson, final FilePath filePath) {
        // The runtime class of the given instance becomes the deserialization target, so a
        // subclass instance loads back as that subclass.
        this((Class<T>) gson.getClass(), filePath);
        mGSON = gson;
    }

    public FileGSON(final Class<T> gsonClass, final FilePath filePath) {
        mGSONclass = gsonClass;
        mFilePath = filePath;
        mFilePod = filePath.getFilePod();
    }

    //------------------------------------------------------------------------------------------//

    public FileGSON<T> load() {
        // Uses a load action without a parse run, so the pod hands back the file bytes (decrypted
        // when the pod has a key) as the Deed's data.
        byte[] dataBytes = (byte[]) mFilePod.pod(FileAction.load(mFilePath)).getData();
        if (dataBytes != null) {
            try {
                String jsonContent = new String(dataBytes, StandardCharsets.UTF_8);
                mGSON = StHttpPod.createGson().fromJson(jsonContent, mGSONclass);
            } catch (Exception e) {
                // On a parse error mGSON keeps its previous value.
                e.printStackTrace();
            }
        }

        return this;
    }

    public FileGSON<T> save() {
        // Nothing is written while no object is held, so save after a load that found no data
        // leaves the disk untouched.
        if (mGSON == null) {
            return this;
        }

        try {
            mFilePod.pod(FileAction.save(mFilePath, StHttpPod.createGson().toJson(mGSON)
                    .getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    public FileGSON<T> delete() {
        mFilePod.pod(FileAction.delete(mFilePath));
        return this;
    }

    public T gson() {
        return mGSON;
    }
}
