/*
 * Holds app-wide constants and static helpers for file storage. getStorageLocation resolves the
 * storage root once, from a preference and the external storage state, and caches it in a static
 * field that unregister clears. Category folders under that root hold cached images.
 * getImagesForCategory keeps the newest ones up to a configured count and deletes the rest, and
 * firstBoot seeds the folders from bundled assets. Camera capture files are created in a Camera
 * subfolder and also cached until a new one is requested.
 */
package com.sydevo.forwhatsapp.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.sydevo.forwhatsapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
	
	public static final String IMAGE_URI = "com.sydevo.forwhatsapp.IMAGE_URI";
	public static final int LOADER_ID = 0;

	public static final String SMILEYS = "Smileys";
	public static final String MEMES = "Memes";
	public static final String FACES = "Faces";
	public static final String ANIMALS = "Animals";
	
	public static final String SENT = "Sent";
	public static final String EXPLORER = "Explorer";
	
	public static final String apiUrl = "http://www.images-app.example/api";
	
	public static final int RESULT_CLOSE_ALL = 1000;
	
	public static final int RESULT_IMAGE = 1001;
	public static final int RESULT_GALLERY = 1010;
	public static final int RESULT_CAMERA = 1011;
	
	public static final String CAM_PREFIX = "IFW";
	public static final String CACHED_EXT = ".cached";

	public static final String EXTRA_URI = "com.sydevo.forwhatsapp.PICTURE_URI";
	public static final String FIRST_BOOT = "com.sydevo.forwhatsapp.FIRST_BOOT";
	
	public static final String EXTERNAL_STORAGE = "com.sydevo.forwhatsapp.EXTERNAL_STORAGE";
	public static final String LAST_STAMP = "com.sydevo.forwhatsapp.LAST_STAMP";

	public static final boolean IS_FREE_VERSION = true;
	
    /* Checks if external storage is available for read and write */
	public static boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	

	public static String bannerPath = null;
	public static String bannerUrl = "http://play.google.com/store/apps/details?id=com.example.bannerapp";
	public static final String googleUrl = "http://www.google.com/imghp";
	
	/**
	 * Both caches live for the process lifetime unless unregister is called, and they are shared
	 * by every caller.
	 */
	private static String storageLocation = null;
	private static File imageFile = null;
	
	/**
	 * Clearing the cache makes the next getStorageLocation re-read the storage preference, for
	 * example after the user switches between internal and external storage.
	 */
	public static void unregister() {
		storageLocation = null;
		imageFile = null;
	}
	
	public static String getStorageLocation (Context context){
		
		if (storageLocation == null){
			
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			String id = context.getResources().getString(R.string.pref_external);
			boolean external = sp.getBoolean(id, true);
			
			// External storage is used only when the preference allows it (true by default) and
			// the media is mounted; otherwise internal app storage is used.
			if (external && isExternalStorageWritable()){
			
				File folder = context.getExternalFilesDir(null);
				storageLocation = folder.getAbsolutePath() + "/";
				
			}else {
				
				// getFilesDir returns a File, so string concatenation uses its path, with "/"
				// added to match the external branch.
				storageLocation = context.getFilesDir() + "/";
				
			}
			
		}
		
		return storageLocation;
	}
	
	@SuppressLint("NewApi")
	private static File getCameraDir(Activity context){
		
		String path = getStorageLocation(context);
		File folder = new File(path + "Camera/");
		// Permissions are set only when this call actually created the folder. With ownerOnly
		// false, read and execute bits are granted to everyone.
		if (folder.mkdirs()){
			folder.setExecutable(true, false);
			folder.setReadable(true, false);
		}
		return folder;
	}
	
	@SuppressLint("SimpleDateFormat")
	private static File createImageFile(Activity context) throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    String imageFileName = CAM_PREFIX+"_" + timeStamp;
	    // An empty suffix gives the file no extension.
	    File image = File.createTempFile(imageFileName,  /* prefix */
	    		"",
	    		getCameraDir(context)
	    );

	    return image;
	}
	
	public static File getImageFile(Activity context, boolean newFile){

		// The cached file is reused across calls until newFile is true or unregister clears it; on
		// failure null is returned and the cache keeps its old value.
		if (newFile || imageFile == null){
			try {
				imageFile = createImageFile(context);
			} catch (IOException ex) {
				ex.printStackTrace();
				return null;
			}
		}
		return imageFile;
	}
	
	public static String[] getImagesForCategory(Context context, String fld){
		
		String location = getStorageLocation(context) + fld + "/";
		
		File sFolder = new File(location);
		
		// The folder is created so listFiles can return an array; listFiles returns null if the
		// path still isn't a readable directory.
		sFolder.mkdirs();
		
		File[] files = sFolder.listFiles();
		String[] selectedFiles = null;
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String id = context.getResources().getString(R.string.pref_quantity);
		
		// The quantity preference is stored as a string, with a default of "9"; a non-numeric
		// value would throw NumberFormatException here.
		int quantity = Integer.parseInt(sp.getString(id, "9"));
		
		// The result array is sized to the smaller of the file count and the quantity, so 4 files
		// with quantity 9 give 4 entries.
		if (files != null){
			
			if (files.length < quantity){
				selectedFiles = new String[files.length];
			}else{
				selectedFiles = new String[quantity];
			}
			
			
		}else {
			files = new File[0];
		}
		
		// Bubble sort by modification time in descending order, so the newest files come first.
		for (int i = 0; i < files.length; i++){
			for (int j = 0; j < files.length - i - 1; j++){
				if (files[j].lastModified() < files[j+1].lastModified()){
					File tmp = files[j];
					files[j] = files[j+1];
					files[j+1] = tmp;
				}
			}
		}
		
		int index = 0;
		// Files beyond the quantity are the oldest ones and are deleted from disk. For example, 12
		// files with quantity 9 return the 9 newest paths and delete 3.
		for (File f : files){
			if (index >= selectedFiles.length){
				f.delete();
			}else{
				selectedFiles[index] = f.getAbsolutePath();
			}
			index++;
		}
		return selectedFiles;
	}
	
    public static void firstBoot(Context context) {
    	AssetManager am = context.getAssets();
    	
    	String source_location = "default-images/";
    	String target_location = Utils.getStorageLocation(context);
    	
    	// Only the four feed categories are seeded; Sent is left empty.
    	String[] bundled = {Utils.SMILEYS, Utils.MEMES, Utils.FACES, Utils.ANIMALS};
    	
    	for (String fld : bundled){
    		String target = target_location + fld + "/";
    		String source = source_location + fld;
    		
    		try {
    			String[] images = am.list(source);
    			
        		for (String img : images){
        			InputStream inputStream = am.open(source + "/" + img, AssetManager.ACCESS_BUFFER);
        			
        			// The CACHED_EXT suffix matches the names used for downloaded images, so
        			// seeded and downloaded files are handled alike.
        			File cacheFile = new File(target, img + CACHED_EXT);
        			
        		    Bitmap b = BitmapFactory.decodeStream(inputStream);
        		    inputStream.close();
        			
        			try {
        				FileOutputStream fileOutput = new FileOutputStream(cacheFile);
        				// Each asset is re-encoded as PNG, whatever its original format; a failure
        				// here skips only that image, while an exception from the asset list or a
        				// read skips the rest of the folder.
        				b.compress(Bitmap.CompressFormat.PNG, 90, fileOutput);
        				
        				fileOutput.flush();
        				fileOutput.close();
        			} catch (Exception e) {
        				e.printStackTrace();
        			}
        		}
        		
    		}catch (Exception e){
    			e.printStackTrace();
    		}
    	}
    }
    
}
