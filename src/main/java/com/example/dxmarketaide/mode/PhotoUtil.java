/*
 * Builds the camera and crop intents for the photo import through one shared instance. takePhoto
 * picks a new timestamped JPEG under the app's external files folder, remembers its path and
 * starts the camera with request code 2. getCropIntent then aims a crop action at that photo and
 * writes into a second timestamped file, whose Uri it keeps in the static outPutUri. takePhoto
 * must run first on the same instance, because the crop source is read from currentPhotoPath.
 */
package com.example.dxmarketaide.mode;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Camera and crop steps of the photo import. takePhoto writes the picture to currentPhotoPath
 * (request 2); getCropIntent crops it into outPutUri, which the import screen decodes.
 */
public class PhotoUtil {
    private static PhotoUtil instance;
    public String currentPhotoPath;
    /**
     * Static and replaced on every getCropIntent call, so it always names the most recently
     * prepared crop file.
     */
    public static Uri outPutUri;

    public static PhotoUtil getInstance() {
        if (instance == null) {
            instance = new PhotoUtil();
        }
        return instance;
    }

    public void takePhoto(Activity activity) {
        File file = new File(activity.getExternalFilesDir(null), "photo_" + System.currentTimeMillis() + ".jpg");
        currentPhotoPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 2);
    }

    public Intent getCropIntent(Activity activity) {
        File crop = new File(activity.getExternalFilesDir(null), "crop_" + System.currentTimeMillis() + ".jpg");
        outPutUri = getUri(activity, crop);
        Intent intent = new Intent("com.android.camera.action.CROP");
        // If takePhoto has not run, currentPhotoPath is null and new File(null) throws a
        // NullPointerException.
        intent.setDataAndType(getUri(activity, new File(currentPhotoPath)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        // With return-data false the cropped image is not put in the result intent; the crop app
        // writes it to outPutUri.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        intent.putExtra("outputFormat", "JPEG");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    private Uri getUri(Activity activity, File file) {
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }
}
