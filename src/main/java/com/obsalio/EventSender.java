package com.obsalio;

/**
 * Sends a single ObsalioEvent; the component binds this to RequestSender.
 */
public interface EventSender {
    <T extends ObsalioEvent> void sendRequestEvent(T event);

}
