/*
 * Lets the user pick an image through an ACTION_GET_CONTENT chooser and returns a cropped copy to
 * the host activity. The gallery button starts the picker with request code SELECT_PHOTO.
 * onActivityResult decodes the chosen content, crop trims it by the mode in the arguments, and the
 * result goes to the host through handleImageSuccess together with this fragment. The cancel
 * button removes the fragment itself. The host must implement ImageUploadListener, because the
 * result is delivered by casting getActivity().
 */
package com.norroren.tvsbuddy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norroren.tvsbuddy.common.AppConstants;

import java.io.InputStream;

/**
 * Overlay that lets the user pick a photo from the gallery, crops it to a circle or to a wide
 * 16:9 frame (argument AppConstants.CROP_MODE) and hands it to the host activity, an
 * ImageUploadListener.
 */
public class ImageUploadFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_upload_fragment, container, false);
        view.findViewById(R.id.imageUploadGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
                pickPhoto.setType("image/*");
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult with the same request code.
                startActivityForResult(pickPhoto, AppConstants.SELECT_PHOTO);
            }
        });
        view.findViewById(R.id.imageUploadCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction().remove(ImageUploadFragment.this).commit();
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request, a cancelled pick or a missing intent ends here without a message.
        if (requestCode != AppConstants.SELECT_PHOTO || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bitmap photo = null;
        try {
            InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData());
            photo = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            Log.e("ImageUpload", "Cannot read the picked photo", e);
        }
        // photo stays null both when opening the stream throws and when decodeStream cannot decode
        // the content, so either case shows the same failure toast.
        if (photo == null) {
            Toast.makeText(getActivity(), "Failed to upload", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the exact value CROP_MODE_TYPE_16_19 selects the wide crop; any other value, or no
        // CROP_MODE argument, gives the circle.
        boolean circle = !AppConstants.CROP_MODE_TYPE_16_19.equals(getArguments().getString(AppConstants.CROP_MODE));
        ((ImageUploadListener) getActivity()).handleImageSuccess(crop(photo, circle), this);
    }

    /**
     * Cuts the largest centred square (masked to a circle) or 16:9 frame out of the photo.
     */
    private Bitmap crop(Bitmap photo, boolean circle) {
        int width = photo.getWidth();
        // Wide mode caps the height so the frame fits inside the photo. For example, a 1080x1920
        // portrait gives height min(1920, 1080*9/16 = 607) = 607, then width min(1080, 607*16/9 =
        // 1079) = 1079, so left is 0 and top is 656 with integer division.
        int height = circle ? Math.min(width, photo.getHeight()) : Math.min(photo.getHeight(), width * 9 / 16);
        if (circle) {
            width = height;
        } else {
            width = Math.min(width, height * 16 / 9);
        }
        int left = (photo.getWidth() - width) / 2;
        int top = (photo.getHeight() - height) / 2;
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (circle) {
            canvas.drawCircle(width / 2f, height / 2f, width / 2f, paint);
            // The circle is drawn first; SRC_IN then keeps photo pixels only where the circle is
            // opaque, which leaves the corners transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(photo, new Rect(left, top, left + width, top + height), new Rect(0, 0, width, height), paint);
        return output;
    }
}
