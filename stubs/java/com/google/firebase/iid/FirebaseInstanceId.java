/*
 * Stand-in for Firebase instance id (com.google.firebase:firebase-iid), whose tokens come from
 * Google's servers, which can't be had here. The token is made on the device: a random id, made
 * once and kept for the life of the process. getInstanceId() answers with a real
 * play-services-tasks Task that has already succeeded.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult(token));
    }
}
