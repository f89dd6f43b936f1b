/*
 * Plain holder for one help desk message, filled through setters; the date stays the text it was
 * given and is never parsed here.
 */
package com.norvalia.model;

/**
 * A message from the help desk (GetWhatsAppMessages): its text and its date as
 * "dd-MM-yyyy HH:mm:ss".
 */
public class MessageItem {

    private String message, messageDate;

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public String getMessageDate() { return messageDate; }
    public void setMessageDate(String messageDate) { this.messageDate = messageDate; }
}
