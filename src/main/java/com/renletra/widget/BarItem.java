package com.renletra.widget;

/**
 * One cell of a reply-bar panel: a face or a tool.
 */
public abstract class BarItem {
}
