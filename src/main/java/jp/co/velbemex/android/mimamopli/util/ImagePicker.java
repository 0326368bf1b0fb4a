package jp.co.velbemex.android.mimamopli.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Picks an avatar image from the gallery for S2_5_3 and S2_5_13, and compresses it for upload.
 */
public class ImagePicker {

    /** Request code of the gallery pick. */
    private static final int REQUEST_PICK_IMAGE = 5301;

    /** Quality of the JPEG that is uploaded. */
    private static final int JPEG_QUALITY = 90;

    /**
     * The picked image as a file of the app's cache (its path), set by onImagePickerActivityResult;
     * S2_5_11 reads the new avatar back from it.
     */
    public static String pathFile = "";

    /**
     * Opens the gallery; the result comes back to the activity's onActivityResult.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    public static boolean isImagePickerActivityResult(int requestCode) {
        return requestCode == REQUEST_PICK_IMAGE;
    }

    /**
     * Decodes the picked image as a square of size x size pixels (centre cropped), keeps it as a
     * file under a new name (BitmapUtils caches by path) and sets pathFile; returns null when
     * nothing was picked or it cannot be decoded.
     */
    public static Bitmap onImagePickerActivityResult(Activity activity, int resultCode, int size, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        ContentResolver resolver = activity.getContentResolver();
        try {
            // Read the size first, then decode at the largest power-of-two reduction that stays
            // at least size pixels on both sides.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();

            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= size && options.outHeight / (sampleSize * 2) >= size) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = resolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return null;
            }
            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            File file = new File(activity.getCacheDir(), "avatar_" + System.currentTimeMillis() + ".png");
            FileOutputStream fileOut = new FileOutputStream(file);
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
            fileOut.close();
            pathFile = file.getAbsolutePath();
            return thumbnail;
        } catch (Exception e) {
            MimamoLog.exception(e);
            return null;
        }
    }

    /**
     * The bitmap as JPEG bytes, the "image" part of the upload.
     */
    public static ByteArrayOutputStream compressImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out;
    }
}
