/*
 * Holds a list item's label, summary, detail, code and note alongside a place's name, add1, add2,
 * city, coordinates and timestamp, whose names follow the fence table's columns. Every getter and
 * setter passes its field through unchanged; int fields read 0 and String fields read null until
 * set.
 */
package app.model;

public class ItemInfo {
    private String label;
    private String summary;
    private String detail;
    private String code;
    private int count;
    private String note;
    /**
     * summaryText is separate from summary, so setting one leaves the other untouched.
     */
    private String summaryText;
    /**
     * id is an int, matching the fence table's integer primary key, while the other fence values
     * stay strings like the table's varchar columns.
     */
    private int id;
    private String name;
    private String add1;
    private String add2;
    private String city;
    /**
     * Coordinates are strings, so numeric parsing and range checks fall to the caller.
     */
    private String latitude;
    private String longitude;
    /**
     * The fence table's upload column has no matching field here.
     */
    private String timestamp;

    public String getLabel() {
        return label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getCount() {
        return count;
    }

    public void setSummaryB(String Unused) {

    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }



    public String getSummaryText() {
        return this.summaryText;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAdd1() {
        return add1;
    }

    public void setAdd1(String add1) {
        this.add1 = add1;
    }

    public String getAdd2() {
        return add2;
    }

    public void setAdd2(String add2) {
        this.add2 = add2;
    }

    public void setCity(String city) {
        this.city = city;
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

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
