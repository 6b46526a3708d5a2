package com.brirebex.mobile.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide broadcaster: every registered delegate receives every posted string.
 */
public class NotificationCenter {
  private static NotificationCenter instance = new NotificationCenter();
  
  /**
   * A set, so registering the same delegate twice still delivers once. Delivery order is
   * unspecified. Delegates stay referenced until they unregister.
   */
  private Set<NotificationCenterDelegate> delegates = new HashSet<NotificationCenterDelegate>();

  private NotificationCenter() {}
  
  public static NotificationCenter defaultCenter()
  {
    return instance;
  }
  
  public void registerDelegate(NotificationCenterDelegate delegate) {
    delegates.add(delegate);
  }
  
  public void unregisterDelegate(NotificationCenterDelegate delegate) {
    delegates.remove(delegate);
  }
  
  /**
   * Runs synchronously on the posting thread. Registering from inside onReceive throws
   * ConcurrentModificationException.
   */
  public void postNotification(String notification) {
    for (NotificationCenterDelegate delegate: delegates)
    {
      delegate.onReceive(notification);
    }
  }
}
