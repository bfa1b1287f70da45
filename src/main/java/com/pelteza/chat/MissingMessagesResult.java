/*
 * Declares a class with no fields, methods or constructors of its own.
 */
package com.pelteza.chat;

public class MissingMessagesResult {
}
