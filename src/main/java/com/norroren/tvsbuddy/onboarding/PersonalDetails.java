/*
 * Collects and checks a user's personal details during onboarding, then verifies the user and
 * registers them if verification reports them unknown. Views are looked up and wired in onResume.
 * That step fills the fields once from the saved user preferences, sets their tints and attaches a
 * Done handler. The handler validates every field, copies the values into static AppConstants
 * fields and the preferences, and starts VerifyUser with this fragment as listener. The
 * verification and registration callbacks share one progress dialog and open VehicleReg on
 * success. An unsuccessful verification chains into RegisterUser with the phoneNumber, emailId and
 * gender values the Done handler stored.
 */
package com.norroren.tvsbuddy.onboarding;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norroren.tvsbuddy.ImageUploadFragment;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.bookservice.DatePickerFragment;
import com.norroren.tvsbuddy.bookservice.RegisterUser;
import com.norroren.tvsbuddy.bookservice.UserRegistrationListener;
import com.norroren.tvsbuddy.bookservice.UserVerificationListener;
import com.norroren.tvsbuddy.bookservice.VerifyUser;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.common.ImageUploader;
import com.norroren.tvsbuddy.common.SharedPreferenceHelper;
import com.norroren.tvsbuddy.profileLogin.VehicleReg;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the listener for both VerifyUser and RegisterUser, so all outcome callbacks of the
 * submit flow land in this fragment and act on its views and fields.
 */
public class PersonalDetails extends Fragment implements UserVerificationListener, UserRegistrationListener{

    private EditText usernameEdit, phoneNumberEdit, emailIdEdit, knownAlergiesEdit, heightEdit, weightEdit, placeOfBirthEdit, dateOfBirthEdit;
    private ImageView profilePicView;
    private ImageButton datePicker;
    private TextView cmUnit, kgUnit;

    /**
     * Snapshots of the field texts taken at each resume. gender starts as "male" but is
     * overwritten by the spinner selection on resume and again on Done. phoneNumber, emailId and
     * gender are what the registration call receives.
     */
    String gender = "male", userName, placeOfBirth, phoneNumber, emailId, knownAlergies, height, weight;

    private ScrollView personalDetailsScroll;

    /**
     * Assigned in onResume from the "TVSBuddy_User_Data" preferences. loadScreenData reads it and
     * the Done handler writes USER_NAME and EMAIL_ID into it.
     */
    SharedPreferences userdata = null;
    /**
     * One dialog covers both verification and registration; the unsuccessful-verification callback
     * only changes its message, so it stays on screen across the two steps.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays true for the life of this fragment instance, so the saved profile is copied into the
     * fields at most once.
     */
    private boolean screenDataLoaded;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container; every findViewById below
        // goes through getView, so it needs this view to exist, which holds by onResume.
        return inflater.inflate(R.layout.fragment_personal_details,container,false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new dialog is built on every resume. It cannot be cancelled by the user or by touching
        // outside, so only the callbacks close it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Verifying user data ...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Both spinners are refilled from array resources on each resume; the blood group spinner
        // is read only when Done succeeds.
        Spinner spinnerGender = (Spinner) getView().findViewById(R.id.genderSpinner);
        ArrayAdapter<CharSequence> adapterGender = ArrayAdapter.createFromResource(getContext(), R.array.gender_array, android.R.layout.simple_spinner_item);
        adapterGender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGender.setAdapter(adapterGender);

        Spinner spinnerBloodGroup = (Spinner) getView().findViewById(R.id.bloodGroupSpinner);
        ArrayAdapter<CharSequence> adapterBloodGroup = ArrayAdapter.createFromResource(getContext(), R.array.blood_group_array, android.R.layout.simple_spinner_item);
        adapterBloodGroup.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBloodGroup.setAdapter(adapterBloodGroup);

        personalDetailsScroll = getView().findViewById(R.id.personalDetailsScroll);
        usernameEdit = getView().findViewById(R.id.nameEdit);
        phoneNumberEdit = getView().findViewById(R.id.phoneNumberEnter);
        emailIdEdit = getView().findViewById(R.id.emailIdEnter);
        knownAlergiesEdit = getView().findViewById(R.id.allergyDetail);
        heightEdit = getView().findViewById(R.id.heightEnter);
        weightEdit = getView().findViewById(R.id.weightEnter);
        placeOfBirthEdit = getView().findViewById(R.id.placeOfBirth);
        dateOfBirthEdit = getView().findViewById(R.id.dateOfBirth);
        profilePicView = getView().findViewById(R.id.upload_photo);
        datePicker = getView().findViewById(R.id.icDatePicker);
        cmUnit = getView().findViewById(R.id.personal_details_show_cm_unit);
        kgUnit = getView().findViewById(R.id.personal_details_show_kg_unit);

        // Every field starts with the neutral button tint. Edits switch it to the primary color
        // and failed checks switch it to the error color.
        usernameEdit.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorButtonNormal), PorterDuff.Mode.SRC_ATOP);
        phoneNumberEdit.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorButtonNormal), PorterDuff.Mode.SRC_ATOP);
        emailIdEdit.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorButtonNormal), PorterDuff.Mode.SRC_ATOP);
        knownAlergiesEdit.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorButtonNormal), PorterDuff.Mode.SRC_ATOP);
        heightEdit.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorButtonNormal), PorterDuff.Mode.SRC_ATOP);
        weightEdit.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorButtonNormal), PorterDuff.Mode.SRC_ATOP);
        placeOfBirthEdit.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorButtonNormal), PorterDuff.Mode.SRC_ATOP);
        dateOfBirthEdit.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorButtonNormal), PorterDuff.Mode.SRC_ATOP);

        userdata = SharedPreferenceHelper.getInstance("TVSBuddy_User_Data", getActivity());

        FrameLayout dateOfBirthContainer = (FrameLayout) getView().findViewById(R.id.dateOfBirthContainer);
        // The container, the text field and the icon button all open the same date picker.
        dateOfBirthContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(v);
            }
        });

        // This runs after userdata is set, because loadScreenData reads the saved profile from it;
        // only on the first resume, so edits made before the user left the screen are kept.
        if (!screenDataLoaded) {
            loadScreenData();
            screenDataLoaded = true;
        }

        profilePicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
            }
        });


        // Reads the spinner at resume time; a later change in the spinner only counts once Done
        // reads it again.
        gender = String.valueOf(spinnerGender.getSelectedItem());
        dateOfBirthEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(v);
            }
        });
        datePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(v);
            }
        });
        // These snapshots hold whatever loadScreenData or earlier edits put in the fields at this
        // resume.
        userName = String.valueOf(usernameEdit.getText());
        placeOfBirth = String.valueOf(placeOfBirthEdit.getText());
        phoneNumber = String.valueOf(phoneNumberEdit.getText());
        emailId = String.valueOf(emailIdEdit.getText());
        knownAlergies = String.valueOf(knownAlergiesEdit.getText());
        height = String.valueOf(heightEdit.getText());
        weight = String.valueOf(weightEdit.getText());

        Button done = getView().findViewById(R.id.profileInfoDone);
        assert done != null;

        // A non-empty name is saved under USER_NAME each time the screen resumes; the value comes
        // from the field as loadScreenData filled it or the user has since edited it.
        if(userName.length() != 0){
            SharedPreferenceHelper.putString(userdata,"USER_NAME", userName);
        }

        // beforeTextChanged fires before every edit, so the first keystroke after a failed check
        // replaces the error tint with the primary color.
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                usernameEdit.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.norroren_primary), PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        placeOfBirthEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                placeOfBirthEdit.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.norroren_primary), PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dateOfBirthEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                dateOfBirthEdit.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.norroren_primary), PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        phoneNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                phoneNumberEdit.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.norroren_primary), PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        emailIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                emailIdEdit.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.norroren_primary), PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        heightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                heightEdit.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.norroren_primary), PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cm label tracks whether height has any text: typing "1" shows it, and
                // deleting back to "" hides it.
                String height_text = heightEdit.getText().toString();
                if (height_text.length() != 0) {
                    cmUnit.setVisibility(View.VISIBLE);
                } else {
                    cmUnit.setVisibility(View.GONE);
                }
            }
        });

        weightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                weightEdit.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.norroren_primary), PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as height, for the kg label.
                String weight_text = weightEdit.getText().toString();
                if (weight_text.length() != 0) {
                    kgUnit.setVisibility(View.VISIBLE);
                } else {
                    kgUnit.setVisibility(View.GONE);
                }
            }
        });


        // Each check runs even after an earlier one fails. All invalid fields are tinted and
        // shaken at once, and submission starts only if doneFlag is still true at the end.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                boolean doneFlag = true;

                // Name only has to be non-empty; whitespace counts as text here.
                if(usernameEdit == null || usernameEdit.length() == 0)
                {
                    usernameEdit.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.error_color), PorterDuff.Mode.SRC_ATOP);
                    usernameEdit.startAnimation(shake);
                    doneFlag = false;
                    focusOnView(personalDetailsScroll,usernameEdit);
                }
                if(placeOfBirthEdit == null || placeOfBirthEdit.length() == 0)
                {
                    placeOfBirthEdit.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.error_color), PorterDuff.Mode.SRC_ATOP);
                    placeOfBirthEdit.startAnimation(shake);
                    doneFlag = false;
                    focusOnView(personalDetailsScroll,placeOfBirthEdit);
                }
                // Phone needs exactly 10 characters: "98765" fails and "9876543210" passes. The
                // characters themselves are not checked here.
                if(phoneNumberEdit == null || phoneNumberEdit.length() != 10)
                {
                    phoneNumberEdit.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.error_color), PorterDuff.Mode.SRC_ATOP);
                    phoneNumberEdit.startAnimation(shake);
                    doneFlag = false;
                    focusOnView(personalDetailsScroll,phoneNumberEdit);
                }
                // Email must fully match the pattern in isValidEmail. An empty field fails, so
                // email is required.
                if(!isValidEmail(emailIdEdit.getText().toString()))
                {
                    emailIdEdit.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.error_color), PorterDuff.Mode.SRC_ATOP);
                    emailIdEdit.startAnimation(shake);
                    doneFlag = false;
                    focusOnView(personalDetailsScroll,emailIdEdit);
                }
                // Fails when the age held in AppConstants.AGE is under 18 or the date field is
                // empty. The age is read from AppConstants, not from the field's text.
                if(AppConstants.AGE < 18 || dateOfBirthEdit.length() == 0 || dateOfBirthEdit == null)
                {
                    doneFlag = false;
                    focusOnView(personalDetailsScroll,dateOfBirthEdit);
                    dateOfBirthEdit.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.error_color), PorterDuff.Mode.SRC_ATOP);
                    dateOfBirthEdit.startAnimation(shake);
                }

                if(gender == null)
                    doneFlag = false;

                // Empty text is tested first so that an empty height is never parsed; a zero
                // height is treated like no height and skips the range check.
                if(!heightEdit.getText().toString().equals("") && heightEdit != null && floatOf(heightEdit)!=0) {
                    // Height is taken in centimetres, matching the cm unit label, and anything
                    // above 250 (or text that is no number) blocks submission.
                    if (floatOf(heightEdit) > 250) {
                        doneFlag = false;
                        heightEdit.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.error_color), PorterDuff.Mode.SRC_ATOP);
                        heightEdit.startAnimation(shake);
                        focusOnView(personalDetailsScroll,heightEdit);
                    }
                }

                // Empty text is tested first so that an empty weight is never parsed; a zero
                // weight is treated like no weight and skips the range check.
                if(!weightEdit.getText().toString().equals("") && weightEdit != null && floatOf(weightEdit)!=0) {
                    // Weight is taken in kilograms, matching the kg unit label, and anything above
                    // 650 (or text that is no number) blocks submission.
                    if (floatOf(weightEdit) > 650) {
                        doneFlag = false;
                        weightEdit.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.error_color), PorterDuff.Mode.SRC_ATOP);
                        weightEdit.startAnimation(shake);
                        focusOnView(personalDetailsScroll,weightEdit);
                    }
                }

                if(doneFlag) {

                    // Values become visible through static AppConstants fields to screens started
                    // later.
                    AppConstants.USER_NAME = usernameEdit.getText().toString();
                    AppConstants.PLACE_OF_BIRTH = placeOfBirthEdit.getText().toString();
                    AppConstants.PHONE_NUMBER = phoneNumberEdit.getText().toString();
                    AppConstants.EMAIL_ID = emailIdEdit.getText().toString();
                    AppConstants.HEIGHT = heightEdit.getText().toString();
                    AppConstants.WEIGHT = weightEdit.getText().toString();
                    // This flag is set true on every successful submit, before verification has
                    // answered.
                    AppConstants.BIKE_REGD_STATUS = true;
                    AppConstants.BLOOD_GROUP = spinnerBloodGroup.getSelectedItem().toString();
                    AppConstants.KNOWN_ALLERGIES = knownAlergiesEdit.getText().toString();
                    // Only name and email are written to the preferences here. The other values
                    // live only in AppConstants.
                    SharedPreferenceHelper.putString(userdata, "USER_NAME", AppConstants.USER_NAME);
                    SharedPreferenceHelper.putString(userdata, "EMAIL_ID", AppConstants.EMAIL_ID);

                    // Take the values the user has entered since the screen was shown
                    phoneNumber = phoneNumberEdit.getText().toString();
                    emailId = emailIdEdit.getText().toString();
                    gender = String.valueOf(spinnerGender.getSelectedItem());

                    // Shown before the verify call so it covers the whole request; one of the
                    // listener callbacks must close it.
                    progressDialog.show();
                    VerifyUser verifyUser = new VerifyUser(PersonalDetails.this, getContext());
                    // The trimmed name is passed as both of the first two arguments, and the age
                    // comes from AppConstants.AGE rather than from the date field.
                    verifyUser.verifyUser(usernameEdit.getText().toString().trim(), usernameEdit.getText().toString().trim(), phoneNumber, emailId,
                                      AppConstants.AGE, gender, placeOfBirthEdit.getText().toString().trim());
                }
            }
        });

    }

    /**
     * Posting to the scroll view's queue runs the scroll after pending layout. With several failed
     * fields the posts run in check order, so the scroll requested last, for the last failing
     * field, runs last.
     */
    private final void focusOnView(final ScrollView personalDetailsScroll,final EditText item){
        personalDetailsScroll.post(new Runnable() {
            @Override
            public void run() {

                // Scrolls so the field's bottom edge, as measured in its parent, becomes the
                // vertical scroll position.
                personalDetailsScroll.smoothScrollTo(0, item.getBottom());
            }
        });
    }

    /**
     * The field's number; text that is no number, such as a lone ".", counts as out of range.
     */
    private static float floatOf(EditText field) {
        try {
            // "172.5" gives 172.5 and "0" gives 0, which the callers treat as no value.
            return Float.valueOf(field.getText().toString());
        } catch (NumberFormatException e) {
            return Float.POSITIVE_INFINITY;
        }
    }

    private boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        // The pattern is compiled again on each call; it runs only on Done.
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    @Override
    public void onUserVerificationSuccess() {
        progressDialog.cancel();
        startActivity(new Intent(getContext(), VehicleReg.class));
    }

    @Override
    public void onUserVerificationUnsuccess() {
        progressDialog.setMessage("Registering user ...");
        RegisterUser registerUser = new RegisterUser(this, getContext());
        registerUser.registerNewUser(usernameEdit.getText().toString().trim(), usernameEdit.getText().toString().trim(), phoneNumber, emailId,
                                     AppConstants.AGE, gender, placeOfBirthEdit.getText().toString().trim());
    }

    @Override
    public void onUserVerificationFailed() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                progressDialog.cancel();
            }
        },1000);
    }

    @Override
    public void onUserRegistrationSuccess() {
        progressDialog.cancel();

        Toast.makeText(getContext(), "User registered successfully!", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(getContext(), VehicleReg.class));
    }

    @Override
    public void onUserRegistrationFailed() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                progressDialog.cancel();
            }
        },1000);
    }

    public void showDatePickerDialog(View v) {

        // A new picker fragment is shown under the tag "datePicker" each time one of the three
        // triggers is tapped.
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    private void loadScreenData()
    {
        // Runs only when a USER_NAME is saved. The phone number is read from the CONTACT_NUM key,
        // which this screen does not write itself.
        if(isUserDataAvailable(userdata)) {
            usernameEdit.setText(SharedPreferenceHelper.getString(userdata, "USER_NAME").trim());
            setProfilePic(profilePicView, SharedPreferenceHelper.getString(userdata, "PROFILE_PIC_LOC"));
            phoneNumberEdit.setText(SharedPreferenceHelper.getString(userdata, "CONTACT_NUM"));
            emailIdEdit.setText(SharedPreferenceHelper.getString(userdata, "EMAIL_ID"));
            placeOfBirthEdit.setText(SharedPreferenceHelper.getString(userdata, "PLACE_OF_BIRTH"));
        }
    }

    private void setProfilePic(ImageView view, String localFilePath){
        // The bitmap comes from ImageUploader.getRoundedProfilePic. When that returns null, the
        // view keeps whatever image the layout gave it.
        Bitmap imageBitmap = new ImageUploader().getRoundedProfilePic(getContext());
        if(imageBitmap != null){
            // A 300 px radius is passed, so a 600x600 picture gets corners whose arcs meet and it
            // comes out as a circle.
            view.setImageBitmap(getRoundedCornerBitmap(imageBitmap,300));
        }
    }

    public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        // The output has the source's size and an alpha channel, so pixels outside the rounded
        // shape can be transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);

        // Draws the opaque rounded shape that acts as the mask for the next draw.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the mask is opaque, so the bitmap shows inside the
        // rounded rectangle and the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    private boolean isUserDataAvailable(SharedPreferences userdata){
        // Saved data counts as present when USER_NAME has any non-null value, even an empty one.
        return (SharedPreferenceHelper.getString(userdata, "USER_NAME"))!=null;
    }

    public void pickPhoto() {
        ImageUploadFragment imageUpload = new ImageUploadFragment();
        Bundle bundle = new Bundle();
        // Asks the upload fragment to crop in circle mode, matching the round display of the
        // profile picture.
        bundle.putString(AppConstants.CROP_MODE,AppConstants.CROP_MODE_TYPE_CIRCLE);
        imageUpload.setArguments(bundle);

        // The upload fragment is added on top of the image_upload_layout container rather than
        // replacing this screen, and commit applies the transaction asynchronously.
        getFragmentManager().beginTransaction()
                .add(R.id.image_upload_layout, imageUpload)
                .commit();
    }
}
