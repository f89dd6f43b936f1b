/*
 * The two delivery states a chat message can have.
 */
package com.norvalia.chat;

/** A chat row just sent, or one read back from the chat table. */
public enum MessageStatus {
    SENT, DELIVERED
}
