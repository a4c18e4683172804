/*
 * Collects a service booking and stores it locally before showing the confirmation screen.
 * onCreate first sends an unregistered bike to RegisterActivity. Otherwise it reads the cities,
 * dealers and service types from the asset file into cities, dealersByCity and serviceTypes, and
 * the spinners show those lists directly. Picking a city refills the dealer spinner; the date
 * comes back from DatePickerFragment through onDateSetSuccess and the time from a
 * TimePickerDialog. When the intent has isEditing set to "true", prefill restores the old
 * booking's choices, and bookService closes the old booking before saving the new one through
 * ServiceBookingDAL.
 */
package com.norroren.tvsbuddy.bookservice;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.common.SharedPreferenceHelper;
import com.norroren.tvsbuddy.onboarding.DatePickerListener;
import com.norroren.tvsbuddy.trip.ServiceBookingDAL;
import com.norroren.tvsbuddy.utils.ChangeIntentToDashboard;
import com.norroren.tvsbuddy.utils.ManageWindow;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service booking form: city, dealer of that city, service type, date and time. The cities,
 * dealers and service types come from assets/service_centres.txt.
 */
public class BookServiceActivity extends AppCompatActivity implements DatePickerListener {

    static final String SERVICE_CENTRES_FILE = "service_centres.txt";

    List<City> cities = new ArrayList<>();
    /**
     * Keyed by city id; each CITY line puts an empty list here, which later DEALER lines for that
     * city fill.
     */
    Map<String, List<Dealer>> dealersByCity = new HashMap<>();
    List<ServiceType> serviceTypes = new ArrayList<>();

    Spinner citySpinner;
    Spinner dealerSpinner;
    Spinner serviceTypeSpinner;
    TextView serviceDateView;
    TextView serviceTimeView;

    String serviceDate;
    /**
     * -1 marks that no time has been chosen yet; bookService refuses to book until it is 0 or
     * more.
     */
    int serviceHour = -1;
    int serviceMin;
    // set when an existing booking is edited; it is closed when the new one is saved
    String editedServiceId;
    String editedDealerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences userData = SharedPreferenceHelper.getInstance("TVSBuddy_User_Data", this);
        // Only the stored string "true" counts as registered, so a missing value also leads to
        // registration.
        if (!"true".equals(SharedPreferenceHelper.getString(userData, "BIKE_REG_STATUS"))) {
            // the bike is registered with the booking server before the first booking
            startActivity(new Intent(this, RegisterActivity.class));
            finish();
            // The return skips the layout setup, because the activity is already finishing.
            return;
        }

        setContentView(R.layout.activity_book_service);
        ManageWindow manageWindow = new ManageWindow();
        manageWindow.setFullscreenWindow(this);

        citySpinner = (Spinner) findViewById(R.id.citySpinner);
        dealerSpinner = (Spinner) findViewById(R.id.dealerSpinner);
        serviceTypeSpinner = (Spinner) findViewById(R.id.serviceTypeSpinner);
        serviceDateView = (TextView) findViewById(R.id.serviceDate);
        serviceTimeView = (TextView) findViewById(R.id.serviceTime);

        // Must run before the adapters are created, since the adapters show these same lists.
        loadServiceCentres();

        citySpinner.setAdapter(spinnerAdapter(cities));
        serviceTypeSpinner.setAdapter(spinnerAdapter(serviceTypes));
        // The spinner also reports its initial selection after layout, so the first city's
        // dealers, or those of the city chosen by prefill, appear without any other trigger.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showDealers(cities.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Intent intent = getIntent();
        // The extra is compared as the string "true", not read as a boolean.
        if ("true".equals(intent.getStringExtra("isEditing"))) {
            prefill(intent);
        }
    }

    private <T> ArrayAdapter<T> spinnerAdapter(List<T> items) {
        ArrayAdapter<T> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Lines: CITY|id|name, DEALER|cityId|id|name|address, TYPE|id|name. Lines starting with # are
     * comments.
     */
    private void loadServiceCentres() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(SERVICE_CENTRES_FILE), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // A comment line starting with # or a blank line yields a first part that matches
                // no tag, so it is skipped. For example, DEALER|c1|d7|Name|Street gives city id
                // c1, dealer id d7, then the name and the address.
                String[] parts = line.trim().split("\\|");
                if (parts[0].equals("CITY")) {
                    cities.add(new City(parts[2], parts[1]));
                    dealersByCity.put(parts[1], new ArrayList<Dealer>());
                } else if (parts[0].equals("DEALER")) {
                    Dealer dealer = new Dealer(parts[3], parts[2]);
                    dealer.address = parts[4];
                    dealer.city = parts[1];
                    dealersByCity.get(parts[1]).add(dealer);
                } else if (parts[0].equals("TYPE")) {
                    serviceTypes.add(new ServiceType(parts[2], parts[1]));
                }
            }
            reader.close();
        } catch (IOException e) {
            // A failed read leaves the lines read so far in the lists, so the spinners may show a
            // partial or empty set.
            Toast.makeText(this, "Service centres could not be loaded", Toast.LENGTH_LONG).show();
        }
    }

    private void showDealers(City city) {
        List<Dealer> dealers = dealersByCity.get(city.getCityId());
        dealerSpinner.setAdapter(spinnerAdapter(dealers));
        for (int i = 0; i < dealers.size(); i++) {
            // Reselects the dealer of the booking being edited; with no match the first dealer
            // stays selected. String.valueOf keeps a null name from throwing. The loop does not
            // stop at a match, so the last matching dealer wins.
            if (dealers.get(i).getDealerName().equalsIgnoreCase(String.valueOf(editedDealerName))) {
                dealerSpinner.setSelection(i);
            }
        }
    }

    private void prefill(Intent intent) {
        editedServiceId = intent.getStringExtra(BookServiceConstants.SERVICE_ID);
        editedDealerName = intent.getStringExtra(BookServiceConstants.SERVICE_CENTER_NAME);
        String cityId = intent.getStringExtra(BookServiceConstants.SERVICE_CENTER_CITY_ID);
        String cityName = intent.getStringExtra(BookServiceConstants.SERVICE_CENTER_CITY);
        for (int i = 0; i < cities.size(); i++) {
            // A city matches by id, or else by name ignoring case; the whole list is scanned, so
            // the last match is selected.
            if (cities.get(i).getCityId().equals(cityId) || cities.get(i).getCityName().equalsIgnoreCase(String.valueOf(cityName))) {
                citySpinner.setSelection(i);
                showDealers(cities.get(i));
            }
        }
        String type = intent.getStringExtra(BookServiceConstants.SERVICE_TYPE);
        for (int i = 0; i < serviceTypes.size(); i++) {
            // Service types match by exact name only.
            if (serviceTypes.get(i).getServiceType().equals(type)) {
                serviceTypeSpinner.setSelection(i);
            }
        }
        String date = intent.getStringExtra(BookServiceConstants.SERVICE_DATE);
        if (date != null) {
            serviceDate = date;
            serviceDateView.setText(date);
        }
        String hour = intent.getStringExtra(BookServiceConstants.SERVICE_HOUR);
        String min = intent.getStringExtra(BookServiceConstants.SERVICE_MIN);
        // Both parts must be present; each is parsed as a decimal integer, so a non-number throws
        // here.
        if (hour != null && min != null) {
            setServiceTime(Integer.parseInt(hour), Integer.parseInt(min));
        }
    }

    public void showDatePicker(View view) {
        new DatePickerFragment().show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onDateSetSuccess(int year, int month, int day) {
        // The picker's month is zero-based, hence month + 1; day 5 of month index 2 is written as
        // 05-03 followed by the four-digit year.
        serviceDate = String.format("%02d-%02d-%04d", day, month + 1, year);
        serviceDateView.setText(serviceDate);
    }

    public void showTimePicker(View view) {
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                setServiceTime(hourOfDay, minute);
            }
        }, serviceHour < 0 ? 10 : serviceHour, serviceMin, true).show();
    }

    private void setServiceTime(int hour, int min) {
        serviceHour = hour;
        serviceMin = min;
        serviceTimeView.setText(String.format("%02d:%02d", hour, min));
    }

    public void bookService(View view) {
        City city = (City) citySpinner.getSelectedItem();
        Dealer dealer = (Dealer) dealerSpinner.getSelectedItem();
        ServiceType serviceType = (ServiceType) serviceTypeSpinner.getSelectedItem();
        // The city is not checked on its own, because a selected dealer can only come from the
        // selected city's list.
        if (dealer == null || serviceType == null || serviceDate == null || serviceHour < 0) {
            Toast.makeText(this, "Please choose a dealer, a service type, a date and a time", Toast.LENGTH_LONG).show();
            return;
        }

        ServiceBookingModel booking = new ServiceBookingModel();
        booking.setServiceCenterName(dealer.getDealerName());
        booking.setServiceCenterAddress(dealer.address);
        booking.setServiceCity(city.getCityName());
        booking.setServiceCityId(city.getCityId());
        booking.setServiceType(serviceType.getServiceType());
        booking.setServiceDate(serviceDate);
        // Hour and minute are stored without padding, e.g. 9:05 becomes "9" and "5"; the
        // zero-padded form exists only in the text view.
        booking.setServiceHour(String.valueOf(serviceHour));
        booking.setServiceMin(String.valueOf(serviceMin));
        // Derived from the 24-hour value: 0 to 11 give AM and 12 to 23 give PM, so 12:30 is PM.
        booking.setServiceTOD(serviceHour >= 12 ? "PM" : "AM");

        ServiceBookingDAL serviceBookingDAL = new ServiceBookingDAL(this);
        if (editedServiceId != null) {
            // The old booking is closed before the new one is saved, so an edit leaves the old
            // booking closed and the new one in its place.
            serviceBookingDAL.closeServiceBookingById(editedServiceId);
        }
        // The id returned by the store is what the confirmation screen receives as SERVICE_ID.
        booking.setServiceId(serviceBookingDAL.saveServiceBooking(booking));

        Intent confirmedService = new Intent(this, ConfirmBookAService.class);
        confirmedService.putExtra(BookServiceConstants.SERVICE_CENTER_NAME, booking.getServiceCenterName());
        confirmedService.putExtra(BookServiceConstants.SERVICE_CENTER_ADDR, booking.getServiceCenterAddress());
        confirmedService.putExtra(BookServiceConstants.SERVICE_CENTER_CITY, booking.getServiceCity());
        confirmedService.putExtra(BookServiceConstants.SERVICE_CENTER_CITY_ID, booking.getServiceCityId());
        confirmedService.putExtra(BookServiceConstants.SERVICE_DATE, booking.getServiceDate());
        confirmedService.putExtra(BookServiceConstants.SERVICE_HOUR, booking.getServiceHour());
        confirmedService.putExtra(BookServiceConstants.SERVICE_MIN, booking.getServiceMin());
        confirmedService.putExtra(BookServiceConstants.SERVICE_ID, booking.getServiceId());
        confirmedService.putExtra(BookServiceConstants.SERVICE_TYPE, booking.getServiceType());
        startActivity(confirmedService);
        // Finishing removes the form from the back stack, so going back from the confirmation does
        // not return to it.
        finish();
    }

    public void closePage(View view) {
        ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
        intentchange.onChangeIntentToDashboard(this, MainActivity.class);
    }

    @Override
    public void onBackPressed() {
        // Back always goes to the dashboard through closePage, not to the previous screen.
        closePage(null);
    }
}
