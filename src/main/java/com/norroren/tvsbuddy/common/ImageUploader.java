/*
 * Turns bitmaps into the sizes and shapes the screens need and keeps them as PNG files in the
 * app's private files directory. createRoundedProfilePic writes a round picture under a fixed name
 * that getRoundedProfilePic reads back. loadImageFromStorage decodes a picked content URI, saves
 * it under a time-stamped name and records that name for getImagePath. Reading and writing go
 * through decodeFile and saveImage, which swallow errors and return null or the name instead of
 * throwing.
 */
package com.norroren.tvsbuddy.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Makes, stores and loads the pictures the app shows: the round profile picture and picked
 * images, all kept in the app's private files.
 */
public class ImageUploader {

    /**
     * Set only by a successful loadImageFromStorage; a failed load keeps the previous name, and
     * the value is null before any load.
     */
    private String imagePath;

    /**
     * Stores a round copy, size x size pixels, of the picture; a null picture stores nothing.
     */
    public void createRoundedProfilePic(Context context, Bitmap picture, int size) {
        if (picture == null) {
            return;
        }
        // The largest centred square is scaled into size x size. For example, a 400x300 picture
        // with size 100 uses the square from x 50 to 350 and shrinks it to a third.
        int side = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps the picture only inside the circle drawn just before, so the corners stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (picture.getWidth() - side) / 2;
        int top = (picture.getHeight() - side) / 2;
        canvas.drawBitmap(picture, new Rect(left, top, left + side, top + side), new Rect(0, 0, size, size), paint);
        saveImage(context, SharedPreferenceConstants.ROUNDED_PROFILE_FOR_DASHBOARD, output);
    }

    /**
     * The stored round profile picture, or null when none was stored.
     */
    public Bitmap getRoundedProfilePic(Context context) {
        // getFileStreamPath resolves to the same files directory that saveImage writes to, so the
        // fixed name links the two methods.
        return decodeFile(context.getFileStreamPath(SharedPreferenceConstants.ROUNDED_PROFILE_FOR_DASHBOARD));
    }

    public Point getScreenDimension(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    public Bitmap getSizedImageFromDrawable(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable passed in, so it keeps these bounds after the call.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public Bitmap getSizedImageFromPath(String path, int width, int height) {
        // Takes a full file path; a missing or undecodable file gives null instead of a scaled
        // bitmap.
        Bitmap bitmap = decodeFile(new File(path));
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Decodes the picked image and keeps a copy in the app's files; getImagePath then names it.
     */
    public Bitmap loadImageFromStorage(Context context, Uri uri) {
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            if (bitmap != null) {
                // The time in milliseconds gives each load a new name, so earlier picked images
                // are not overwritten.
                imagePath = saveImage(context, "image_" + System.currentTimeMillis(), bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            Log.e("ImageUploader", "Cannot load " + uri, e);
            return null;
        }
    }

    /**
     * The bare file name, in the app's files, of the image last loaded.
     */
    public String getImagePath() {
        return imagePath;
    }

    private Bitmap decodeFile(File file) {
        try (InputStream inputStream = new BufferedInputStream(new FileInputStream(file))) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            return null;
        }
    }

    private String saveImage(Context context, String fileName, Bitmap bitmap) {
        try {
            FileOutputStream outputStream = new FileOutputStream(new File(context.getFilesDir(), fileName));
            // PNG is lossless, so the quality value has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
        } catch (Exception e) {
            Log.e("ImageUploader", "Cannot save " + fileName, e);
        }
        // The name is returned even when writing failed, so callers cannot tell from it whether
        // the file exists.
        return fileName;
    }
}
