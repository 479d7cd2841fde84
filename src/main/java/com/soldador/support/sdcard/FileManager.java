/*
 * Resolves one storage root for the app, caches it in sStorageDir, and builds subdirectory and
 * file paths under it. The root is the external files directory when that is available. Otherwise
 * a private internal directory is used and a flag is saved; while that flag loads as non-null,
 * later lookups go straight to internal storage. Only directories are ever created here, never
 * files.
 */
package com.soldador.support.sdcard;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldador.support.app.AppContext;
import com.soldador.support.app.AppSPfile;

import java.io.File;

/**
 *  Used as a central way to acquire the storage place of files.
 */
public class FileManager
{
	private static final AppSPfile sSPfile = new AppSPfile(FileManager.class.getName(), "using_internal_storage");

	private static File sStorageDir = null;

	@Nullable
	public static File getStorageDir()
	{
		// Without an application context nothing is cached, so a later call can still resolve the
		// root.
		if (AppContext.get() == null)
		{
			return null;
		}
		if (sStorageDir == null)
		{
			if (sSPfile.loadString() != null)
			{
				sStorageDir = AppContext.get().getDir(FileManager.class.getName(), Context.MODE_PRIVATE);
			}
			else
			{
				sStorageDir = AppContext.get().getExternalFilesDir(null);
				if (sStorageDir == null)
				{
					sStorageDir = AppContext.get().getDir(FileManager.class.getName(), Context.MODE_PRIVATE);
					sSPfile.saveString("true");
				}
			}
		}
		return sStorageDir;
	}

	@Nullable
	public static File getStorageDir(final String dirName)
	{
		return getStorageDir(dirName, true);
	}

	@Nullable
	public static File getStorageDir(final String dirName, final boolean createIfInexistable)
	{
		final File storageDir = getStorageDir();
		if (storageDir == null)
		{
			return null;
		}
		// The mkdirs result is not checked, so the returned directory may still be missing.
		File newDir = new File(storageDir, dirName + File.separatorChar);
		if (createIfInexistable && !newDir.isDirectory())
		{
			newDir.mkdirs();
		}
		return newDir;
	}

	@Nullable
	public static File getStorageFile(@NonNull final String fileName)
	{
		return getStorageFile(null, fileName);
	}

	@Nullable
	public static File getStorageFile(@Nullable final String dirName, @NonNull final String fileName)
	{
		return getStorageFile(dirName, fileName, true);
	}

	@Nullable
	public static File getStorageFile(@Nullable final String dirName, @NonNull final String fileName, final boolean createDirIfInexistable)
	{
		File newFile;
		//Dir name given
		if (!TextUtils.isEmpty(dirName))
		{
			final File storageDir = getStorageDir(dirName, createDirIfInexistable);
			if (storageDir == null)
			{
				return null;
			}
			newFile = new File(storageDir, fileName);
		}
		//Dir name null or empty
		else
		{
			final File storageFile = getStorageDir();
			if (storageFile == null)
			{
				return null;
			}
			newFile = new File(storageFile, fileName);
		}
		return newFile;
	}

	public static boolean deleteFileOrDir(final File fileOrDir)
	{
		if (fileOrDir == null)
		{
			return false;
		}
		// Children are removed depth first, because a directory can only be deleted once it is
		// empty; the result reflects only the final delete of fileOrDir itself.
		if (fileOrDir.isDirectory())
		{
			final File[] files = fileOrDir.listFiles();
			if (files != null)
			{
				for (final File file: files)
				{
					deleteFileOrDir(file);
				}
			}
		}
		return fileOrDir.delete();
	}
}
