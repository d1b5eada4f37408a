package com.renrovel.libs.speedlimits;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileManager {
	
	// -- Const
	public static final long BYTES_PER_MB = 1024l * 1024l;			
	
	// --- Copy asset to a file	
	public static boolean copyAsset(Context context, String assetName, String destination) {
		try {
			// --- Open the data
			InputStream in = context.getAssets().open(assetName);
			File file = new File(destination);	
			OutputStream out = new FileOutputStream(file);
			
			// --- Create buffer			
			byte[] buffer = new byte[1024];
			int bytesRead;
			
			// --- Copy
			while ((bytesRead = in.read(buffer)) > 0) {
				out.write(buffer, 0, bytesRead);
			}
			
			// --- Close streams	
			out.flush();
			out.close();			
			in.close();
			
			// --- To mark that the process has been done
			return true;
		}
		catch(IOException ioe) {
			ioe.printStackTrace();
		}
		
		return false;
	}	
	
	
	// ---- Get Available space
	@SuppressLint("NewApi")
	public static long getAvailableSpace(String dir) {
		// -- Space
		long available = 0;
		// -- Stats
		StatFs stat = new StatFs(dir);
		
		// API 18 added getAvailableBytes; older devices multiply block size by the count of free
		// blocks.
		if (Build.VERSION.SDK_INT >= 18) {
			available = stat.getAvailableBytes();
		}
		else {
			// - Get available bytes 
			long block = stat.getBlockSize();
			long count = stat.getAvailableBlocks();
			// Both values are long, so the product does not overflow, for example 4096 * 1000000
			// gives 4096000000.
			available = block * count; 
		}
		
		return available;
	}
	
	
	// --- Check if there is enough space
	public static boolean hasEnoughSpace(String dir, long spaceNeeded)
	{
		// - Space needed in MB plus a 200 MB margin
		long required = spaceNeeded + 200l;
		// - Available space
		long available = getAvailableSpace(dir) / BYTES_PER_MB;
		
		// Strict comparison, so exactly required MB free still counts as not enough.
		return required < available;
	}
	

	public interface IDirectoryRemoveCompletion {
		void onDirectoryRemoved(boolean success);
	}	

	/* 
	 * Remove directory
	 */
	public static void removeDirectory(String path, final IDirectoryRemoveCompletion callback) {
		// The delete runs off the main thread, and the callback fires on the main thread from
		// onPostExecute.
		new RemoveDirectoryTask(callback).execute(path);
	}	
	
	/* AsyncTask to delete the directory in question */
	private static class RemoveDirectoryTask extends AsyncTask<String, Integer, Boolean> {
		
		private IDirectoryRemoveCompletion completion;
		
		public RemoveDirectoryTask(IDirectoryRemoveCompletion completion) {
			super();
			this.completion = completion;
		}
		
	    @Override
	    protected Boolean doInBackground(String... params) {
	    	return removeInBackground(params);	        
	    }
	    
	    @Override
	    protected void onPostExecute(Boolean result) {
	    	onRemoveResult(result);	    	
	    }
	    
	    /* Removes the required files from the system */
	    protected Boolean removeInBackground(String... params) {		
	        // Get path	    	
	    	String targetPath = params[0];
	    	
	    	// Perform the deletion
			File target = new File(targetPath);
			return deleteRecursively(target);			
	    }
	    
	    /* When removal happens */
	    protected void onRemoveResult(Boolean result)
	    {
			// Completion must not be null, or this throws on the main thread.
			completion.onDirectoryRemoved(result);
			super.onPostExecute(result);	    	
	    }
	}		
	
	// --- Delete file
	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);	
		return file.delete();
	}

	/**
	 * Returns the path of the file
	 * @param fileName
	 * @param context
	 * @return absolute path of the file
	 */
	public static String getFilePath(String fileName,Context context){
		String path = null;
		// Yields null when either argument is null, instead of throwing.
		if(fileName!=null && context!=null){
			path = getBaseDirectory(context);
			// Base path ends in a separator, so fileName is appended without one.
			path = path + fileName;
		}
		return path;
	}

	// --- Get base directory
	public static String getBaseDirectory(Context context) {
		return context!=null? context.getFilesDir().getAbsolutePath() + File.separator + "RENROVEL Go" + File.separator: null;
	}

	public static String readAssetFile(String mapsFileName, Context context) {

		InputStream mapStream = null;
		BufferedReader mapReader = null;
		StringBuilder mapBuilder = null;

		try {

			mapStream = context.getAssets().open(mapsFileName);
			mapReader = new BufferedReader(new InputStreamReader(mapStream, "UTF-8"));

			String line;
			mapBuilder = new StringBuilder();

			while ((line = mapReader.readLine()) != null) {
				// readLine drops line breaks, so the returned text has all lines joined together.
				mapBuilder.append(line);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (mapReader != null)
			{
				try {
					mapReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (mapStream != null)
			{
				try {
					mapStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Returns null if the asset could not be opened, and partial text if reading failed
		// partway.
		return mapBuilder != null ? mapBuilder.toString() : null;
	}
	/**
	 * lists all the files in the given asset folder
	 * @param directory
	 * @param context
	 * @return String Array File Names
	 */
	public static String[] listAssets(String directory, Context context){
		try {
			String[] assets = context.getAssets().list(directory);
			// An empty folder also returns null, so callers see no difference between empty and
			// failed.
			if(assets.length > 0){
				return assets;
			}
		} catch (IOException e) {
			return null;
		}
		return null;
	}

	// - Helper methods
    private static boolean deleteRecursively(File directory) {
	 	// Children are deleted first because File.delete fails on a non-empty directory.
	 	if (directory.exists()) {
	 		File[] files = directory.listFiles();
	 		// listFiles gives null for a plain file or on an I/O error, and the method then
	 		// reports true without deleting.
	 		if (files == null) {
	 			return true;
	 		}
	 		
	 		for (int i=0; i<files.length; i++) {
	 			if (files[i].isDirectory()) {
	 				deleteRecursively(files[i]);
	 			} else {
	 				files[i].delete();
	 			}
	 		}
	 	}
	 	
	 	// Reports only whether the top entry was removed; failures on children are ignored but
	 	// make this fail.
	 	return (directory.delete());
    }
}
