// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging, not served):
// topic subscriptions are kept in memory and succeed.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public final class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public final Set<String> topics = new HashSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        // No topic-name check, unlike the SDK.
        topics.add(topic);
        return Tasks.forResult(null);
    }
}
