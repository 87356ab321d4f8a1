package stubs.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Part of the stand-in for the maker's web service: one user's batteries, display list and the
 * records the app uploads for them (real-time readings, charging and cranking tests, daily
 * history, trips, park places), and the queries that read them back. Records are JSON objects
 * with the field names of the app's models (BatteryInfo, ShowBean, ChargeBean, CrankVoltBean,
 * HistoryBeanNet, DayItemStatus, TravelBean, ParkBean). MACs are kept without colons, upper case.
 * Callers hold the stand-in's lock.
 */
class UserData {
    final int userId;
    /** BatteryInfo settings by MAC, in the order they were added. */
    final Map<String, JsonObject> devices = new LinkedHashMap<>();
    /** The latest real-time reading (ShowBean.SyncBean) by MAC. */
    final Map<String, JsonObject> syncs = new HashMap<>();
    final Map<String, TreeMap<Long, JsonObject>> charges = new HashMap<>();
    final Map<String, TreeMap<Long, JsonObject>> cranks = new HashMap<>();
    /** Daily history by MAC and day (yyyy-MM-dd): chartData and the day's two status flags. */
    final Map<String, TreeMap<String, JsonObject>> history = new HashMap<>();
    /** TravelBean by trip id. */
    final Map<String, JsonObject> trips = new LinkedHashMap<>();
    /** ParkBean by park id, in the order they were uploaded. */
    final Map<String, JsonObject> parks = new LinkedHashMap<>();

    UserData(int userId) {
        this.userId = userId;
    }

    static String mac(String mac) {
        return mac == null ? "" : mac.replace(":", "").trim().toUpperCase();
    }

    static String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) {
            return "";
        }
        String value = element.getAsString();
        return "null".equals(value) ? "" : value;
    }

    static double number(JsonObject object, String key) {
        try {
            return Double.parseDouble(text(object, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long time(JsonObject object, String key) {
        return (long) number(object, key);
    }

    private JsonObject device(String mac) {
        JsonObject device = devices.get(mac(mac));
        if (device == null) {
            throw new WebServiceStub.Fail(404, "This battery is not in your list");
        }
        return device;
    }

    // ---- batteries and the display list ----

    /**
     * Adds the battery, or updates it when it is already in the list.
     */
    void addDevice(JsonObject body) {
        String mac = mac(text(body, "mac"));
        if (mac.isEmpty()) {
            throw new WebServiceStub.Fail(400, "No battery serial number");
        }
        JsonObject device = devices.get(mac);
        if (device == null) {
            device = new JsonObject();
            device.addProperty("mac", mac);
            device.addProperty("userId", userId);
            device.addProperty("seq", (int) number(body, "seq"));
            devices.put(mac, device);
        }
        setSettings(device, body);
        device.addProperty("firmwareVersion", text(body, "firmwareVersion"));
        device.addProperty("firmwareType", text(body, "firmwareType"));
    }

    void editDevice(JsonObject body) {
        setSettings(device(text(body, "mac")), body);
    }

    private static void setSettings(JsonObject device, JsonObject body) {
        device.addProperty("deviceName", text(body, "deviceName"));
        device.addProperty("type", (int) number(body, "type"));
        device.addProperty("leadType", (int) number(body, "leadType"));
        device.addProperty("socType", (int) number(body, "socType"));
        device.addProperty("socVoltages", text(body, "socVoltages"));
        device.addProperty("avgFuel", (float) number(body, "avgFuel"));
        device.addProperty("fuelPrice", (float) number(body, "fuelPrice"));
    }

    /**
     * Removes the listed batteries ("m1,m2", empty entries skipped) and their display slots; their
     * records stay, so adding a battery again brings its history back.
     */
    void removeDevices(String macs) {
        for (String m : macs.split(",")) {
            if (!m.trim().isEmpty()) {
                devices.remove(mac(m));
            }
        }
    }

    /**
     * The battery with its latest reading and park place merged in, as BatteryInfo.
     */
    private JsonObject batteryInfo(JsonObject device) {
        JsonObject info = device.deepCopy();
        String mac = text(device, "mac");
        JsonObject sync = syncs.get(mac);
        if (sync != null) {
            for (String key : new String[]{"voltage", "temp", "soc", "status", "chartData", "syncTimestamp"}) {
                info.add(key, sync.get(key));
            }
        }
        JsonObject park = latestPark(mac);
        if (park != null) {
            info.add("latitude", park.get("latitude"));
            info.add("longitude", park.get("longitude"));
            info.add("gpsTimestamp", park.get("parkTimestamp"));
        }
        return info;
    }

    JsonArray listDevices() {
        JsonArray list = new JsonArray();
        for (JsonObject device : devices.values()) {
            list.add(batteryInfo(device));
        }
        return list;
    }

    /**
     * The batteries on display (seq 1 and up), by slot.
     */
    JsonArray listShows() {
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject device : devices.values()) {
            if (device.get("seq").getAsInt() > 0) {
                shown.add(device);
            }
        }
        shown.sort((a, b) -> a.get("seq").getAsInt() - b.get("seq").getAsInt());
        JsonArray list = new JsonArray();
        for (JsonObject device : shown) {
            list.add(batteryInfo(device));
        }
        return list;
    }

    /**
     * The battery and its latest reading, as ShowBean.
     */
    JsonObject show(String mac) {
        JsonObject device = device(mac);
        JsonObject show = new JsonObject();
        JsonObject summary = new JsonObject();
        summary.add("deviceName", device.get("deviceName"));
        summary.add("mac", device.get("mac"));
        summary.add("seq", device.get("seq"));
        summary.addProperty("userId", userId);
        show.add("device", summary);
        JsonObject sync = syncs.get(text(device, "mac"));
        if (sync != null) {
            show.add("sync", sync.deepCopy());
        }
        return show;
    }

    /**
     * Puts the battery in display slot seq; a battery that held that slot leaves the display.
     */
    JsonObject addShow(String mac, int seq) {
        JsonObject device = device(mac);
        for (JsonObject other : devices.values()) {
            if (other != device && other.get("seq").getAsInt() == seq) {
                other.addProperty("seq", 0);
            }
        }
        device.addProperty("seq", seq);
        return show(mac);
    }

    /**
     * Chooses the battery shown on its own: it takes slot 1 and every other battery leaves the
     * display.
     */
    void checkDevice(String mac) {
        JsonObject chosen = device(mac);
        for (JsonObject device : devices.values()) {
            device.addProperty("seq", device == chosen ? 1 : 0);
        }
    }

    /**
     * Takes the battery off the display; when one battery is left on it, it moves to slot 1.
     */
    void removeShow(String mac) {
        device(mac).addProperty("seq", 0);
        JsonObject last = null;
        int shown = 0;
        for (JsonObject device : devices.values()) {
            if (device.get("seq").getAsInt() > 0) {
                shown++;
                last = device;
            }
        }
        if (shown == 1) {
            last.addProperty("seq", 1);
        }
    }

    // ---- uploads and the queries that read them back ----

    /**
     * Keeps the reading when it is not older than the one held.
     */
    void uploadSync(JsonObject body, String chartData, String osType) {
        String mac = mac(text(body, "mac"));
        long time = time(body, "syncTimestamp");
        JsonObject held = syncs.get(mac);
        if (held != null && held.get("syncTimestamp").getAsLong() > time) {
            return;
        }
        JsonObject sync = new JsonObject();
        sync.addProperty("mac", mac);
        sync.addProperty("voltage", (float) number(body, "voltage"));
        sync.addProperty("soc", (int) number(body, "soc"));
        sync.addProperty("temp", (int) number(body, "temp"));
        sync.addProperty("status", (int) number(body, "status"));
        sync.addProperty("syncTimestamp", time);
        sync.addProperty("chartData", chartData);
        sync.addProperty("osType", osType);
        sync.addProperty("userId", userId);
        JsonObject park = latestPark(mac);
        if (park != null) {
            sync.add("latitude", park.get("latitude"));
            sync.add("longitude", park.get("longitude"));
            sync.add("gpsTimestamp", park.get("parkTimestamp"));
        }
        syncs.put(mac, sync);
    }

    /**
     * A charging test (ChargeBean), one per battery and test time.
     */
    void uploadCharge(JsonObject body) {
        JsonObject charge = new JsonObject();
        String mac = mac(text(body, "mac"));
        long time = time(body, "testTimestamp");
        charge.addProperty("mac", mac);
        charge.addProperty("testTimestamp", time);
        charge.addProperty("loadVolt", (float) number(body, "loadVolt"));
        charge.addProperty("noloadVolt", (float) number(body, "noloadVolt"));
        charge.addProperty("rippleVolt", (float) number(body, "rippleVolt"));
        charge.addProperty("status", (int) number(body, "status"));
        charges.computeIfAbsent(mac, k -> new TreeMap<>()).put(time, charge);
    }

    /**
     * A cranking test (CrankVoltBean) with its curve, one per battery and test time.
     */
    void uploadCrank(JsonObject body, String chartData) {
        JsonObject crank = new JsonObject();
        String mac = mac(text(body, "mac"));
        long time = time(body, "testTimestamp");
        crank.addProperty("mac", mac);
        crank.addProperty("testTimestamp", time);
        crank.addProperty("voltage", (float) number(body, "voltage"));
        crank.addProperty("duration", (int) number(body, "duration"));
        crank.addProperty("status", (int) number(body, "status"));
        crank.addProperty("chartData", chartData);
        cranks.computeIfAbsent(mac, k -> new TreeMap<>()).put(time, crank);
    }

    /**
     * The latest test of the battery, or null.
     */
    static JsonObject latest(Map<String, TreeMap<Long, JsonObject>> tests, String mac) {
        TreeMap<Long, JsonObject> list = tests.get(mac(mac));
        return list == null || list.isEmpty() ? null : list.lastEntry().getValue();
    }

    /**
     * One day of history: its readings and the day's voltage and temperature flags.
     */
    void uploadHistory(JsonObject body, String chartData) {
        String mac = mac(text(body, "mac"));
        String date = text(body, "recordDate");
        LocalDate.parse(date);
        JsonObject day = new JsonObject();
        day.addProperty("mac", mac);
        day.addProperty("recordDate", date);
        day.addProperty("chartData", chartData);
        day.addProperty("batteryVolStatus", (int) number(body, "batteryVolStatus"));
        day.addProperty("batteryTempStatus", (int) number(body, "batteryTempStatus"));
        history.computeIfAbsent(mac, k -> new TreeMap<>()).put(date, day);
    }

    /**
     * The days of the battery that overlap [start, end], in the user's time zone.
     */
    private List<JsonObject> days(String mac, long start, long end, ZoneOffset zone) {
        List<JsonObject> list = new ArrayList<>();
        TreeMap<String, JsonObject> all = history.get(mac(mac));
        if (all == null) {
            return list;
        }
        String from = LocalDate.ofInstant(Instant.ofEpochMilli(start), zone).toString();
        String to = LocalDate.ofInstant(Instant.ofEpochMilli(end), zone).toString();
        list.addAll(all.subMap(from, true, to, true).values());
        return list;
    }

    private JsonObject historyBeanNet(JsonObject day) {
        JsonObject net = new JsonObject();
        String mac = text(day, "mac");
        JsonObject device = devices.get(mac);
        net.addProperty("mac", mac);
        net.add("recordDate", day.get("recordDate"));
        net.add("chartData", day.get("chartData"));
        net.addProperty("userId", String.valueOf(userId));
        if (device != null) {
            net.add("deviceName", device.get("deviceName"));
            net.add("seq", device.get("seq"));
        }
        return net;
    }

    /**
     * For each battery of "m1,m2," the days in [start, end]: their readings (HistoryBeanNet) or,
     * with statuses set, their flags (DayItemStatus).
     */
    JsonObject history(String macs, long start, long end, ZoneOffset zone, boolean statuses) {
        JsonObject map = new JsonObject();
        for (String m : macs.split(",")) {
            if (m.trim().isEmpty()) {
                continue;
            }
            JsonArray list = new JsonArray();
            for (JsonObject day : days(m, start, end, zone)) {
                if (statuses) {
                    JsonObject status = new JsonObject();
                    status.add("mac", day.get("mac"));
                    status.add("recordDate", day.get("recordDate"));
                    status.add("batteryVolStatus", day.get("batteryVolStatus"));
                    status.add("batteryTempStatus", day.get("batteryTempStatus"));
                    list.add(status);
                } else {
                    list.add(historyBeanNet(day));
                }
            }
            map.add(mac(m), list);
        }
        return map;
    }

    /**
     * Everything held for one battery in [start, end], as ShareData.
     */
    JsonObject allData(String mac, long start, long end, ZoneOffset zone) {
        JsonObject data = new JsonObject();
        data.add("charging", between(charges.get(mac(mac)), start, end));
        data.add("cranking", between(cranks.get(mac(mac)), start, end));
        JsonArray days = new JsonArray();
        for (JsonObject day : days(mac, start, end, zone)) {
            days.add(historyBeanNet(day));
        }
        data.add("history", days);
        JsonArray list = new JsonArray();
        for (JsonObject trip : trips(mac, start, end, -1)) {
            list.add(trip);
        }
        data.add("trip", list);
        return data;
    }

    private static JsonArray between(TreeMap<Long, JsonObject> tests, long start, long end) {
        JsonArray list = new JsonArray();
        if (tests != null) {
            for (JsonObject test : tests.subMap(start, true, end, true).values()) {
                list.add(test);
            }
        }
        return list;
    }

    // ---- trips ----

    /**
     * Stores a trip (TravelBean) with its GPS points; a trip of the same battery and start time
     * is replaced and keeps its id. Returns the stored trip.
     */
    JsonObject uploadTrip(JsonObject body, String gpsData) {
        String mac = mac(text(body, "mac"));
        long start = time(body, "startTimestamp");
        JsonObject trip = null;
        for (JsonObject held : trips.values()) {
            if (text(held, "mac").equals(mac) && held.get("startTimestamp").getAsLong() == start) {
                trip = held;
            }
        }
        if (trip == null) {
            trip = new JsonObject();
            trip.addProperty("tripId", UUID.randomUUID().toString().replace("-", ""));
            trip.addProperty("mac", mac);
            trip.addProperty("userId", userId);
            trips.put(text(trip, "tripId"), trip);
        }
        for (String key : new String[]{"startAddress", "endAddress", "isCn"}) {
            trip.addProperty(key, text(body, key));
        }
        for (String key : new String[]{"startLatitude", "startLongitude", "endLatitude", "endLongitude"}) {
            trip.addProperty(key, number(body, key));
        }
        setTripFigures(trip, body);
        trip.addProperty("gpsData", gpsData == null ? "" : gpsData);
        trip.addProperty("upLoadStatus", true);
        return trip;
    }

    private static void setTripFigures(JsonObject trip, JsonObject body) {
        long start = time(body, "startTimestamp");
        long end = time(body, "endTimestamp");
        trip.addProperty("startTimestamp", start);
        trip.addProperty("endTimestamp", end);
        trip.addProperty("duration", (int) ((end - start) / 1000));
        for (String key : new String[]{"mileage", "totalFee", "parkingRate", "roadToll", "fuelFee"}) {
            trip.addProperty(key, (float) number(body, key));
        }
        for (String key : new String[]{"speedUp", "speedDown", "tripType", "purpose"}) {
            trip.addProperty(key, (int) number(body, key));
        }
        trip.addProperty("remarks", text(body, "remarks"));
    }

    /**
     * Saves the figures the user edited on a trip, found by its id (or its battery and start).
     */
    JsonObject updateTrip(JsonObject body) {
        JsonObject trip = trips.get(text(body, "tripId"));
        if (trip == null) {
            for (JsonObject held : trips.values()) {
                if (text(held, "mac").equals(mac(text(body, "mac")))
                        && held.get("startTimestamp").getAsLong() == time(body, "startTimestamp")) {
                    trip = held;
                }
            }
        }
        if (trip == null) {
            throw new WebServiceStub.Fail(404, "No such trip");
        }
        setTripFigures(trip, body);
        return trip;
    }

    JsonObject trip(String tripId) {
        JsonObject trip = trips.get(tripId);
        if (trip == null) {
            throw new WebServiceStub.Fail(404, "No such trip");
        }
        return trip;
    }

    /**
     * The battery's trips starting in [start, end] of the type (any below 0), newest first.
     */
    private List<JsonObject> trips(String mac, long start, long end, int type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject trip : trips.values()) {
            long tripStart = trip.get("startTimestamp").getAsLong();
            if (text(trip, "mac").equals(mac(mac)) && tripStart >= start && tripStart <= end
                    && (type < 0 || trip.get("tripType").getAsInt() == type)) {
                list.add(trip);
            }
        }
        list.sort((a, b) -> Long.compare(b.get("startTimestamp").getAsLong(), a.get("startTimestamp").getAsLong()));
        return list;
    }

    /**
     * One page (TripPageBean) of the trips of a type in [start, end] that start before
     * nodeTimestamp (0 for the first page), newest first, without their GPS points; the totals
     * cover that type over the whole range and the counts every type.
     */
    JsonObject tripPage(JsonObject body) {
        long start = time(body, "startTimestamp");
        long end = time(body, "endTimestamp");
        long node = time(body, "nodeTimestamp");
        String typeText = text(body, "tripType");
        int type = typeText.matches("\\d+") ? Integer.parseInt(typeText) : -1;
        int size = (int) number(body, "pageSize");
        List<JsonObject> all = trips(text(body, "mac"), start, end, -1);
        JsonObject page = new JsonObject();
        JsonArray list = new JsonArray();
        int[] counts = new int[3];
        float fee = 0;
        float mileage = 0;
        for (JsonObject trip : all) {
            int tripType = trip.get("tripType").getAsInt();
            if (tripType >= 0 && tripType < 3) {
                counts[tripType]++;
            }
            if (type >= 0 && tripType != type) {
                continue;
            }
            fee += trip.get("totalFee").getAsFloat();
            mileage += trip.get("mileage").getAsFloat();
            if ((node == 0 || trip.get("startTimestamp").getAsLong() < node) && (size <= 0 || list.size() < size)) {
                JsonObject item = trip.deepCopy();
                item.remove("gpsData");
                list.add(item);
            }
        }
        page.add("list", list);
        page.addProperty("totalFee", fee);
        page.addProperty("totalMileage", mileage);
        page.addProperty("type0Num", counts[0]);
        page.addProperty("type1Num", counts[1]);
        page.addProperty("type2Num", counts[2]);
        return page;
    }

    /**
     * The months of the year that hold trips of the battery (MonthItemStatus), in order.
     */
    JsonArray tripMonths(String mac, String year, ZoneOffset zone) {
        TreeSet<String> months = new TreeSet<>();
        for (JsonObject trip : trips(mac, Long.MIN_VALUE, Long.MAX_VALUE, -1)) {
            String month = LocalDate.ofInstant(Instant.ofEpochMilli(trip.get("startTimestamp").getAsLong()), zone)
                    .toString().substring(0, 7);
            if (month.startsWith(year + "-")) {
                months.add(month);
            }
        }
        JsonArray list = new JsonArray();
        for (String month : months) {
            JsonObject item = new JsonObject();
            item.addProperty("id", mac(mac) + "-" + month);
            item.addProperty("mac", mac(mac));
            item.addProperty("month", month);
            item.addProperty("year", year);
            item.addProperty("userId", userId);
            list.add(item);
        }
        return list;
    }

    // ---- park places ----

    JsonObject latestPark(String mac) {
        JsonObject latest = null;
        for (JsonObject park : parks.values()) {
            if (text(park, "mac").equals(mac(mac))) {
                latest = park;
            }
        }
        return latest;
    }

    JsonObject uploadPark(JsonObject body, String osType) {
        JsonObject park = new JsonObject();
        String parkId = UUID.randomUUID().toString().replace("-", "");
        park.addProperty("parkId", parkId);
        park.addProperty("mac", mac(text(body, "mac")));
        park.addProperty("userId", userId);
        park.addProperty("latitude", number(body, "latitude"));
        park.addProperty("longitude", number(body, "longitude"));
        park.addProperty("parkTimestamp", time(body, "parkTimestamp"));
        park.addProperty("osType", osType);
        park.addProperty("clockSwitch", "0");
        park.addProperty("clockTimestamp", 0L);
        parks.put(parkId, park);
        String mac = mac(text(body, "mac"));
        JsonObject sync = syncs.get(mac);
        if (sync != null) {
            sync.add("latitude", park.get("latitude"));
            sync.add("longitude", park.get("longitude"));
            sync.add("gpsTimestamp", park.get("parkTimestamp"));
        }
        return park;
    }

    JsonObject park(String parkId) {
        JsonObject park = parks.get(parkId);
        if (park == null) {
            throw new WebServiceStub.Fail(404, "No such park place");
        }
        return park;
    }

    /**
     * Sets (switch 1) or cancels (switch 0) the parking clock.
     */
    JsonObject parkClock(JsonObject body) {
        JsonObject park = park(text(body, "parkId"));
        boolean on = (int) number(body, "clockSwitch") == 1;
        park.addProperty("clockSwitch", on ? "1" : "0");
        park.addProperty("clockTimestamp", on ? time(body, "clockTimestamp") : 0L);
        park.addProperty("clockToken", text(body, "token"));
        return park;
    }
}
