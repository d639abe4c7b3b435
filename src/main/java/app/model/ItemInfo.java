package app.model;

public class ItemInfo {
    private String summary;
    private String description;
    private String detail;
    private String label;
    private int count;
    private String note;
    private String code;

    public String getLabel() {
        return summary;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return description;
    }

    public void setSummary(String description) {
        this.description = description;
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
        return this.label;
    }

    public void setCode(String label) {
        this.label = label;
    }



    public String getSummaryText() {
        return this.code;
    }

    public void setSummaryText(String Code) {
        this.code = Code;
    }
}
