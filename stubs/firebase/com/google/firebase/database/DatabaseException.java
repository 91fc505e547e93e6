/*
 * Stand-in for Firebase's DatabaseException: a node's value does not fit the class asked for.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
