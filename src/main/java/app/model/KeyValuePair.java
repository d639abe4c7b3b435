/*
 * Pairs a key with a value through plain accessors, and also carries url and regId, named after
 * urlTable's columns, which have getters only.
 */
package app.model;

public class KeyValuePair {
    private String key;
    private String value;
    private String url;
    private String regId;

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public String getRegId() {
        return regId;
    }
}
