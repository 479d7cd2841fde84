/*
 * Scans the storage dir for folders named only by digits and deletes each one. When the user is
 * logged in and no download of that issue exists yet, it asks IssueDataPod to download the issue
 * again.
 */
package com.soldador.pod.issuedata;

import com.soldador.global.stpo.Ton;
import com.soldador.support.log.StLog;
import com.soldador.support.sdcard.SdStorageScramble;

import java.io.File;

/**
 * Moves issues downloaded by the old reader into IssueDataDownload. The old reader kept each issue
 * in a folder named by its issue id in the storage dir (SdStorageScramble.getMagFilePath), in a
 * format this reader does not read; those folders are removed and their issues downloaded again.
 */
public class IssueDataMigrate {

    /**
     * Runs on a background thread (StPo.init).
     */
    public static void migrateLegacyMagazineIssues() {
        final File storageDir = SdStorageScramble.getFilesPath();
        // A missing storage dir, or one that can't be listed, gives null files, and then nothing
        // is migrated.
        final File[] files = storageDir != null ? storageDir.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            // matches needs the whole name to be digits, so 123 is taken and 123a or issue_123 are
            // not.
            if (!file.isDirectory() || !file.getName().matches("\\d+")) {
                continue;
            }
            // The name is all digits, so the parse can only fail for numbers beyond the int range,
            // and that exception leaves the loop.
            final int issueId = Integer.parseInt(file.getName());
            StLog.log(IssueDataMigrate.class, "legacy issue", issueId);
            SdStorageScramble.deleteFileOrDir(SdStorageScramble.getMagFilePath(file.getName()));
            // Downloading needs a login; without one the issue is only removed.
            if (Ton.get().isLoggedIn() && IssueDataDownload.getDownload(issueId) == null) {
                IssueDataPod.get().download(issueId);
            }
        }
    }
}
