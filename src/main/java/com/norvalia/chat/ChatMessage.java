/*
 * Holds one chat message through plain getters and setters, with no checks. Fields start as null
 * and 0 until set. The status has only a setter, so nothing can read it back through this class.
 */
package com.norvalia.chat;

/**
 * One row of the chat: its text, who wrote it, its time in milliseconds and whether it was sent or
 * delivered.
 */
public class ChatMessage {

    private String message;
    private MessageSender sender;
    private MessageStatus status;
    /**
     * Milliseconds, so a value from System.currentTimeMillis() fits directly.
     */
    private long time;

    public String getMessage() { return message; }
    public void setMessageText(String message) { this.message = message; }

    public MessageSender getSender() { return sender; }
    public void setSender(MessageSender sender) { this.sender = sender; }

    public void setStatus(MessageStatus status) { this.status = status; }

    public long getTime() { return time; }
    public void setMessageTime(long time) { this.time = time; }
}
