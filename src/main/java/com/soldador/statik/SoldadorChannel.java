/*
 * Persists an optional channel string through PersistObject, where null means none and setting
 * null deletes the file.
 */
package com.soldador.statik;

import com.soldador.support.app.AppContext;
import com.soldador.support.sdcard.StInternalStorage;

public class SoldadorChannel {

    private static final String CHANNEL_FILE_NAME = "ztorychannel_channel";

    public static final String CHANNEL = "channel";

    private static PersistObject sChannelPO = new PersistObject(null, StInternalStorage.getInternalFile(AppContext.get(), "login_dir", CHANNEL_FILE_NAME));

    public static boolean hasChannel() {
        // With no channel saved, each check rereads the file because PersistObject does not cache
        // a missing value.
        return getChannel() != null;
    }

    public static String getChannel() {
        return sChannelPO.getData();
    }

    public static void setChannel(String channel) {
        sChannelPO.setData(channel);
    }
}
