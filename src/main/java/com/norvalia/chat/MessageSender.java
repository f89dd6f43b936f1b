/*
 * Rows are read back by name, so renaming a constant leaves old rows unmatched.
 */
package com.norvalia.chat;

/** Who wrote a chat row; the chat table stores the constant's name. */
public enum MessageSender {
    SELF, OTHER
}
