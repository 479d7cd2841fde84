/*
 * Reads and writes whole text files in the app's private internal directories, which
 * Context.getDir returns under a given name; DEVICE_DIR, AES_DIR, LOGIN_DIR and FONT_DIR are those
 * names. Both writing and reading use the platform default charset, and deletion is delegated to
 * FileManager.
 */
package com.soldador.support.sdcard;

import android.content.Context;
import android.content.ContextWrapper;

import com.soldador.support.log.StLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class StInternalStorage {
	public static final String DEVICE_DIR = "device_dir";
	public static final String AES_DIR = "aes_dir";
	public static final String LOGIN_DIR = "login_dir";
	public static final String FONT_DIR = "font_dir";
	
	/**
	 * getDir creates the named directory if needed; the file inside it is only resolved, not
	 * created.
	 */
	public static File getInternalFile(Context context, String dirName, String fileDirString) {
		ContextWrapper cw = new ContextWrapper(context);
		File dirFile = cw.getDir(dirName, Context.MODE_PRIVATE);
		return new File(dirFile, fileDirString);
	}
	
	public static File getInternalFolder(Context context, String dirName) {
		ContextWrapper cw = new ContextWrapper(context);
		return cw.getDir(dirName, Context.MODE_PRIVATE);
	}
	
	public static boolean writeToFile(File file, String data) {
		try {
		// Replaces any existing content; on an exception the method returns false.
		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file));
		outputStreamWriter.write(data);
		outputStreamWriter.close();
			return true;
		}
		catch (IOException e) {
			StLog.logException(e);
			e.printStackTrace();
			return false;
		}
	}
	
	public static String readFromFile(File file) {
		if (file.exists() == false)
		{
			return null;
		}
		try {
			InputStream inputStream = new FileInputStream(file);
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String receiveString = "";
			StringBuilder stringBuilder = new StringBuilder();
			// readLine strips line separators and they are not re-added, so a file holding "a\nb"
			// reads back as "ab".
			while ( (receiveString = bufferedReader.readLine()) != null ) {
				stringBuilder.append(receiveString);
			}
			inputStream.close();
			return stringBuilder.toString();
		}
		catch (FileNotFoundException e) {
			StLog.logException(e);
			e.printStackTrace();
		} catch (IOException e) {
			StLog.logException(e);
			e.printStackTrace();
		}
		// Null means the file is missing or could not be read, and callers cannot tell these
		// apart.
		return null;
	}

	public static boolean deleteFileOrDir(final File fileOrDir)
	{
		return FileManager.deleteFileOrDir(fileOrDir);
	}
}
