/*
 * Sends a camera or gallery request through a fragment and returns the result as a file in the
 * app's private photo folder, plus its FileProvider URI. takePhoto creates the target file before
 * it launches the camera. selectPhoto only launches the picker, and the picked image is copied
 * into a fresh file when the result arrives. The fragment must pass its activity results to
 * attachToActivityForResult, which works from the shared outputFile and outputUri fields and calls
 * the listener.
 */
package com.mibetia.mathfunm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera or picks one from the album, through the fragment so that the
 * result comes back to it, and hands the picture on as a local file.
 */
public class LQRPhotoSelectUtils {
    /**
     * Request codes that attachToActivityForResult matches; a result carrying any other code is
     * ignored.
     */
    private static final int REQ_TAKE_PHOTO = 10101;
    private static final int REQ_SELECT_PHOTO = 10102;
    private Fragment fragment;
    private PhotoSelectListener listener;
    /**
     * The current target file and its content URI. Each newOutputFile call replaces both, so only
     * the latest request's file is reported.
     */
    private File outputFile;
    private Uri outputUri;

    /**
     * @param crop whether to crop the picture; cropping is not offered, so it must be false
     */
    public LQRPhotoSelectUtils(Fragment fragment, PhotoSelectListener listener, boolean crop) {
        this.fragment = fragment;
        this.listener = listener;
    }

    private void newOutputFile(Context context) {
        File dir = new File(context.getFilesDir(), "photo");
        dir.mkdirs();
        outputFile = new File(dir, System.currentTimeMillis() + ".jpg");
        // The authority is the package name plus ".fileprovider", and it must match the provider
        // declared for the app, or getUriForFile throws.
        outputUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", outputFile);
    }

    public void takePhoto() {
        newOutputFile(fragment.requireContext());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // The grant flags let the camera app write the photo into this private file through the
        // URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fragment.startActivityForResult(intent, REQ_TAKE_PHOTO);
    }

    public void selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        fragment.startActivityForResult(intent, REQ_SELECT_PHOTO);
    }

    public void attachToActivityForResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed request returns here, and the listener is not called.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Gallery result: the picked content is copied into a new private file, so the listener
        // gets a local file, as it does for a camera shot.
        if (requestCode == REQ_SELECT_PHOTO && data != null && data.getData() != null) {
            Context context = fragment.requireContext();
            newOutputFile(context);
            try (InputStream in = context.getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(outputFile)) {
                byte[] buffer = new byte[8192];
                // Copies 8 KB at a time until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // On a copy error the listener is not called.
                e.printStackTrace();
                return;
            }
        } else if (requestCode != REQ_TAKE_PHOTO) {
            return;
        }
        // Reached in two cases: a camera result, whose photo the camera already wrote into
        // outputFile, or a finished gallery copy. A gallery result without data returned above.
        listener.onFinish(outputFile, outputUri);
    }

    public interface PhotoSelectListener {
        void onFinish(File outputFile, Uri outputUri);
    }
}
