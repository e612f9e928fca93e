/*
 * Base for builders that render a plain report string through toReportString, with values
 * normalized so they contain no spaces.
 */
package com.zallarix.zmgamesdk.core.identity.report;

import com.zallarix.zmgamesdk.core.misc.collect.HashList;

public abstract class UnderscoreReportBuilder extends ReportBuilder {

    private HashList<String, String> params = null;


    protected UnderscoreReportBuilder() {
        params = new HashList<>();
    }


    public abstract String toReportString();


    @Override
    protected String toSafeString(Object obj) {
        if (obj == null) {
            return "";
        } else {
            String string = obj.toString();
            if (string == null) {
                string = "";
            }
            // Each space becomes an underscore; for example, "Pixel 7" gives "Pixel_7".
            return string.replace(" ", "_");
        }
    }

}
