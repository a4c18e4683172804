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
        String vehicleIdNmber=sharedPref.getString("BIKE_VIN","");

        // When there is valid data in vehicle information.
        if(!vehicleIdNmber.equals("") ){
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

            String temp="";
            // Later entries win because the outer loop keeps going after a match, so the last key
            // holding any token as a whole word is chosen.
            String temp_1[]=new String[23];
            temp_1[0]="180";
            temp_1[1]="PHOENIX";
            temp_1[2]="SPORT";
            temp_1[3]="CITY";
            temp_1[4]="VICTOR";
            temp_1[5]="XL 100";
            temp_1[6]="SUPER";
            temp_1[7]="JUPITER";
            temp_1[8]="PEP";
            temp_1[9]="WEGO";
            temp_1[10]="ZEST";
            temp_1[11]="KING";
            temp_1[12]="160";
            temp_1[13]="200";
            temp_1[14]="JIVE";
            temp_1[15]="METRO";
            temp_1[16]="ROCKZ";
            temp_1[17]="LX";
            temp_1[18]="STRYKER";
            temp_1[19]="HLX";
            temp_1[20]="STAR";
            temp_1[21]="GLX";
            temp_1[22]="ZT 125";

            for(int i=0;i<temp_1.length;i++) {
                for (int j=0;j<vehicleNameSlice.length;j++) {
                    // A token matches only a whole word of the key, so an empty or short token
                    // matches no unrelated key.
                    if ((" " + temp_1[i] + " ").contains(" " + vehicleNameSlice[j] + " ")) {
                        temp = temp_1[i];
                        break;
                    }
                }
            }

            // Multiword keys become property names with underscores, for example "XL 100" becomes
            // "XL_100".
            String temp1[]=temp.split("\\s+");

            if (temp1.length>1 && temp1.length<=3){
                temp=temp1[0];
                for (int i =1;i<temp1.length;i++){
                temp = temp.concat("_").concat(temp1[i]);
                }
            }
            // With no match, temp stays empty and the lookup uses an empty key.
            String bikeImageName =  bikeNamesReader.getProperty(String.valueOf(temp));

            if ( bikeImageName!=null ) {

                // getIdentifier returns 0 when no drawable has that name.
                int drawableResourceId = getActivity().getResources().getIdentifier(bikeImageName, "drawable", getActivity().getPackageName());
                bikeImage.setImageResource(drawableResourceId);

            }

            else if (!vehicleIdNmber.equals(sharedPref.getString("BIKE_IMAGE_REPORTED", ""))) {
                // when the image is not FOUND for vehicle name, an email is sent to default mail id( that is harcoded from strings.xml), once for each vehicle
                String email = getString(R.string.feedback_email_id);
                String message = "Image not found for my bike model";
                String subject = "Vehicle Registration Number "+sharedPref.getString("BIKE_REG_NO", "")+"\nVehicle Identification number is "+vehicleIdNmber;

                sendEmail(email,subject,message);
                sharedPref.edit().putString("BIKE_IMAGE_REPORTED", vehicleIdNmber).apply();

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
