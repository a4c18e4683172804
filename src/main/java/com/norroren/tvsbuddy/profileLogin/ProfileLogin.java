/*
 * Activity where the user enters a name, contact number and profile picture and picks a bike from
 * a horizontal pager before moving on to vehicle registration. onStart reloads saved values from
 * the "TVSBuddy_User_Data" preferences, fills the static bikeNames list from a properties file,
 * and then builds the pager, whose RiderAdapter serves that list plus one extra OTHERS page.
 * RideSlideTransformer writes the centred card's name into the static selectedRide field, and
 * saveUserData stores it with the text fields before starting VehicleReg. Picking a picture goes
 * through an ImageUploadFragment added to the layout, which calls back into handleImageSuccess.
 */
package com.norroren.tvsbuddy.profileLogin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.facebook.CallbackManager;
import com.facebook.Profile;
import com.norroren.tvsbuddy.ImageUploadFragment;
import com.norroren.tvsbuddy.ImageUploadListener;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.common.ImageUploader;
import com.norroren.tvsbuddy.common.SharedPreferenceHelper;
import com.norroren.tvsbuddy.onboarding.UserDetail;
import com.norroren.tvsbuddy.utils.PropertyFileReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ProfileLogin extends FragmentActivity implements ImageUploadListener {

    SharedPreferences userdata = null;
    EditText username;
    EditText phoneNumber;
    CallbackManager callbackManager;
    Uri imageURI;
    UserDetail userDetail;
    ImageView profilePicView;
    ViewPager riderPager;
    /**
     * Static so that RiderAdapter and the page listener can read it. It is rebuilt on each onStart
     * and set to null in onDestroy, so pager callbacks depend on onStart having filled it first.
     */
    public static List<String> bikeNames = null;
    PropertyFileReader bikeNamesReader;
    /**
     * Written by RideSlideTransformer whenever a page sits at the centre, and read by
     * saveUserData, so it stays null until some page has been transformed at position 0.
     */
    public static String selectedRide;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_login);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Opened here because loadScreenData, called from onStart, reads from it.
        userdata = SharedPreferenceHelper.getInstance("TVSBuddy_User_Data", this);

        username = (EditText) findViewById(R.id.username);
        phoneNumber = (EditText) findViewById(R.id.contactnumber);
        profilePicView = (ImageView) findViewById(R.id.profilePicImgView);
        // The key set of this file drives the pager pages; the values are the drawable names.
        bikeNamesReader = new PropertyFileReader("bikenames.properties", this);
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Bike names must be loaded before the pager is built, because RiderAdapter.getCount and
        // the chevron checks in initializeViewPager read bikeNames.size().
        loadScreenData();
        initializeViewPager();

    }


    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bikeNames is static, so clearing it here drops the list together with the activity;
        // onStart refills it before a new pager is built.
        userdata = null;
        bikeNamesReader = null;
        riderPager = null;
        bikeNames = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        System.out.print("Request permission result" + requestCode);


        // Handles the reply to the storage permission request made in onActivityResult.
        if (requestCode == AppConstants.READPROFILEPICIMAGE) {
            rescaleProfilePic();
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.SELECT_PHOTO && resultCode == RESULT_OK) {

            // Kept in a field because, when permission must be requested first, the image is
            // handled later in onRequestPermissionsResult.
            imageURI = data.getData();


            // Reading the picked image needs READ_EXTERNAL_STORAGE. If it is not yet granted, the
            // request is made and rescaling waits for the result callback; otherwise rescaling
            // runs at once.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, AppConstants.READPROFILEPICIMAGE);
            } else {

                System.out.println("NON marshmellow");
                rescaleProfilePic();
            }

        }
    }


    private void initializeViewPager() {
        riderPager = (ViewPager) findViewById(R.id.rides_pager);
        riderPager.setAdapter(new RiderAdapter(getSupportFragmentManager(), this));
        // A negative margin lets neighbouring cards overlap the centred one, and its size follows
        // screen density (see fetchRiderPageMargin).
        riderPager.setPageMargin(fetchRiderPageMargin(getResources().getDisplayMetrics().density));
        riderPager.setPageTransformer(true, new RideSlideTransformer());
        // Keeps three pages on each side of the current one attached, instead of recreating them
        // as the user swipes.
        riderPager.setOffscreenPageLimit(3);

        final ImageButton next = (ImageButton) findViewById(R.id.rightSwipeCheveron);
        final ImageButton prev = (ImageButton) findViewById(R.id.leftSwipeCheveron);


    /* Pager listener over indicator */
        riderPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The adapter has bikeNames.size() + 1 pages, so index 0 is the first bike and
                // index bikeNames.size() is the trailing OTHERS page; the chevron pointing past
                // each end is hidden. With three bikes, page 3 hides next.
                if (riderPager.getCurrentItem() == 0) {
                    prev.setVisibility(View.INVISIBLE);
                    next.setVisibility(View.VISIBLE);
                } else if (riderPager.getCurrentItem() == bikeNames.size()) {
                    next.setVisibility(View.INVISIBLE);
                    prev.setVisibility(View.VISIBLE);
                } else {
                    prev.setVisibility(View.VISIBLE);
                    next.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        // Sets the starting chevron state, since onPageSelected fires only on later page changes.
        // At item 0 only prev is hidden, and next keeps the visibility set in the layout.
        if (riderPager.getCurrentItem() == 0) {
            prev.setVisibility(View.INVISIBLE);
        } else if (riderPager.getCurrentItem() == bikeNames.size()) {
            next.setVisibility(View.INVISIBLE);
        } else {
            prev.setVisibility(View.VISIBLE);
            next.setVisibility(View.VISIBLE);
        }

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ViewPager clamps the index to its page range, so pressing past either end leaves
                // the page unchanged.
                riderPager.setCurrentItem(riderPager.getCurrentItem() + 1, true);

            }
        });
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                riderPager.setCurrentItem(riderPager.getCurrentItem() - 1, true);

            }
        });

    }


    private void loadScreenData() {
        // Saved fields are shown only when a user name is stored; the picture and the number are
        // read along with it.
        if (isUserDataAvailable(userdata)) {
            username.setText(SharedPreferenceHelper.getString(userdata, "USER_NAME"));
            setProfilePic(profilePicView, SharedPreferenceHelper.getString(userdata, "PROFILE_PIC_LOC"));
            phoneNumber.setText(SharedPreferenceHelper.getString(userdata, "CONTACT_NUM"));
        }

        // Runs whether or not saved data exists, because the pager always needs the list.
        loadBikeNames();
    }

    /**
     * Fetches the stored rounded picture from ImageUploader and draws it clipped with a 300-pixel
     * corner radius. When no picture is returned, the view keeps its layout image.
     */
    private void setProfilePic(ImageView view, String localFilePath) {
        ImageUploader imgUpLoader = new ImageUploader();
        Bitmap imageBitmap = imgUpLoader.getRoundedProfilePic(this);
        if (imageBitmap != null) {
            view.setImageBitmap(getRoundedCornerBitmap(imageBitmap, 300));
        }
    }

    private void rescaleProfilePic() {
    }

    private Bitmap readBitmapFromLocalStore(String fileName) {
        File filePath = getFileStreamPath(fileName);
        FileInputStream fi;
        Bitmap thumbnail = null;
        try {
            fi = new FileInputStream(filePath);
            thumbnail = BitmapFactory.decodeStream(fi);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return thumbnail;
    }


    /**
     * A stored user name is taken as the sign that the profile was saved before.
     */
    private boolean isUserDataAvailable(SharedPreferences userdata) {
        return SharedPreferenceHelper.getString(userdata, "USER_NAME") != null;
    }

    private void loadFBDataFromSharedPreferences() {
        String usernameFromDatabase = SharedPreferenceHelper.getString(userdata, "USER_NAME");
        String profilePicLoc = SharedPreferenceHelper.getString(userdata, "PROFILE_PIC_LOC");
    }

    /**
     * Draws an opaque rounded rectangle the size of the source into a new ARGB_8888 bitmap, then
     * paints the source over it with SRC_IN, so only source pixels inside the rectangle are kept.
     * A radius of 300 on a 600×600 image turns the rectangle into a full circle.
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap

                .getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();

        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap

                .getHeight());

        final RectF rectF = new RectF(rect);

        final float roundPx = pixels;

        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // From here on the paint keeps source pixels only where the destination, the rounded
        // rectangle just drawn, already has colour.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;

    }

    /**
     * Maps display density to a negative pager margin in pixels, larger for denser screens.
     * Density 2.0 falls in the (1.5, 2] branch and gives -300. Density 3.5 matches the (3, 3.5]
     * branch first and gives -600, so -800 needs a density above 3.5. Densities below 0.75, or
     * between 0.75 and 1, fall through to the final -100.
     */
    private int fetchRiderPageMargin(float dpi) {
        if (dpi == 0.75) {
            return -50;
        } else if (dpi == 1) {
            return -100;
        } else if ((dpi > 1) && (dpi <= 1.5)) {
            return -200;
        } else if ((dpi > 1.5) && (dpi <= 2)) {
            return -300;
        } else if ((dpi > 2) && (dpi <= 3)) {
            return -400;
        } else if ((dpi > 3) && (dpi <= 3.5)) {
            return -600;
        } else if ((dpi >= 3.5)) {
            return -800;
        } else {
            return -100;
        }

    }

    /**
     * Replaces the list on every call, using the keys in the order the reader's enumeration yields
     * them; that order sets the page order in the pager.
     */
    private void loadBikeNames() {
        bikeNames = new ArrayList<String>();
        Enumeration<?> enums = bikeNamesReader.getAllKeys();
        while (enums.hasMoreElements()) {
            bikeNames.add((String) enums.nextElement());
        }
    }

    private URL convertURItoURL(Uri uri) {
        URL url;
        try {
            url = new URL(String.valueOf(uri));
        } catch (MalformedURLException e) {
            Log.e("URI to URL", "Incorrect URI provided for");
            url = null;
        }
        return url;
    }


    private void saveFacebookDataLocally(Profile profile) {
        SharedPreferenceHelper.putString(userdata, "USER_NAME", profile.getName());
        SharedPreferenceHelper.putString(userdata, "PROFILE_PIC_URL",
                profile.getProfilePictureUri(AppConstants.PROFILEPIC_WIDTH, AppConstants.PROFILEPIC_HEIGHT).toString());
    }

    /**
     * Shows the picker as a fragment inside image_upload_layout and asks it for circle cropping;
     * the result comes back through handleImageSuccess.
     */
    public void pickPhoto(View view) {

        ImageUploadFragment imageUpload = new ImageUploadFragment();
        Bundle bundle = new Bundle();
        bundle.putString(AppConstants.CROP_MODE, AppConstants.CROP_MODE_TYPE_CIRCLE);
        imageUpload.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.image_upload_layout, imageUpload).commit();
    }

    /**
     * Write the bitmap data to file , return the fileName
     */
    private String saveFileToLocalStore(String filename, Bitmap bm) {

        File file = new File(getFilesDir(), filename);
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filename;
    }


    /**
     * Stores the three values only after isValidData passes. selectedRide must already have been
     * set by the pager's transformer, because it is dereferenced here.
     */
    public void saveUserData(View view) {
        if (isValidData()) {
            SharedPreferenceHelper.putString(userdata,
                    "USER_NAME", username.getText().toString());
            SharedPreferenceHelper.putString(userdata,
                    "CONTACT_NUM", phoneNumber.getText().toString());
            SharedPreferenceHelper.putString(userdata, "VEHICLE_NAME",
                    selectedRide.toString());
            Intent vehicleReg = new Intent(this, VehicleReg.class);
            startActivity(vehicleReg);
        }
    }

    /**
     * Checks the name first and then the number, and shakes only the first empty field, so one
     * call flags at most one field.
     */
    private boolean isValidData() {
        boolean isValid = false;
        if (username.getText() == null || username.getText().toString().equals("")) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            username.startAnimation(shake);
        } else if (phoneNumber.getText() == null || phoneNumber.getText().toString().equals("")) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            phoneNumber.startAnimation(shake);
        } else {
            isValid = true;
        }

        return isValid;
    }

    private String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            System.out.println("Real path form URI" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private Bitmap resizeImage(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Matrix matrix = new Matrix();
        matrix.postRotate(0.0f);
        String exifOrint = "";
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            exifOrint = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            Integer.parseInt(exifOrint);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap scaledImage = Bitmap.
                createScaledBitmap(BitmapFactory.decodeFile
                        (imagePath), AppConstants.PROFILEPIC_WIDTH, AppConstants.PROFILEPIC_HEIGHT, false);
        Bitmap thumbnail = Bitmap.createBitmap
                (scaledImage, 0, 0, scaledImage.getWidth(), scaledImage
                        .getHeight(), matrix, false);
        return thumbnail;
    }


    /**
     * Called by ImageUploadFragment when the image is ready. It shows the image, removes the
     * fragment added in pickPhoto, and has ImageUploader create a rounded copy with radius 300.
     */
    @Override
    public void handleImageSuccess(Bitmap finalImage, Fragment imageUploadFragment) {
        ImageView imgPreview = (ImageView) findViewById(R.id.profilePicImgView);
        imgPreview.setImageBitmap(finalImage);
        getSupportFragmentManager().beginTransaction().remove(imageUploadFragment).commit();
        ImageUploader imageUpload = new ImageUploader();
        imageUpload.createRoundedProfilePic(this, finalImage, 300);
    }



    /**
     * Builds one RiderFragment per bike plus a last OTHERS page. FragmentStatePagerAdapter can
     * destroy and recreate its fragments, so each page's data travels in that fragment's arguments
     * bundle.
     */
    private class RiderAdapter extends FragmentStatePagerAdapter {

        Context currentContext;

        public RiderAdapter(FragmentManager fm, Context ctx) {
            super(fm);
            this.currentContext = ctx;

        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // The extra page after the last bike uses the "others" drawable. Other pages take the
            // drawable name from the key's value and show the key with underscores turned into
            // spaces, so key A_B displays as "A B".
            if(position==bikeNames.size()){
                bundle.putString("bikeImgName", "others");
                bundle.putString("bikeName", "OTHERS");
            }else {
                bundle.putString("bikeImgName", bikeNamesReader.getProperty(bikeNames.get(position)));
                bundle.putString("bikeName", bikeNames.get(position).replace('_', ' '));
            }
            RiderFragment riderFragment= new RiderFragment();
            riderFragment.setArguments(bundle);

            return riderFragment;
        }

        @Override
        public int getCount() {
            // One more than the bike count, for the trailing OTHERS page.
            return bikeNames.size()+1;
        }
    }

    private static class PageListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {

        }
    }


}
