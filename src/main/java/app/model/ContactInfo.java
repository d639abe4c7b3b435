/*
 * Holds one contact's address and phone details together with an attendance reading (type,
 * coordinates, tap time, GPS accuracy and battery level), all as strings with a getter and a
 * setter for each. Accessors pass values through unchanged, so nothing is parsed or checked here,
 * and an unset field reads as null.
 */
package app.model;

public class ContactInfo {

    /**
     * The fields have package-private access, so other code in app.model can read and write them
     * without going through the accessors.
     */
    String name;
    String address;
    String city;
    String state;
    String zip;
    String country;
    String phone;
    String id;
    /**
     * Together with address, these fields line up with the attendance_mast columns in
     * DatabaseHelper, where longitude is spelled logitude.
     */
    String attendanceType;
    /**
     * Coordinates are kept as text, as in the table's varchar columns, so any numeric conversion
     * falls to the caller.
     */
    String latitude;
    String longitude;
    String tapTime;
    String gpsAccuracy;
    /**
     * Battery level is a string too, so this class does not check its range or format.
     */
    String batteryLevel;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAttendanceType() {
        return attendanceType;
    }

    public void setAttendanceType(String attendanceType) {
        this.attendanceType = attendanceType;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getTapTime() {
        return tapTime;
    }

    public void setTapTime(String tapTime) {
        this.tapTime = tapTime;
    }

    public String getGpsAccuracy() {
        return gpsAccuracy;
    }

    public void setGpsAccuracy(String gpsAccuracy) {
        this.gpsAccuracy = gpsAccuracy;
    }

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
}
