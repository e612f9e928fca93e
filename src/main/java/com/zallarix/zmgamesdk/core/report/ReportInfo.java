/*
 * Lazily created singleton holding the fields of one report: target, object type, report type,
 * text, image URL and reporter id. reportId is filled from the configured uid only when the
 * instance is first created, so a later uid change shows up only through setReportId. toString
 * prints every field.
 */
package com.zallarix.zmgamesdk.core.report;

import com.zallarix.zmgamesdk.core.SDKCore;

public class ReportInfo {
    private static ReportInfo instance;
    private int repObject;
    private byte objType;
    private byte repType;
    private String repInfo;
    private String imageUrl;
    private int reportId;

    // type
    public static byte TYPE_FIRST = 18;
    public static byte TYPE_SECOND = 19;
    public static byte TYPE_THIRD = 14;

    private ReportInfo() {
    }

    /**
     * The first call reads the uid from SDKCore's config store, so SDKCore must be ready before
     * then.
     */
    public static ReportInfo getInstance() {
        if (instance == null) {
            instance = new ReportInfo();
            instance.setReportId(SDKCore.getInstance().getConfigStore().uid);
        }
        return instance;
    }

    public int getRepObject() {
        return repObject;
    }

    public void setRepObject(int repObject) {
        this.repObject = repObject;
    }

    public byte getObjType() {
        return objType;
    }

    public void setObjType(byte objType) {
        this.objType = objType;
    }

    public byte getRepType() {
        return repType;
    }

    public void setRepType(byte repType) {
        this.repType = repType;
    }

    public String getRepInfo() {
        return repInfo;
    }

    public void setRepInfo(String repInfo) {
        this.repInfo = repInfo;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getReportId() {
        return reportId;
    }

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }

    @Override
    public String toString() {
        // The labels differ from the field names. For example, repObject prints as Rep_obj.
        return "ReportObject{" +
                "Rep_obj = " + repObject +
                ", obj_type = " + objType +
                ", Rep_type = " + repType +
                ", Rep_info = " + repInfo +
                ", Image_url = " + imageUrl +
                ", ReportId = " + reportId +
                '}';
    }
}
