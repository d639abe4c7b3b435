/*
 * Holds the text of one Value element for XmlValueHandler; it is null until set.
 */
package app.model;

public class ValueItem {
    private String value = null;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
