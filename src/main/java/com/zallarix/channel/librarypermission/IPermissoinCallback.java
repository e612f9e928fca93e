/*
 * Receives the result of a permission check; a true from onNeverShow skips the settings dialog.
 */
package com.zallarix.channel.librarypermission;

public interface IPermissoinCallback {
  void onAllow();
  void onDenied();
  boolean onNeverShow(String[] denied);
}
