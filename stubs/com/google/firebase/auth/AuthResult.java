/*
 * Plain stand-in for the result of a Firebase Auth sign-in (see FirebaseAuth and README).
 */
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
