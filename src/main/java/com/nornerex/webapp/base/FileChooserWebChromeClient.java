/*
 * Lets a web page's file input take a picture from the camera or the gallery. onShowFileChooser
 * keeps the page's callback and either asks for camera permission or opens the chooser; the owning
 * activity must pass the permission result on to openCameraGalleryChooser and the chooser result
 * to cleanUpOnBackFromFileChooser, which answers the callback once and forgets it. photoFile and
 * photoUri carry the camera target between these calls until deletePhotoFile removes it.
 */
package com.nornerex.webapp.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.just.agentweb.WebChromeClient;

import java.io.File;

/**
 * 网页选择文件：先要相机权限（请求码 1），再选拍照或相册（请求码 2）
 */
public class FileChooserWebChromeClient extends WebChromeClient {
    private ValueCallback<Uri[]> filePathCallback;
    private File photoFile;
    private Uri photoUri;

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // Any earlier callback still waiting is answered with null first, so it is not left open
        // when the new request replaces it.
        callOnReceiveValue(null);
        filePathCallback = callback;
        Activity activity = (Activity) webView.getContext();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            openCameraGalleryChooser(activity);
        }
        return true;
    }

    public void openCameraGalleryChooser(Activity activity) {
        // No pending callback, for example once it has been answered, means no chooser is opened.
        if (filePathCallback == null) {
            return;
        }
        photoFile = new File(activity.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        // The authority is the package name plus ".fileprovider" and must match a FileProvider
        // declared for the app; the camera writes into the file behind this URI.
        photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile);
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        Intent chooser = Intent.createChooser(gallery, null);
        // The chooser's main list is the gallery pick, and the capture intent is added as an extra
        // choice.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        activity.startActivityForResult(chooser, 2);
    }

    public void callOnReceiveValue(Uri[] value) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(value);
            filePathCallback = null;
        }
    }

    /**
     * 选择结果：相册选的图片，或拍的照片；取消时为 null
     */
    public void cleanUpOnBackFromFileChooser(Activity activity, int resultCode, Intent data) {
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                result = new Uri[]{data.getData()};
            } else if (photoFile != null && photoFile.length() > 0) {
                result = new Uri[]{photoUri};
            }
        }
        callOnReceiveValue(result);
    }

    public void deletePhotoFile(Activity activity) {
        if (photoFile != null) {
            // The URI handed to the page points at this file, so it should be deleted only once
            // the page is done, such as on destroy.
            photoFile.delete();
            photoFile = null;
        }
    }
}
