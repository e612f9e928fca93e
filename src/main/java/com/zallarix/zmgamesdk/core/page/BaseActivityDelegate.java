package com.zallarix.zmgamesdk.core.page;

/**
 * A page that stands for one of the SDK's activities.
 */
public abstract class BaseActivityDelegate extends PageArgs {
}
