/*
 * Stand-in for Firebase instance id (com.google.firebase:firebase-iid), whose tokens come from
 * Google's servers, which can't be had here: the answer of FirebaseInstanceId.getInstanceId().
 */
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
