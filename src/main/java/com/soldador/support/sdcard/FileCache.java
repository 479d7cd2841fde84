/*
 * Maps a URL string to a file in the "cache" storage subdirectory named by the URL's SHA-256 hash,
 * and reads such files back as bitmaps or streams after undoing SdStorageScramble's byte swap. It
 * also trims the directory by size. Callers write entries themselves, using the path from
 * getFileFromUrl or getHashedFileName.
 */
package com.soldador.support.sdcard;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.Nullable;

import com.soldador.support.log.StLog;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public final class FileCache
{
	private static final String TAG = "FileCache";

	public static boolean doesFileExist(final String formattedUrl)
	{
		return doesFileExist(getFileFromUrl(formattedUrl));
	}

	public static boolean doesFileExist(final File file)
	{
		return file.exists();
	}

	public static InputStream getInputStream(final String formattedUrl)
	{
		return getInputStream(getFileFromUrl(formattedUrl));
	}

	public static InputStream getInputStream(final File file)
	{
		return SdStorageScramble.getDecodedIsForFile(file);
	}

	public static File getFileFromUrl(final String formattedUrl)
	{
		// Resolving the path also creates the cache directory, since getStorageFile creates
		// missing subdirectories by default.
		return getCachePath(getHash(formattedUrl));
	}

	public static File getCachePath(final String fileName)
	{
		return FileManager.getStorageFile("cache", fileName);
	}

	@Nullable
	private static String getHash(final String formattedUrl)
	{
		try
		{
			final MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(formattedUrl.getBytes(StandardCharsets.UTF_8));
			// The digest is read as a signed number, so names can begin with '-' and lack leading
			// zeros; changing this conversion changes every computed entry name.
			return new BigInteger(md.digest()).toString(16);
		}
		catch (final NoSuchAlgorithmException ex)
		{
			StLog.logException(ex);
			ex.printStackTrace();
		}
		return null;
	}

	@Nullable
	public static BitmapDrawable bitmapDrawableFromCache(final String formattedUrl)
	{
		return bitmapDrawableFromCache(getCachePath(getHash(formattedUrl)));
	}

	@Nullable
	public static BitmapDrawable bitmapDrawableFromCache(final File file)
	{
		if (file.exists())
		{
			try
			{
				// A decode that runs out of memory yields null instead of an error.
				return new BitmapDrawable(BitmapFactory.decodeStream(SdStorageScramble.getDecodedIsForFile(file)));
			}
			catch (final OutOfMemoryError error)
			{
				StLog.logException(error);
				StLog.logBasic(TAG, "FileCache OutOfMemoryError: " + error.getMessage());
			}
		}
		return null;
	}

	@Nullable
	public static File getHashedFileName(final String formattedUrl)
	{
		return getCachePath(getHash(formattedUrl));
	}

	public static boolean ensureCacheDirExists()
	{
		final File dir = getCachePath("");
		dir.mkdirs();
		return dir.exists();
	}

	public static void clearCache()
	{
		final File[] files = dirListByDescendingDate(getCachePath(""));
		if (files == null)
		{
			return;
		}
		// Files are sorted newest first; this pass only checks whether their total reaches
		// 30,000,000 bytes, stopping once it passes that.
		long totalBytes = 0;
		for (int i = 0; i < files.length; i++)
		{
			totalBytes += files[i].length();
			if (totalBytes > 30 * 1000 * 1000)
			{
				break;
			}
		}
		if (totalBytes < 30 * 1000 * 1000)
		{
			return;
		}
		// Keeps the newest files while the running total stays within 20,000,000 bytes and deletes
		// the rest, including the one that crosses the limit: for 15, 10 and 8 MB files, only the
		// 15 MB file survives.
		totalBytes = 0;
		for (final File file: files)
		{
			totalBytes += file.length();
			if (totalBytes > 20 * 1000 * 1000)
			{
				file.delete();
			}
		}
		ensureCacheDirExists();
	}

	@SuppressLint("NewApi")
	@Nullable
	public static File[] dirListByDescendingDate(final File dir)
	{
		if (!dir.isDirectory())
		{
			return null;
		}
		final File[] files = dir.listFiles();
		// Comparing t1 to file, rather than file to t1, puts the most recently modified file
		// first.
		Arrays.sort(files, (file, t1) -> Long.valueOf(t1.lastModified()).compareTo(Long.valueOf(file.lastModified())));

		return files;
	}
}
