/*
 * A single-method listener for a batch of chat messages.
 */
package com.norvalia.callback;

import com.norvalia.model.MessageItem;

import java.util.ArrayList;

/** Receives the help desk's new messages (GetWhatsAppMessages); the list may be empty. */
public interface ChatMessagesListener {

    void onMessagesReceived(ArrayList<MessageItem> messages);
}
