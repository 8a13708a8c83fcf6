/*
 * Singleton helpers for the app. saveBitmap writes PNG files into the app-private "temp_images"
 * directory and clearTempImages deletes that directory; both locate it through the application
 * instance. The other methods read the app's version name, show or hide the soft keyboard, drain
 * an input stream into a byte array and measure the default display.
 */
package com.calvitia.bluetoothmessenger.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.calvitia.bluetoothmessenger.BluetoothMessengerApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppUtils {
    private static AppUtils instance = new AppUtils();
    private static String tempImagesDir = "temp_images";
    private static String imageExtension = ".png";

    private AppUtils() {
    }

    public static AppUtils getInstance() {
        return instance;
    }

    /**
     * Depth-first deletion: a directory's children go before the directory itself, because a
     * directory that still has entries cannot be deleted. The first failure stops the walk and
     * returns false, leaving later entries in place.
     */
    private boolean deleteRecursive(File dir) {
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteRecursive(new File(dir, children[i]));
                if (!success)
                {
                    return false;
                }
            }
        }

        // Any children are gone now, so delete the file or directory itself
        return dir.delete();
    }

    /**
     * The path "<dir>/<fileName>.png" is returned even when writing failed; for example "abc"
     * gives abc.png. An existing file of that name is overwritten.
     */
    public File saveBitmap(String fileName, Bitmap bitmapImage){
        ContextWrapper cw = new ContextWrapper(BluetoothMessengerApplication.instance);
        File directory = cw.getDir(tempImagesDir, Context.MODE_PRIVATE);
        File mypath=new File(directory, fileName + imageExtension);

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(mypath);

// Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the file handle is released whether or not compress threw.
            try {
                if( fos != null ) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mypath;
    }

    /**
     * Reads versionName of the package that the given context belongs to.
     */
    public String getVersionName(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionName;
    }

    public void hideKeyboard(Context context, View v) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);


        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Copies the stream in 1 KB chunks until read returns -1. After an IOException it returns the
     * bytes copied so far. The stream is left open for the caller to close.
     */
    public byte[] readAllBytes(InputStream inputStream) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream( );
        byte[] buffer = new byte[1024];
        try {
            for (int len = 0; (len = inputStream.read(buffer)) != -1; )
                bos.write(buffer, 0, len);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bos.toByteArray();
    }

    /**
     * Uses the application context, so it works without an activity; the size is in pixels of the
     * default display.
     */
    public Point getScreenSize() {
        WindowManager wm = (WindowManager) BluetoothMessengerApplication.instance.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size;
    }

    public void showKeyboard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    /**
     * The directory itself is deleted too; getDir recreates it on the next saveBitmap.
     */
    public boolean clearTempImages() {
        ContextWrapper cw = new ContextWrapper(BluetoothMessengerApplication.instance);
        File directory = cw.getDir(tempImagesDir, Context.MODE_PRIVATE);

        return directory != null ? deleteRecursive(directory) : false;
    }
}
