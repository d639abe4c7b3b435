/*
 * Carries one address entry plus a set of per-user schedule values as private strings. Each
 * accessor reads or writes its field directly, with no validation, copying or defaults, so an
 * unset field reads as null. The schedule fields' names line up one to one with the Usermast
 * columns that DatabaseHelper creates.
 */
package app.model;

public class AddressRecord {

    /**
     * Each address field has both a getter and a setter, so callers fill them one at a time after
     * construction.
     */
    private String title;
    private String postal;
    private String street;
    private String contact;
    private String region;
    private String code;
    private String country;
    private String note;
    /**
     * Nothing in this class assigns the schedule fields, so their getters return null on instances
     * built here.
     */
    private String perName;
    private String fromTime;
    private String toTime;
    private String interval;
    private String uploadedTime;
    private String retryTime;
    private String gpsTrace;
    private String networkTrace;

    public String getTitle() {
        return title;
    }

    public void setTitleA(String Unused) {

    }

    public String getContact() {
        return contact;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStreet() {
        return street;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getPostal() {
        return postal;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCode() {
        return code;
    }

    public void setPostal(String postal) {
        this.postal = postal;
    }

    public String getCountry() {
        return country;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNote() {
        return note;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRegion() {
        return region;
    }

    public void setRegionA(String Unused) {

    }

    public void setRegionB(String Unused) {

    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Stores the region as given; getRegion returns it unchanged.
     */
    public void setRegion(String region) {
        this.region = region;
    }

    public String getPerName() {
        return perName;
    }

    public String getFromTime() {
        return fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public String getInterval() {
        return interval;
    }

    public String getUploadedTime() {
        return uploadedTime;
    }

    public String getRetryTime() {
        return retryTime;
    }

    public String getGpsTrace() {
        return gpsTrace;
    }

    public String getNetworkTrace() {
        return networkTrace;
    }
}
