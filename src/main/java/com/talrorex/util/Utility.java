/*
 * Static helpers for talking to the web service and storing images. The constants build the
 * service URLs from one base address. Relative map paths starting with ".." are rewritten onto
 * PART_FOR_REPLACE, both by getUrlMappa and inside downloadBitmapAndSave. downloadBitmapAndSave
 * fetches an image, resizes it and saves it as a PNG. getDiskDir picks a storage folder, and
 * isNetworkAvailable reports whether there is an active connection.
 */
package com.talrorex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Utility {

	public static final String URL_PART="http://www.maps.example/coc/webservice";
	public static final String LOGIN_URL=URL_PART+"/login.php";
	public static final String LOGOUT_URL=URL_PART+"/logout.php";
	public static final String INSERT_MAPPA_URL=URL_PART+"/inserisciMappa.php";
	public static final String VOTE_URL=URL_PART+"/vote.php";
	public static final int POST = 0;
	public static final int GET = 0;
	public static final String PART_FOR_REPLACE = "http://www.maps.example/coc";
	
	@SuppressWarnings("deprecation")
	static public String downloadBitmapAndSave(String web_path, int dimx,int dimy, String final_path){
		
		// All whitespace is removed from the target path, so the file is written, and the path
		// returned, without spaces.
		final_path = final_path.replaceAll("\\s", "");
		File out = new File(final_path);
		System.out.println(out.getAbsolutePath());
    	Bitmap bm;
    	try {
			HttpURLConnection conn = (HttpURLConnection)new URL(web_path.replace("..", PART_FOR_REPLACE).replaceAll(" ", "%20")).openConnection();
			conn.setDoInput(true);
	        conn.connect();
	             
	        bm = BitmapFactory.decodeStream(conn.getInputStream());
	        conn.disconnect();
	        // A stream that does not decode gives a null bitmap. Throwing here sends it to the
	        // same cleanup and null return as a network error.
	        if(bm == null) throw new IOException("not an image: " + web_path);
	        
	        // get the width and height of the source bitmap.
	        int width = bm.getWidth();
	        int height = bm.getHeight();

	        // Each axis is scaled on its own, so the aspect ratio can change: a 200x100 image
	        // asked for 100x100 gets factors 0.5 and 1.0.
	        float scaleWidth = (float) dimx/width;
	        float scaleHeight =(float) dimy/height;
	        
	        Matrix matrix = new Matrix();
	        // resize the bit map
	        matrix.postScale(scaleWidth, scaleHeight);

	        // recreate the new Bitmap
	        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0,
	                          width, height, matrix, false);
	        if(!out.exists())
	        {
	        	out.createNewFile();
	        }
	        FileOutputStream fos = new FileOutputStream(new File(final_path));
	        // PNG is lossless, so the quality value of 100 has no effect on the output.
	        resizedBitmap.compress(Bitmap.CompressFormat.PNG,
	                100, fos);
	        fos.close();
	
		} catch (MalformedURLException e) {
			e.printStackTrace();
			if(out.exists()){
				out.delete();
			}
			final_path = null;
		} catch (IOException e) {
			e.printStackTrace();
			if(out.exists()){
				out.delete();
			}
			final_path = null;
		}
		return final_path;
	}
	
	public static String getUrlMappa(String original_path){
		// Every ".." is replaced, not only a leading one. For example, "../img/a b.png" becomes
		// the base address followed by "/img/a%20b.png".
		return original_path.replace("..", PART_FOR_REPLACE).replaceAll(" ", "%20");
	}
	
	public static String getDiskDir(Context context, String uniqueName) {

	    // Uses the app's external files folder when external storage is mounted or cannot be
	    // removed. Otherwise it falls back to internal storage.
	    final String cachePath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
	            || !Environment.isExternalStorageRemovable() ? context.getExternalFilesDir(null).getPath()
	            : context.getFilesDir().getPath();

	    return cachePath + File.separator + uniqueName;
	}
	
	public static boolean isNetworkAvailable(Context context) {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // Gives false when there is no active network as well as when the active network is not
	    // connected.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

}
