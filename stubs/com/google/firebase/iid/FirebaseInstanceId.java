/*
 * Stand-in for Firebase's FirebaseInstanceId (firebase-iid). The real one needs a registered
 * Firebase app and Google's servers to hand out a push token; this one hands out a token of its
 * own, one per sender id and scope, kept until it is deleted.
 */
package com.google.firebase.iid;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken(String senderId, String scope) throws IOException {
        if (senderId == null || senderId.isEmpty()) throw new IOException("INVALID_SENDER");
        return tokens.computeIfAbsent(senderId + "/" + scope, k -> UUID.randomUUID().toString().replace("-", ""));
    }

    public void deleteToken(String senderId, String scope) throws IOException {
        if (senderId == null || senderId.isEmpty()) throw new IOException("INVALID_SENDER");
        tokens.remove(senderId + "/" + scope);
    }
}
