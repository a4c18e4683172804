package com.norroren.tvsbuddy.onboarding;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.bookservice.BookServiceActivity;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.common.SharedPreferenceHelper;
import com.norroren.tvsbuddy.utils.ChangeIntentToDashboard;
import com.norroren.tvsbuddy.utils.PropertyFileReader;

/**
 * Fills the vehicle card from the saved bike details each time the fragment resumes.
 */
public class BikeDetail extends Fragment {

    PropertyFileReader bikeNamesReader;

    // shared preferences holding the user data of the app.
    SharedPreferences userdata = null;

    public BikeDetail() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bike_detail, container, false);
    }

    @Override
    public void onResume(){
        super.onResume();

        setBikeProperties();
}
    /**
     * Reads views through getView(), so it must run after onCreateView has returned a view.
     */
    private void setBikeProperties (){

        TextView bikeName=(TextView) getView().findViewById(R.id.bikeName);
        TextView bikeRegNo=(TextView) getView().findViewById(R.id.bikeRegNo);
        TextView bikeRegNoNAMsg = (TextView) getView().findViewById(R.id.bikeRegNoNAMsg);
        TextView bikeVIN = (TextView) getView().findViewById(R.id.bikeIdNo);
        TextView bikePurchaseDate = (TextView) getView().findViewById(R.id.bikePurchaseDate);
        ImageView bikeImage = (ImageView) getView().findViewById(R.id.bikeImage);

        LinearLayout linearLayoutInfo=(LinearLayout) getView().findViewById(R.id.vehicleInfoContainer);
        LinearLayout linearLayoutErrorMsg = (LinearLayout) getView().findViewById(R.id.vehicleInfoErrorMsg);

        bikeNamesReader = new PropertyFileReader("bikenames.properties",getContext());
        userdata  = SharedPreferenceHelper.getInstance("TVSBuddy_User_Data",getActivity());


        Button next = (Button) getView().findViewById(R.id.bikeInfoNext);
        assert next != null;
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookAService(v);
            }
        });

        // looking for vehicle details in shared preferences file
        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                "com.norroren.tvsbuddy.flagFile", Context.MODE_PRIVATE);
        // An empty VIN means no vehicle lookup has succeeded, so the error panel is shown instead.
        String vehicleIdNumber=sharedPref.getString("BIKE_VIN","");

        // When there is valid data in vehicle information.
        if(!vehicleIdNumber.equals("") ){
            // Vehicle information details are shown and
            // hide error messages if there is valid inputs for vehicle information.
            if (linearLayoutErrorMsg != null || linearLayoutInfo != null){
                linearLayoutErrorMsg.setVisibility(View.GONE);
                linearLayoutInfo.setVisibility(View.VISIBLE);
            }

            String vehicleName = sharedPref.getString("BIKE_NAME", "");
            // Splitting on runs of whitespace turns "APACHE RTR 180" into three tokens that are
            // matched against the model keys below.
            String vehicleNameSlice[]=vehicleName.split("\\s+");

            // select proper vehicle name from customized vehicle names.

            String modelKey="";
            // Later entries win because the outer loop keeps going after a match, so the last key
            // holding any token as a whole word is chosen.
            String modelKeys[]=new String[23];
            modelKeys[0]="180";
            modelKeys[1]="PHOENIX";
            modelKeys[2]="SPORT";
            modelKeys[3]="CITY";
            modelKeys[4]="VICTOR";
            modelKeys[5]="XL 100";
            modelKeys[6]="SUPER";
            modelKeys[7]="JUPITER";
            modelKeys[8]="PEP";
            modelKeys[9]="WEGO";
            modelKeys[10]="ZEST";
            modelKeys[11]="KING";
            modelKeys[12]="160";
            modelKeys[13]="200";
            modelKeys[14]="JIVE";
            modelKeys[15]="METRO";
            modelKeys[16]="ROCKZ";
            modelKeys[17]="LX";
            modelKeys[18]="STRYKER";
            modelKeys[19]="HLX";
            modelKeys[20]="STAR";
            modelKeys[21]="GLX";
            modelKeys[22]="ZT 125";

            for(int i=0;i<modelKeys.length;i++) {
                for (int j=0;j<vehicleNameSlice.length;j++) {
                    // A token matches only a whole word of the key, so an empty or short token
                    // matches no unrelated key.
                    if ((" " + modelKeys[i] + " ").contains(" " + vehicleNameSlice[j] + " ")) {
                        modelKey = modelKeys[i];
                        break;
                    }
                }
            }

            // Multiword keys become property names with underscores, for example "XL 100" becomes
            // "XL_100".
            String modelKeyWords[]=modelKey.split("\\s+");

            if (modelKeyWords.length>1 && modelKeyWords.length<=3){
                modelKey=modelKeyWords[0];
                for (int i =1;i<modelKeyWords.length;i++){
                modelKey = modelKey.concat("_").concat(modelKeyWords[i]);
                }
            }
            // With no match, modelKey stays empty and the lookup uses an empty key.
            String bikeImageName =  bikeNamesReader.getProperty(String.valueOf(modelKey));

            if ( bikeImageName!=null ) {

                // getIdentifier returns 0 when no drawable has that name.
                int drawableResourceId = getActivity().getResources().getIdentifier(bikeImageName, "drawable", getActivity().getPackageName());
                bikeImage.setImageResource(drawableResourceId);

            }

            else if (!vehicleIdNumber.equals(sharedPref.getString("BIKE_IMAGE_REPORTED", ""))) {
                // when the image is not FOUND for vehicle name, an email is sent to default mail id( that is harcoded from strings.xml), once for each vehicle
                String email = getString(R.string.feedback_email_id);
                String message = "Image not found for my bike model";
                String subject = "Vehicle Registration Number "+sharedPref.getString("BIKE_REG_NO", "")+"\nVehicle Identification number is "+vehicleIdNumber;

                sendEmail(email,subject,message);
                sharedPref.edit().putString("BIKE_IMAGE_REPORTED", vehicleIdNumber).apply();

                Toast.makeText(getActivity(), "Image not found for your vehicle registration number. Feedback has been sent to TVS", Toast.LENGTH_SHORT).show();
            }

            if(bikeName!=null) {

                StringBuffer vehicleNameWithFormat = new StringBuffer();
                StringBuffer vehicleNameInSharedPreference = new StringBuffer();
                // The first word goes on its own line on screen, while the stored name keeps
                // single spaces.
                for (int c = 0; c < vehicleNameSlice.length; c++) {
                    if (c == 1) {
                        vehicleNameWithFormat.append("\n");
                        vehicleNameInSharedPreference.append(" ");
                    } else if (c > 1) {
                        vehicleNameWithFormat.append(" ");
                        vehicleNameInSharedPreference.append(" ");
                    }
                    vehicleNameWithFormat.append(vehicleNameSlice[c]);
                    vehicleNameInSharedPreference.append(vehicleNameSlice[c]);
                }
                // put the name of my bike
                bikeName.setText(vehicleNameWithFormat.toString());
                SharedPreferenceHelper.putString(userdata,"VEHICLE_NAME",vehicleNameInSharedPreference.toString());
            }



            if (bikeRegNo != null) {
                String registrationNumber = sharedPref.getString("BIKE_REG_NO", "");
                bikeRegNo.setText(registrationNumber);
                // if the registration number is not added in session response
                if (registrationNumber.equals("NA")){
                    // bikeRegNoNAMsg is used without a null check, unlike the other views.
                    bikeRegNoNAMsg.setVisibility(View.VISIBLE);
                }
                // if the registration number is removed from respnse, the message is hidden.
                else {
                    bikeRegNoNAMsg.setVisibility(View.GONE);
                }
            }
             if (bikeVIN!=null){
                bikeVIN.setText(sharedPref.getString("BIKE_VIN","").toUpperCase());
            }


            if(bikePurchaseDate!=null){
                bikePurchaseDate.setText(sharedPref.getString("BIKE_PURCHASE_DATE",""));
            }
        }
    else {
            // if there is no proper response for vehicle information
            if (linearLayoutErrorMsg != null || linearLayoutInfo != null){
                linearLayoutErrorMsg.setVisibility(View.VISIBLE);
                linearLayoutInfo.setVisibility(View.GONE);
            }
        }
}
        /**
         * Sends only when all three values are non-null; otherwise it only shows a toast.
         */
        private void sendEmail(String recepientEmailId, String subject, String message) {

            if (recepientEmailId !=null && subject !=null && message != null) {
                //Creating SendMail object
                SendMail sm = new SendMail(getActivity(), recepientEmailId, subject, message);

                //Executing sendmail to send email
                sm.execute();
            } else {
                Toast.makeText(getActivity(), "Either reciepient email, subject, or message is null", Toast.LENGTH_SHORT).show();

            }
        }

        public void bookAService(View v){


        ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
        intentchange.onChangeIntentToDashboard(getActivity(), BookServiceActivity.class);
    }
}
