/*
 * Exercises the service booking flow through the dashboard drawer. A booking is filled in on the
 * form reached from the bike card, saved, and then shown both on the confirmation screen and from
 * the drawer. Other tests cover the form refusing to save without a date and time, editing and
 * cancelling a stored booking, and the dashboard closing bookings whose date has passed. Each
 * result is read back through ServiceBookingDAL.fetchOpenService(), which these tests expect to
 * return null when no booking is open.
 */
package com.norroren.tvsbuddy.bookservice;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.trip.ServiceBookingDAL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The booking form, the booked service, and closing past bookings. */
@RunWith(RobolectricTestRunner.class)
public class BookServiceActivityTest extends BookServiceTestBase {

    /**
     * The form shows dates in this form and bookings store them in it; a day or month below 10
     * gets a leading zero.
     */
    private static final SimpleDateFormat DATE = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    private static String text(android.app.Activity screen, int id) {
        return String.valueOf(((TextView) screen.findViewById(id)).getText());
    }

    /**
     * Counted from the device clock; Calendar.add rolls over month and year ends.
     */
    private static Calendar daysFromNow(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    /**
     * The bike is stored as registered for booking, so the drawer opens the TvsLogin bike card and
     * its Next button starts the form.
     */
    private BookServiceActivity formFromTheBikeCard() throws Exception {
        storedBike(APACHE_VIN, "APACHE RTR 180", "KA01AB1234", "true");
        TvsLogin card = (TvsLogin) bookAServiceFromDrawer();
        card.findViewById(R.id.bikeInfoNext).performClick();
        return open(started(card));
    }

    private static void pickDateAndTime(BookServiceActivity form, Calendar date, int hour, int minute) {
        form.findViewById(R.id.serviceDate).performClick();
        // Lets the click show the date picker before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Both Calendar.MONTH and DatePickerDialog count months from zero, so the value passes
        // through unchanged.
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.serviceTime).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(hour, minute);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(Calendar date) {
        // "MMM d" drops the leading zero and uses the default locale; the confirmation screen is
        // expected to show dates this way.
        return new SimpleDateFormat("MMM d", Locale.getDefault()).format(date.getTime());
    }

    @Test
    public void aBookingSavedFromTheFormShowsAndReopensFromTheDrawer() throws Exception {
        BookServiceActivity form = formFromTheBikeCard();
        ((Spinner) form.findViewById(R.id.citySpinner)).setSelection(2);
        // The dealer list reloads from the replacement server after the city changes. Waiting
        // until its first entry is "ANNA SALAI AUTOS" keeps the index 1 choice from landing on the
        // old list.
        await(() -> "ANNA SALAI AUTOS".equals(String.valueOf(
                ((Spinner) form.findViewById(R.id.dealerSpinner)).getSelectedItem())));
        ((Spinner) form.findViewById(R.id.dealerSpinner)).setSelection(1);
        ((Spinner) form.findViewById(R.id.serviceTypeSpinner)).setSelection(2);
        Calendar date = daysFromNow(40);
        // Picks 14:05; the form shows it as "14:05" and the confirmation screen as "2:05 PM".
        pickDateAndTime(form, date, 14, 5);
        assertEquals(DATE.format(date.getTime()), text(form, R.id.serviceDate));
        assertEquals("14:05", text(form, R.id.serviceTime));

        // Called directly, not through a click, so the View argument is null.
        form.bookService(null);

        // The same checks run on the screen the form opened and on the one the drawer opens later,
        // which shows that the booking was stored.
        for (ConfirmBookAService booked : new ConfirmBookAService[]{
                open(started(form)), (ConfirmBookAService) bookAServiceFromDrawer()}) {
            assertEquals("Adyar bike care", text(booked, R.id.dealerName));
            assertEquals("17 lb road, adyar, chennai 600020", text(booked, R.id.dealerAddress));
            assertEquals("Chennai", text(booked, R.id.dealerCity));
            assertEquals(shown(date), text(booked, R.id.serviceDate));
            assertEquals("2:05 PM", text(booked, R.id.serviceTime));
        }
        // Index 2 of the service type spinner is expected to be stored as "Running Repair".
        assertEquals("Running Repair", new ServiceBookingDAL(app).fetchOpenService().getServiceType());
    }

    @Test
    public void theFormNeedsADateAndATime() throws Exception {
        BookServiceActivity form = formFromTheBikeCard();
        form.bookService(null);
        // With no date or time picked, saving only shows this toast and stores nothing.
        assertEquals("Please choose a dealer, a service type, a date and a time", ShadowToast.getTextOfLatestToast());
        assertNull(new ServiceBookingDAL(app).fetchOpenService());
    }

    /**
     * Stores a booking directly through the DAL, bypassing the form; the minute is always "30", so
     * hour "9" shows as "9:30 AM".
     */
    private void savedBooking(String date, String hour) {
        ServiceBookingModel booking = new ServiceBookingModel();
        booking.setServiceCenterName("MG ROAD MOTORS");
        booking.setServiceCenterAddress("12 MG ROAD, BENGALURU 560001");
        booking.setServiceCity("Bengaluru");
        booking.setServiceType("Free Service");
        booking.setServiceDate(date);
        booking.setServiceHour(hour);
        booking.setServiceMin("30");
        new ServiceBookingDAL(app).saveServiceBooking(booking);
    }

    @Test
    public void editingReplacesTheBookingAndCancellingClosesIt() throws Exception {
        storedBike(APACHE_VIN, "APACHE RTR 180", "KA01AB1234", "true");
        // Three days ahead, so the booking is still open when the dashboard starts.
        String date = DATE.format(daysFromNow(3).getTime());
        savedBooking(date, "9");
        ConfirmBookAService booked = (ConfirmBookAService) bookAServiceFromDrawer();
        assertEquals("9:30 AM", text(booked, R.id.serviceTime));

        // Editing opens the form filled from the booking; there the time has two 24-hour digits,
        // for example "09:30".
        booked.editServiceBooking(null);
        BookServiceActivity form = open(started(booked));
        assertEquals("Bengaluru", String.valueOf(((Spinner) form.findViewById(R.id.citySpinner)).getSelectedItem()));
        assertEquals("MG ROAD MOTORS", String.valueOf(((Spinner) form.findViewById(R.id.dealerSpinner)).getSelectedItem()));
        assertEquals("Free Service", String.valueOf(((Spinner) form.findViewById(R.id.serviceTypeSpinner)).getSelectedItem()));
        assertEquals(date, text(form, R.id.serviceDate));
        assertEquals("09:30", text(form, R.id.serviceTime));
        // Saving 11:00 must replace the booking rather than add one, since the drawer afterwards
        // shows 11:00 AM.
        pickDateAndTime(form, daysFromNow(3), 11, 0);
        form.bookService(null);
        assertEquals("11:00 AM", text(open(started(form)), R.id.serviceTime));

        booked = (ConfirmBookAService) bookAServiceFromDrawer();
        assertEquals("11:00 AM", text(booked, R.id.serviceTime));
        // Cancelling asks in an AlertDialog; its positive button confirms, and the idle runs what
        // follows.
        booked.deleteThisServiceBooking(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Service booking has been cancelled", ShadowToast.getTextOfLatestToast());
        assertOpens(MainActivity.class, started(booked));
        assertNull(new ServiceBookingDAL(app).fetchOpenService());
        // With no open booking left, the drawer leads to the TvsLogin bike card again.
        assertEquals(TvsLogin.class, bookAServiceFromDrawer().getClass());
    }

    @Test
    public void pastBookingsAreClosedWhenTheDashboardStarts() {
        // Moving to next month and then to its first day always gives a future date, even when
        // today is the 31st.
        Calendar nextMonth = daysFromNow(0);
        nextMonth.add(Calendar.MONTH, 1);
        nextMonth.set(Calendar.DAY_OF_MONTH, 1);
        savedBooking(DATE.format(daysFromNow(-1).getTime()), "10");
        savedBooking(DATE.format(nextMonth.getTime()), "10");

        // Only creating the dashboard runs here; afterwards the past booking must be closed and
        // the future one must remain open.
        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals(DATE.format(nextMonth.getTime()), new ServiceBookingDAL(app).fetchOpenService().getServiceDate());
    }
}
