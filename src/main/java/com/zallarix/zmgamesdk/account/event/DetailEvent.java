/*
 * Builds result events under event code 10002, each with a result code and message. createSimple
 * tags sub-code 0 and leaves the detail fields at their defaults. createDetailed tags sub-code 1
 * and also fills in title, detail and position.
 */
package com.zallarix.zmgamesdk.account.event;

public class DetailEvent extends SubSimpleEvent {
    private String title    = null;
    private String detail   = null;
    /**
     * Stays -1 unless createDetailed supplies a value, so -1 marks an event built without a
     * position.
     */
    private int    position = -1;
    private DetailEvent(int sub) {
        super(10002);
        setSubCode(sub);
    }

    public static DetailEvent createSimple(int code, String message) {
        DetailEvent event = new DetailEvent(0);
        event.setCode(code);
        event.setMessage(message);
        return event;
    }

    public static DetailEvent createDetailed(int code, String message, String title, String detail, int position) {
        DetailEvent event = new DetailEvent(1);
        event.setCode(code);
        event.setMessage(message);
        event.setDetails(title, detail, position);
        return event;
    }

    private void setDetails(String title, String detail, int position) {
        this.title = title;
        this.detail = detail;
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public int getPosition() {
        return position;
    }

}
