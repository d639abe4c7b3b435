/*
 * Holds one trip's start and end points, label, note, mode and distance alongside log-entry fields
 * whose names follow log_mast's columns: log, tap_time, timestamp, from_time and to_time.
 * Accessors store and return values unchanged and check nothing.
 */
package app.model;

public class TripRecord {

    private String startPoint;
    private String endPoint;
    private String label;
    private String note;
    private String mode;
    /**
     * distance is an int with no unit fixed by this class, and it reads 0 until set.
     */
    private int distance;
    /**
     * id matches log_mast's integer primary key and reads 0 until setId runs.
     */
    private int id;
    private String log;
    private String tapTime;
    private String timestamp;
    /**
     * fromTime and toTime are plain strings, so nothing here checks that one comes before the
     * other.
     */
    private String fromTime;
    private String toTime;

    public String getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(String startPoint) {
        this.startPoint = startPoint;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDistance() {
        return distance;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getTapTime() {
        return tapTime;
    }

    public void setTapTime(String tapTime) {
        this.tapTime = tapTime;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }
}
