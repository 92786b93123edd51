/*
 * Empties the app's cache directory depth-first, deleting every file and subdirectory but keeping
 * the directory itself.
 */
package core.schoox.utils;

import android.content.Context;

import java.io.File;

public class CacheManager
{
	private final Context context;

	public CacheManager(Context context)
	{
		this.context = context;
	}

	public void clearCache()
	{
		delete(context.getCacheDir());
	}

	private static void delete(File dir)
	{
		File[] files = dir.listFiles();
		// listFiles gives null for a plain file or an unreadable directory, which is where the
		// recursion stops.
		if (files == null) return;
		for (File f : files)
		{
			delete(f);
			f.delete();
		}
	}
}
