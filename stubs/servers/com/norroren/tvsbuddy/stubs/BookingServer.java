/*
 * Loads both tables once at construction, then answers each path from the two in-memory maps;
 * answer is synchronized because registrations write to those maps. Registration changes vehicle
 * rows in place: firstTimeRegister sets the registration number and the owner's contact number, so
 * later service-record, frame-number and registration-number lookups see the new values. A vehicle
 * with an empty registration number counts as sold but not yet registered for service.
 */
package com.norroren.tvsbuddy.stubs;

import static com.norroren.tvsbuddy.stubs.ReplacementServers.q;

import com.norroren.tvsbuddy.stubs.ReplacementServers.Answer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement of the booking back end (VehicleInfo, VerifyUser, RegisterUser,
 * RegistrationServiceInvoker): vehicles from stubs/data/booking_vehicles.tsv, customers from
 * stubs/data/booking_customers.tsv; registrations are kept in memory for later lookups.
 */
final class BookingServer implements ReplacementServers.Handler {

    /** By frame number: frameno, model, dateofpurchase, engineno, registrationno, contactno. */
    private final Map<String, String[]> vehicles = new LinkedHashMap<>();
    /** By contact number: username, password, contactno, emailid, age, gender, place. */
    private final Map<String, String[]> customers = new LinkedHashMap<>();

    BookingServer() throws IOException {
        for (String[] vehicle : ReplacementServers.table("booking_vehicles.tsv")) {
            vehicles.put(vehicle[0].toUpperCase(), vehicle);
        }
        for (String[] customer : ReplacementServers.table("booking_customers.tsv")) {
            customers.put(customer[2], customer);
        }
    }

    @Override
    public synchronized Answer answer(String path, Map<String, String> params) {
        switch (path) {
            case "/NewServiceApp/getVehicleDetails.jsp":
                // the service records: vehicles registered for service
                String[] registered = vehicles.get(params.get("frameno").toUpperCase());
                return vehicleDetails(registered == null || registered[4].isEmpty() ? null : registered);
            case "/NewServiceApp1/getVehicleSaleDetails.jsp":
                // the sale records: every vehicle sold
                return vehicleDetails(vehicles.get(params.get("frameno").toUpperCase()));
            case "/NewServiceApp/getRegisteredFrameNo.jsp":
                List<String> frames = new ArrayList<>();
                for (String[] vehicle : vehicles.values()) {
                    if (vehicle[5].equals(params.get("contactno"))) {
                        // the frame number comes padded: one character before, two after
                        frames.add("{\"frameno\":" + q(" " + vehicle[0] + "\r\n") + "}");
                    }
                }
                return Answer.json("{\"FrameNoDetails\":[" + String.join(",", frames) + "]}");
            case "/NewServiceApp/CustomerProfile1":
                return Answer.text(customers.containsKey(params.get("contactno"))
                        ? "Customer already exists" : "Customer not registered");
            case "/NewServiceApp/CustomerProfileRegister":
                return register(params.get("username"), params.get("password"), params.get("contactno"),
                        params.get("emailid"), params.get("age"), params.get("gender"), params.get("place"));
            case "/ServiceLogin1/regnocheck.jsp":
                String[] vehicle = byRegistration(params.get("regno"));
                // "1-<frame number>-<model>" for a vehicle of the maker, "UpperCase0y" for another
                return Answer.text(vehicle == null ? "UpperCase0y-" : "1-" + vehicle[0] + "-" + vehicle[1]);
            case "/ServiceLogin1/firsttimeregister.do":
                return firstTimeRegister(params);
            default:
                return Answer.error(404, "No such page: " + path);
        }
    }

    private static Answer vehicleDetails(String[] vehicle) {
        if (vehicle == null) {
            return Answer.json("{\"VehicleDetails\":[]}");
        }
        return Answer.json("{\"VehicleDetails\":[{\"dateofpurchase\":" + q(vehicle[2]) + ",\"model\":"
                + q(vehicle[1]) + ",\"EngineNo\":" + q(vehicle[3]) + ",\"RegistrationNo\":"
                + q(vehicle[4].isEmpty() ? "0" : vehicle[4]) + "}]}");
    }

    private Answer register(String... customer) {
        if (customer[2] == null || customer[2].isEmpty()) {
            return Answer.error(400, "contactno missing");
        }
        customers.put(customer[2], customer);
        return Answer.text("Customer registered");
    }

    private String[] byRegistration(String regNo) {
        String wanted = regNo == null ? "" : regNo.replaceAll("[\\s-]", "").toUpperCase();
        for (String[] vehicle : vehicles.values()) {
            if (!wanted.isEmpty() && vehicle[4].replaceAll("[\\s-]", "").equalsIgnoreCase(wanted)) {
                return vehicle;
            }
        }
        return null;
    }

    /** Registers the customer with the vehicle: its registration number and owner's number. */
    private Answer firstTimeRegister(Map<String, String> params) {
        String frameNo = params.get("frameno");
        String[] vehicle = frameNo == null ? null : vehicles.get(frameNo.toUpperCase());
        if (vehicle == null) {
            vehicle = byRegistration(params.get("regno"));
        }
        if (vehicle == null) {
            return Answer.text("error");
        }
        if (params.get("regno") != null && !params.get("regno").isEmpty()) {
            vehicle[4] = params.get("regno");
        }
        vehicle[5] = params.getOrDefault("mobileno", "");
        if (!vehicle[5].isEmpty() && !customers.containsKey(vehicle[5])) {
            register(params.get("customername"), params.get("customername"), vehicle[5],
                    params.get("emailid"), "", "", params.get("city"));
        }
        return Answer.text("Registered " + vehicle[4] + " for " + vehicle[1]);
    }
}
