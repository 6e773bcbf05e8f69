package eco.changwon.ulibrary.model;

public class RecordBean {
    private Object meta;

    private Object meta2;

    private Object content;

    private Object extra;

    private String tag;

    private String summary;

    private String label;

    private boolean payload;

    public Object getPayload() {
        return meta;
    }

    public void setPayload(Object meta) {
        this.meta = meta;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setChecked(boolean payload) {
        this.payload = payload;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Object getMeta() {
        return meta2;
    }

    public void setMeta(Object meta2) {
        this.meta2 = meta2;
    }

    public String getLabel() { return label; }

    public String getSummary() { return summary; }

    public String getTag() { return tag; }

    public boolean isChecked() {
        return payload;
    }
}
