/*
 * Stores downloaded bytes with the first and last bytes swapped and swaps them back when reading,
 * using switchBytePos in both directions because the swap undoes itself. Saving reads the whole
 * response into memory and optionally checks its length. It then writes to a sibling ".wri" file
 * and renames that over the target, so the target name appears only once writing has succeeded.
 * Storage locations come from FileManager.
 */
package com.soldador.support.sdcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import androidx.annotation.Nullable;

import com.soldador.support.http.SoldadorHTTPBinaryReturn;
import com.soldador.support.log.StLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class SdStorageScramble {
	public static String PKG_NAME = "com.soldador.main";

	public static File getMagFilePath(String pathName) {
		return FileManager.getStorageDir(pathName);
	}

	public static File getFilesPath() {
		return FileManager.getStorageDir();
	}

	/**
	 * Uses the parameter, which shadows the PKG_NAME field, to build a path under external
	 * storage's Android/data folder.
	 */
	public static File getOldFilesPath(String PKG_NAME) {
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "Android" + File.separatorChar + "data" + File.separatorChar + PKG_NAME);
	}

	public static boolean saveEncodedFileFromBinaryReturn(File file, SoldadorHTTPBinaryReturn failSafeIs, boolean contentLengthCheck) {
		File writingFile = new File(file.getAbsolutePath() + ".wri");
		try {
			//Download here
			byte[] tempArr = IOUtils.toByteArray(failSafeIs.inputStream);
			//Check download
			if (contentLengthCheck == true && tempArr.length != failSafeIs.contentLength) {
				//Failed here
				StLog.log(SdStorageScramble.class, "bytes.length", tempArr.length, "failSafeIs.contentLength", failSafeIs.contentLength);
				// For example, a declared length of 1000 with 998 bytes read fails here.
				return false;
			}
			//Change byte pos
			switchBytePos(tempArr);
			//Write to storage
			if (!writeByteArrayToDisk(writingFile, tempArr)) {
				return false;
			}
			//Rename and return
			return writingFile.renameTo(file);
		} catch (IOException e) {
			StLog.logException(e);
			e.printStackTrace();
			return false;
		}
		catch (OutOfMemoryError memError) {
			StLog.logException(memError);
			memError.printStackTrace();
			return false;
		}
	}

	public static Bitmap getBitmap(File file) {
		Bitmap bmp = null;
		if (file.exists()) {
			// Returns null when the file is missing; the whole file is decoded in memory.
			bmp = BitmapFactory.decodeStream(SdStorageScramble.getDecodedIsForFile(file));
		}
		return bmp;
	}

	@Nullable
	public static ByteArrayInputStream getDecodedIsForFile(File file)
	{
		try
		{
			//Read file here
			byte[] tempArr = FileUtils.readFileToByteArray(file);
			//Change byte pos
			switchBytePos(tempArr);
			return new ByteArrayInputStream(tempArr);
		}
		catch (FileNotFoundException e)
		{
			StLog.logException(e);
			e.printStackTrace();
		}
		catch (IOException e)
		{
			StLog.logException(e);
			e.printStackTrace();
		}
		// Reached only after a read error, so callers such as getBitmap and FileCache receive
		// null.
		return null;
	}

	public static void switchBytePos(byte[] bytes)
	{
		if (bytes == null || bytes.length < 1)
		{
			return;
		}
		// Swaps only the two end bytes: {10, 20, 30, 40} becomes {40, 20, 30, 10}, and a second
		// call restores it; a one-byte array is unchanged.
		byte tempByte1 = bytes[0];
		bytes[0] = bytes[bytes.length-1];
		bytes[bytes.length-1] = tempByte1;
	}

	public static boolean writeByteArrayToDisk(File writingFile, byte[] bytes)
	{
		FileOutputStream fileOutputStream;
		try {
			// Creates or overwrites writingFile; any exception returns false.
			fileOutputStream = new FileOutputStream(writingFile);
			fileOutputStream.write(bytes);
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			StLog.logException(e);
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			StLog.logException(e);
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean deleteFileOrDir(final File fileOrDir)
	{
		return FileManager.deleteFileOrDir(fileOrDir);
	}
}
