/*
 * Mutable holder for a result. It has four untyped Object slots (payload, meta, content, extra), a
 * total count, a result code and a message, all kept as strings, and a success flag. No field is
 * checked or converted, so callers must cast the Object values themselves.
 */
package eco.changwon.ulibrary.model;

public class RecordBean {
    private Object payload;

    private Object meta;

    private Object content;

    private Object extra;

    /**
     * Kept as a String, so a numeric count has to be parsed by whoever reads it.
     */
    private String totalCount;

    private String resultMessage;

    private String resultCode;

    /**
     * Stays false until setSuccess is called.
     */
    private boolean success;

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public Object getMeta() {
        return meta;
    }

    public void setMeta(Object meta) {
        this.meta = meta;
    }

    public String getResultCode() { return resultCode; }

    public String getResultMessage() { return resultMessage; }

    public String getTotalCount() { return totalCount; }

    public boolean isSuccess() {
        return success;
    }
}
