/*
 * Declares the listener that the customer service gives its unread count to.
 */
package com.galnotra.sdk;

public interface CustomerServiceInterface {
    interface CustomerServiceListener {
        void onReceiveNotification(int count);
    }
}
