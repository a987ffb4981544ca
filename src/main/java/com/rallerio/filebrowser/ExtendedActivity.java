package com.rallerio.filebrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Storage and audio metadata helpers exposed to Unity.
 *
 * Multi volume storage detection use the hidden API getVolumePaths in StorageManager.
 */
public class ExtendedActivity extends UnityPlayerActivity {

    public static final String TAG = "ExtendedActivity";

    public static ExtendedActivity instance;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the reference exists from the start of activity setup.
        // Every static helper below dereferences it, so they must only run after onCreate.
        instance = this;
        super.onCreate(savedInstanceState);
    }

    /**
     * Find and return all valid storage paths in android.
     *
     * @return String array of paths; included sdcard.
     */
    public static String[] getStoragePaths(){
        String[] storages = getVolumePaths();
        // Falls back to the primary external storage when reflection yields nothing. That fallback
        // can itself be empty.
        if(storages!= null&&storages.length>0){
            return storages;
        }
        return getExternalStorageDirectory();
    }

    /**
     * Get list of file paths to available storage
     *
     * @return paths of all attached storage volumes (e.g. SD card, external USB disk), otherwise an empty array;
     */
    private static String[] getVolumePaths() {
        String[] storages = new String[0];
        StorageManager storageManager = (StorageManager) instance.getSystemService(Context.STORAGE_SERVICE);

        // Any reflection failure leaves the empty array, which sends getStoragePaths to the
        // fallback.
        try {
            // getVolumePaths is not part of the public SDK, so it is called via reflection
            Method getPaths = storageManager.getClass().getMethod("getVolumePaths");
            storages = (String[]) getPaths.invoke(storageManager);
            for (String path : storages) {
                Log.d(TAG, path);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return storages;
    }

    /**
     * Get the path of the primary external storage
     *
     * @return the primary external storage path if it can be listed, otherwise an empty array;
     */
    private static String[] getExternalStorageDirectory(){
        String[] storages = new String[0];
        File path = Environment.getExternalStorageDirectory();
        // list() returns null when the directory is missing or cannot be read, so such a path is
        // not reported.
        if (path.list() != null) {
            Log.d(TAG, "List:" + path.getAbsolutePath());
            storages = new String[]{path.getAbsolutePath()};
        }
        return storages;
    }


    /**
     * Extract artwork from audio file.
     * @param audioPath The full path name to the audio file
     * @return The generated album art full path name; the file is only written if the audio has embedded artwork
     */
    public static String extracArtwork(String audioPath){

        byte[] art;
        // A random UUID name means each call targets a new file and earlier artwork is never
        // overwritten, e.g. "/<uuid>.png" appended to the app's external files directory.
        String bitmapPath = "/" + UUID.randomUUID().toString() + ".png";
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(audioPath);


            try {
                art = mmr.getEmbeddedPicture();
                // This full path is returned even without embedded artwork, in which case no file
                // exists there. Callers must check for the file.
                bitmapPath = instance.getExternalFilesDir(null) + bitmapPath;

                if (art != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
                    try (FileOutputStream out = new FileOutputStream(bitmapPath)) {
                        // Create bitmap from the art and save the path
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            release(mmr);
        }

        return bitmapPath;
    }



    /**
     * Extract title from audio file.
     * @param audioPath The full path name to the audio file
     * @return The extracted audio title or null if couldn't retrieved
     */
    public static String getTitle(String audioPath){
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            // setDataSource is outside the inner try, so an unreadable path throws to the caller
            // rather than yielding null.
            mmr.setDataSource(audioPath);
            String title = null;

            try {
                // extractMetadata gives null when the tag is absent.
                title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return title;
        } finally {
            release(mmr);
        }
    }

    /**
     * Extract artist from audio file.
     * @param audioPath The full path name to the audio file
     * @return The extracted artist title or null if couldn't retrieved
     */
    public static String getArtist(String audioPath){
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(audioPath);
            String artist = null;

            try {
                artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return artist;
        } finally {
            release(mmr);
        }
    }

    /** Release the retriever's native resources. */
    private static void release(MediaMetadataRetriever mmr) {
        try {
            mmr.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
