/*
 * Keeps the kids-mode password and a shown-once flag for the password dialog, both as files in the
 * internal device_dir. A single instance, built when the class loads, reads the password file once
 * and keeps it in memory. After that, setKidsPassword updates file and field together, and
 * checkKidsPassword compares against that field or the fixed master value.
 */
package com.soldador.statik;

import com.soldador.support.app.AppContext;
import com.soldador.support.sdcard.StInternalStorage;

import java.io.File;

public class SoldadorKids {

    private static String KIDS_MASTER_PASSWORD = "CHANGE_ME_MASTER_PASSWORD";
    private static final String KIDS_PASSWORD_FILE = "kids_password_file";
    private static final String KIDS_SHOWED_PASS_DIALOG_FILE = "kids_showed_pass_dialog_file";


    /**
     * Built at class load, so AppContext must already be available when SoldadorKids is first
     * touched.
     */
    private static SoldadorKids TON = new SoldadorKids();

    public static SoldadorKids get() {
        return TON;
    }

    private SoldadorKids() {
        initKidsPassword();
    }

    /**
     *  Returns true if user has already been shown password dialog. Also sets the file to true.
     *  Returns false if file did not exist.
     */
    public boolean hasShowedPassDialog() {
        // The file's existence is the flag; its content is never read.
        if (getKidsShowedPassDialogFile().exists()) {
            return true;
        } else {
            StInternalStorage.writeToFile(getKidsShowedPassDialogFile(), "true");
            return false;
        }
    }


    private static File getKidsShowedPassDialogFile() {
        return StInternalStorage.getInternalFile(AppContext.get(), "device_dir", KIDS_SHOWED_PASS_DIALOG_FILE);
    }

    private String kidsPassword;

    public boolean hasKidsPassword() {
        return getKidsPassword() != null;
    }

    public boolean checkKidsPassword(String pw) {
        if (pw == null) return false;
        // With no stored password, pw.equals(null) is false, so only the master value can pass.
        if (pw.equals(getKidsPassword())) return true;
        else return pw.equals(KIDS_MASTER_PASSWORD);
    }

    public String getKidsPassword() {
        return kidsPassword;
    }

    public void setKidsPassword(String kidsPassword) {
        // An empty string counts as no password, the same as null, matching how initKidsPassword
        // treats an empty file.
        if (kidsPassword == null || kidsPassword.length() <= 0) {
            StInternalStorage.deleteFileOrDir(getKidsPasswordFile());
            this.kidsPassword = null;
        } else {
            StInternalStorage.writeToFile(getKidsPasswordFile(), kidsPassword);
            this.kidsPassword = kidsPassword;
        }
        // Marks the password dialog as shown
        hasShowedPassDialog();
    }

    private void initKidsPassword() {
        String password = StInternalStorage.readFromFile(getKidsPasswordFile());
        if (password == null || password.length() <= 0) {
            kidsPassword = null;
        } else {
            kidsPassword = password;
        }
    }

    private static File getKidsPasswordFile() {
        return StInternalStorage.getInternalFile(AppContext.get(), "device_dir", KIDS_PASSWORD_FILE);
    }
}
