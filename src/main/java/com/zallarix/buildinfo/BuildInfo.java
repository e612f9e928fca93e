/*
 * Holds the build revision and build timestamp strings as public mutable statics.
 */
package com.zallarix.buildinfo;

public class BuildInfo {

	public static String revision = "Last Changed Rev: 62160";

	public static String buildTime = "2019/02/28 18:00:45.41";

}
