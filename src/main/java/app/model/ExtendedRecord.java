/*
 * Holds one record that combines message, owner and author details with the fields of a location
 * sample, all behind plain getters and setters that store and return values unchanged. The
 * location fields' names match the locationdata columns in DatabaseHelper, down to
 * tap_time_minutes, mnc and mcc. Two setters, setMessage and setMessageText, write the same
 * message field, so whichever runs last wins.
 */
package app.model;

public class ExtendedRecord {

    private String status;
    private String type;
    private String title;
    private String message;
    /**
     * ownerEmail has a getter but no setter, so nothing in this class assigns it and it reads as
     * null.
     */
    private String ownerEmail;
    private String ownerAddress;
    private String subject;
    private String author;
    private String reference;
    /**
     * count and id are ints, so an unset value reads as 0 rather than null, unlike the String
     * fields.
     */
    private int count;
    private String ownerName;
    private String ownerPhone;
    private int id;
    private String latitude;
    private String longitude;
    private String tapTime;
    /**
     * Stored as text like the table's tap_time_minutes column; nothing here keeps it in step with
     * tapTime.
     */
    private String tapTimeMinutes;
    private String log;
    private String batteryLevel;
    private String gpsAccuracy;
    /**
     * The timestamp is an unparsed string, so this class neither orders nor compares records by
     * it.
     */
    private String timestamp;
    /**
     * mnc and mcc are kept as strings like their varchar columns and pass through unchanged.
     */
    private String mnc;
    private String mcc;
    private String address;

    public String getTitle() {
        return title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getCount() {
        return count;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerPhone(String ownerPhone) {
        this.ownerPhone = ownerPhone;
    }

    public String getOwnerPhone() {
        return ownerPhone;
    }



    public void setMessage(String message) {
        this.message = message;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public void setOwnerAddress(String ownerAddress) {
        this.ownerAddress = ownerAddress;
    }

    public String getOwnerAddress() {
        return ownerAddress;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Has the same effect as setMessage, because both assign the message field.
     */
    public void setMessageText(String message) {
        this.message = message;
    }

    /**
     * Returns whatever setMessage or setMessageText stored last, or null if neither has run.
     */
    public String getMessage() {
        return message;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }

    /**
     * Reads 0 until setId runs, and nothing here stops two records from sharing an id.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getTapTimeMinutes() {
        return tapTimeMinutes;
    }

    public void setTapTimeMinutes(String tapTimeMinutes) {
        this.tapTimeMinutes = tapTimeMinutes;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public String getGpsAccuracy() {
        return gpsAccuracy;
    }

    public void setGpsAccuracy(String gpsAccuracy) {
        this.gpsAccuracy = gpsAccuracy;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
