/*
 * Pairs a name with an active flag through plain accessors; active reads false and name reads null
 * until set.
 */
package app.model;

public class StatusRecord {

    boolean active;
    String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean getActive() {
        return active;
    }

    public void setCodeA(String Unused) {

    }

    public void setUnusedD(String Unused) {

    }
}
