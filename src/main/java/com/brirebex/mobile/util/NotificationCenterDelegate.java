/*
 * Callback that NotificationCenter.postNotification invokes on each registered delegate with the
 * posted string.
 */
package com.brirebex.mobile.util;

public interface NotificationCenterDelegate {
  public void onReceive(String notification);
}
