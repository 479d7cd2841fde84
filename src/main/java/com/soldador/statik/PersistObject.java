/*
 * Keeps one string value in a file with an in-memory copy: setData writes or deletes the file,
 * getData reads it lazily and caches it, and the typed getters parse whatever getData returns.
 * Both core methods lock on the instance, so reads and writes from different threads don't
 * interleave.
 */
package com.soldador.statik;

import com.soldador.support.log.StLog;
import com.soldador.support.sdcard.StInternalStorage;

import java.io.File;

public class PersistObject {

    public PersistObject(String defaultData, File file) {
        this.defaultData = defaultData;
        this.file = file;
    }

    private File file;
    private String defaultData = null;
    private String data = null;

    public void setData(String data) {
        synchronized (this) {
            // Setting the same non-null value again skips the write; null always goes through and
            // deletes the file.
            if (data != null && data.equals(this.data)) return;
            this.data = data;
            if (data == null) StInternalStorage.deleteFileOrDir(file);
            else                StInternalStorage.writeToFile(file, data);
        }
    }
    public String getData() {
        synchronized (this) {
            if (data != null) return data;
            data = StInternalStorage.readFromFile(file);
            // The default is returned but not cached, so while no file exists every call reads the
            // file again.
            if (data == null) {
                return defaultData;
            }
            return data;
        }
    }
    /**
     * A parse failure is logged and gives null, as does a null value; for example "12a" yields
     * null.
     */
    public Long getDataLong() {
        String str = getData();
        if (str != null) {
            try {
                return Long.parseLong(str);
            } catch (NumberFormatException e) {
                StLog.logException(e);
                e.printStackTrace();
            }
        }
        return null;
    }
    public Integer getDataInt() {
        String str = getData();
        if (str != null) {
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException e) {
                StLog.logException(e);
                e.printStackTrace();
            }
        }
        return null;
    }
    public Boolean getDataBoolean() {
        String str = getData();
        if (str != null) {
            try {
                return Boolean.parseBoolean(str);
            } catch (Exception e) {
                StLog.logException(e);
                e.printStackTrace();
            }
        }
        return null;
    }
}
