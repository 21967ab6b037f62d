/*
 * Runs in the background to sync a remote image feed into local category folders. doInBackground
 * checks for a network connection, then picks a full or incremental feed request from a saved date
 * stamp and from whether category folders had to be created. It parses the XML with the
 * pull-parser helpers into Item records, then downloads each image into its category folder. The
 * shared static DownloadContentService.downloading flag is raised while work runs and cleared at
 * the end.
 */
package com.sydevo.forwhatsapp.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Xml;

import com.sydevo.forwhatsapp.R;
import com.sydevo.forwhatsapp.services.DownloadContentService;
import com.sydevo.forwhatsapp.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DownloadContentTask extends AsyncTask<Void, Void, Void> {

	public Context context = null;
	
	public DownloadContentTask(Context context) {
		this.context = context;
    }

	
	@Override
	protected Void doInBackground(Void... params) {
		
		// Other code can read this shared flag to see that a sync is in progress; onPostExecute
		// clears it again even when the work below returns early.
		DownloadContentService.downloading = true;
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor spe = sp.edit();
		
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    InputStream is = null;
	    
	    if (networkInfo != null && networkInfo.isConnected()) {
	    
		    // The stamp records the day of the last feed request that got an HTTP 200 response.
		    String id = context.getResources().getString(R.string.pref_stamp);
		    String stamp = sp.getString(id, "");
		    
		    Calendar calendar = Calendar.getInstance();
		    
		    // The stamp is year-month-day with no zero padding and a 1-based month, because
		    // Calendar.MONTH counts from 0, so March is written as 3, not 03.
		    String curStamp = calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DAY_OF_MONTH);		    
		    
		    // This runs before the stamp test, so missing category folders are created and trimmed
		    // even when no request is made.
		    boolean created = checkFolderStructure();
		    
		    // A full feed is requested when the stamp test on the left holds or when any category
		    // folder was just created. Otherwise only changes since the stored stamp are
		    // requested, and nothing is fetched if the stamp already equals today's.
		    if (stamp == "" || created){
		    	is = fetchUrl(Utils.apiUrl + "/imagenes");
		    }else {
		    	if (!stamp.equalsIgnoreCase(curStamp)){
		    		is = fetchUrl(Utils.apiUrl + "/imagenes?fecha=" + stamp);
		    	}
		    }
		    
		    // The stamp is saved as soon as the feed stream opens, before parsing or any image
		    // download, so a later failure still counts today as done.
		    if (is != null){
		    	spe.putString(id, curStamp);
		    	spe.commit();
		    	List<Item> items = parseImagesXML(is);
		    	
		    	String location = Utils.getStorageLocation(context);
		    	
		    	for (Item item : items){
		    		
		    		// Prefixing the feed id keeps two items with the same name from overwriting
		    		// each other in one folder.
		    		String fileName = item.id + "_" + item.name;
		    		
		    		fetchImage(fileName + Utils.CACHED_EXT, item.category, item.url, location);
		    		
		    	}
		    	
		    	// A second pass trims each folder to the configured quantity now that new images
		    	// have arrived, deleting the oldest.
		    	checkFolderStructure();
		    	
		    	DownloadContentService.downloading = false;
		    }
	    }
	    
	    return null;
	}
	
	// Clears the running flag once the task has finished.
	@Override
	protected void onPostExecute(Void result) {
		DownloadContentService.downloading = false;
	}

    // Given a string representation of a URL, sets up a connection and gets
    // an input stream.
    private InputStream fetchUrl(String urlString) {
    	HttpURLConnection con = null;
        InputStream is = null;
		try {
			URL url = new URL(urlString);
			con = (HttpURLConnection) url.openConnection();
			// Read and connect timeouts are in milliseconds; a timeout lands in the catch block
			// and yields null.
			con.setReadTimeout(10000 /* milliseconds */);
			con.setConnectTimeout(15000 /* milliseconds */);
			con.setRequestMethod("GET");
			con.setDoInput(true);
			// Starts the query
			con.connect();
			int response = con.getResponseCode();
			// Any status other than 200 leaves the stream null, and callers treat that as "nothing
			// to fetch".
			if (response == HttpURLConnection.HTTP_OK) is = con.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return is;
    }
    
    @SuppressLint("NewApi")
	private void fetchImage(String filename, String category, String url, String location) {
    	
		// The storage location already ends in "/", so the category is appended as a subfolder
		// name.
		File cacheDir = new File(location + category + "/");
		File cacheFile = new File(cacheDir, filename);
		
		// Category and file name come from the feed, so both are checked to resolve inside the
		// storage root. For example, a category of "../x" resolves outside the root and the item
		// is dropped.
		if (!isWithin(new File(location), cacheDir) || !isWithin(cacheDir, cacheFile)) {
			return;
		}
		
    	InputStream is = fetchUrl(url);
    	
    	if (is != null) {
    		
			cacheDir.mkdirs();
			
		    // The image is decoded and re-encoded rather than copied byte for byte, so every
		    // cached file is written as PNG.
		    Bitmap b  = BitmapFactory.decodeStream(is);
			FileOutputStream fileOutput = null;
			
			try {
				is.close();
				fileOutput = new FileOutputStream(cacheFile);
				// PNG is lossless, so the quality value 90 has no effect here.
				b.compress(Bitmap.CompressFormat.PNG, 90, fileOutput);
				
				fileOutput.flush();
				fileOutput.close();
				// With ownerOnly set to true, read permission is granted to the owner only.
				cacheFile.setReadable(true, true);
			} catch (Exception e) {
				e.printStackTrace();
				// If writing fails part way, the partial file is removed so no truncated image
				// stays in the cache.
				try { fileOutput.close(); } catch (Exception ce) { }
				cacheFile.delete();
			}

    	}
    	
    }
    
	/**
	 * Canonical paths resolve "..", "." and symlinks before comparing. A separator is appended to
	 * the base so that base "/a/app" does not match "/a/app2/x". An IOException counts as outside.
	 */
	private static boolean isWithin(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
    
	@SuppressLint("NewApi")
	private boolean checkFolderStructure() {
		// Sent is included here, unlike the feed categories, so its folder is also created and
		// trimmed.
		String folders[] = {Utils.SENT, Utils.SMILEYS, Utils.MEMES, Utils.FACES, Utils.ANIMALS};
		
		boolean created = false;
		for (String folder : folders){
			String location = Utils.getStorageLocation(context) + folder + "/";
			File subFolder = new File(location);
			// Once created is true, the short-circuit skips mkdirs for the remaining folders.
			// getImagesForCategory still creates them on the next line.
			if (created || subFolder.mkdirs()) created = true;
			
			// The returned list is ignored; the call is made for its side effects of creating the
			// folder and deleting files beyond the configured quantity.
			Utils.getImagesForCategory(context, folder);
		}
		
		return created;
	}
	
    /**
     * Holds the four fields read from one feed item element; any field missing from the XML stays
     * null.
     */
    private static class Item {
        public final String id;
        public final String name;
        public final String category;
        public final String url;

        private Item(String id, String name, String category, String url) {
            this.id = id;
            this.name = name;
            this.category = category;
            this.url = url;
        }
    }
    
	/**
	 * A null namespace in require() matches any namespace, which fits because namespace processing
	 * is turned off in the parser.
	 */
	private static final String ns = null;
	 
    private List<Item> readImgFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Item> entries = new ArrayList<Item>();
        
        // The parser must already sit on the imagenes start tag; parseImagesXML moves it there.
        parser.require(XmlPullParser.START_TAG, ns, "imagenes");
        // The loop ends at the END_TAG that closes imagenes, because every child element is
        // consumed in full by readItem or skip.
        while (parser.next() != XmlPullParser.END_TAG) {
        	if (parser.getEventType() != XmlPullParser.START_TAG) {
        		continue;
        	}
            String name = parser.getName();
            if (name.equals("item")) {
                entries.add(readItem(parser));
            } else {
                skip(parser);
            }
        }   
        return entries;
    }
    
    private Item readItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        
    	parser.require(XmlPullParser.START_TAG, ns, "item");
        String id = null;
        String name = null;
        String category = null;
        String url = null;
        // Child tags may come in any order. Unknown ones are skipped whole, and a repeated tag
        // keeps its last value.
        while (parser.next() != XmlPullParser.END_TAG) {
        	if (parser.getEventType() != XmlPullParser.START_TAG) {
        		continue;
        	}
            String tag = parser.getName();
            if (tag.equals("name")) {
                name = readTag(parser,"name");
            } else if (tag.equals("id")) {
                id = readTag(parser,"id");
            } else if (tag.equals("categoria")) {
                category = readCategory(parser);
            } else if (tag.equals("path")) {
            	url = readTag(parser,"path");
            } else {
                skip(parser);
            }
        }
        return new Item(id, name, category, url);
    }
    
    
    // Processes tag in the feed.
    private String readTag(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        String value = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return value;
    }
    
    // Reads the category id and maps it to its folder name.
    private String readCategory(XmlPullParser parser) throws IOException, XmlPullParserException {
    	parser.require(XmlPullParser.START_TAG, ns, "categoria");
        String category = readText(parser);
        
        // Numeric ids 2 to 5 map to folder names; any other value is kept as it stands and used as
        // the folder name.
        if (category.equals("2")) category = Utils.SMILEYS;
        else if (category.equals("3")) category = Utils.MEMES;
        else if (category.equals("4")) category = Utils.FACES;
        else if (category.equals("5")) category = Utils.ANIMALS;
        
        parser.require(XmlPullParser.END_TAG, ns, "categoria");
        return category;
    }
    
	// Extracts the text value of the current tag.
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // For an empty element such as <name/>, next() returns END_TAG at once, so "" is returned
        // and the parser is already on the end tag that the caller requires.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }
    
	// Parses the image feed XML into a list of items; returns an empty list on failure.
	private List<Item> parseImagesXML(InputStream is) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,
					false);
			parser.setInput(is, null);
			// The first nextTag reaches the document's root element and the second reaches its
			// first child, which readImgFeed requires to be imagenes.
			parser.nextTag();
			parser.nextTag();
			return readImgFeed(parser);
		} catch (Exception e) {
			return new ArrayList<Item>();
		} finally {
            // A return inside finally replaces any earlier result, so a failed close yields an
            // empty list even after a successful parse.
            try {
            	is.close();
            } catch (Exception e) {
            	return new ArrayList<Item>();
            }
        }
	}
	
    /**
     * Consumes the current element and all its descendants by counting depth. For <a><b/></a>,
     * depth goes 1→2→1→0 and the parser stops on </a>.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }
    }

}
