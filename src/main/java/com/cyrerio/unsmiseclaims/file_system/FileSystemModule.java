/*
 * Exposes file helpers to JavaScript as "RNFileSystem". They stat a path, return the cache and
 * public Downloads folder paths, delete a cache file, move a file into the app's external files
 * folder, and share a file as PDF through a FileProvider URI. Returned folder paths end in "/" so
 * JS can append a file name, and removeFile resolves names against the same cache folder that
 * getRenderPath returns. The promise-based methods reject with fixed messages rather than the
 * exception text.
 */
package com.cyrerio.unsmiseclaims.file_system;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.google.common.io.Files;

import java.io.File;
import java.util.Objects;

public class FileSystemModule extends ReactContextBaseJavaModule {
    private ReactContext context;

    public FileSystemModule(ReactApplicationContext context) {
        super(context);
            this.context = context;
    }

    @Override
    public String getName() {
        return "RNFileSystem";
    }

    @ReactMethod
    public void getFileStat(String path, Promise promise) {

        try {
            File file = new File(path);
            if (file.exists()) {
                WritableMap map = Arguments.createMap();
                // Milliseconds are turned into whole seconds to fit an int, so 12,345,678 ms gives
                // 12,345.
                map.putInt("lastModified", (int) (file.lastModified() / 1000));
                // Size is sent as a double because the bridge map has no long type.
                map.putDouble("size", file.length());
                map.putString("filename", file.getName());
                map.putString("path", path);
                promise.resolve(map);

            }else{
                // A missing file goes through the same catch, so JS gets one rejection message for
                // both absent and unreadable files.
                throw new Exception("File does not exist");
            }
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("Error","Error Reading file");
        }


    }

    @ReactMethod
    public void getRenderPath(Promise promise) {
        try {
            Activity currentActivity = getCurrentActivity();
            Objects.requireNonNull(currentActivity);
            String cacheDirPath = currentActivity.getCacheDir().toString() + "/";
            File folder = new File(cacheDirPath);

            if (!folder.exists()) {
                // mkdir creates only the last folder level, so the parent must already exist.
                folder.mkdir();
            }
            promise.resolve(cacheDirPath);
        } catch (Exception e) {
            promise.reject("0", "Error creating folder");
        }
    }

    @ReactMethod
    public void getFilePath(Promise promise) {
        try {
            // Points at the shared Downloads folder, which lies outside the app's own storage.
            String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/";
            File folder = new File(dirPath);
            if (!folder.exists()) {
                folder.mkdir();
            }
            promise.resolve(dirPath);
        } catch (Exception e) {
            promise.reject("0", "Error creating folder");
        }
    }

    @ReactMethod
    public void removeFile(String filename) {
        // Needs a current activity. Without one, requireNonNull throws, and since there is no
        // promise the caller gets no result.
        Activity currentActivity = getCurrentActivity();
        Objects.requireNonNull(currentActivity);
        String cacheDirPath = currentActivity.getCacheDir().toString() + "/";
        File file = new File(cacheDirPath, filename);
        if (file.exists()) {
            file.delete();
        }
    }

    @ReactMethod
    public void renameFile(String path, String newFilename, Promise promise) {
        File file;
        try {
            // The empty type asks for the root of the app-specific external files folder. A null
            // result means that storage is unavailable, and the call rejects.
            File externalFilesDir = context.getExternalFilesDir("");
            Objects.requireNonNull(externalFilesDir);
            String dirPath = externalFilesDir.toString();
            File folder = new File(dirPath);
            if (!folder.exists()) {
                folder.mkdir();
            }
            file = new File(folder, newFilename);

            File sourceFile = new File(path);
            if (sourceFile.exists()) {
                // Copies and deletes where a rename can't cross mounts, as from the cache folder.
                Files.move(sourceFile, file);
                // Resolves with the new absolute path, not the source path.
                promise.resolve(file.getAbsolutePath());
            } else {
                promise.reject("Error","Error Reading file");
            }
        } catch (Exception e) {
            promise.reject("Error","Error Reading file");
        }

    }
    @ReactMethod
    public void share(String filename) {
        Intent share = new Intent(Intent.ACTION_SEND);
        // Lets the receiving app read the content URI without holding a storage permission.
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File file = new File(filename);
        // The authority must match a provider in the manifest and the file must sit under one of
        // its configured paths, or getUriForFile throws before the exists check runs.
        Uri uri = FileProvider.getUriForFile(context, "com.cyrerio.unsmiseclaims.share.provider", file);

        if(file.exists()) {
            // The MIME type is fixed, so every shared file is offered as a PDF.
            share.setType("application/pdf");
            share.putExtra(Intent.EXTRA_STREAM, uri);

            share.putExtra(Intent.EXTRA_SUBJECT, "");
            share.putExtra(Intent.EXTRA_TEXT, "");

            Activity currentActivity = getCurrentActivity();
            Objects.requireNonNull(currentActivity);
            currentActivity.startActivity(Intent.createChooser(share, "Share File"));
        }

    }
}
