// Plain stand-in for Firebase Cloud Messaging's client, which is Google's cloud service and not served
// in full, so the code can run under Robolectric. It keeps the subscribed topics in memory.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class FirebaseMessaging {

    private static final Pattern NOME_TOPICO = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static FirebaseMessaging instancia;

    private final Set<String> topicos = new LinkedHashSet<>();
    /**
     * A new random token is made for each process here, whereas the FCM client keeps its token
     * across app restarts until it is deleted or rotated.
     */
    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instancia == null) {
            instancia = new FirebaseMessaging();
        }
        return instancia;
    }

    /** Answers with this run's registration token. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }

    /** A name outside FCM's topic alphabet fails the task and subscribes nothing. */
    public Task<Void> subscribeToTopic(String topic) {
        if (topic == null || !NOME_TOPICO.matcher(topic).matches()) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        synchronized (topicos) {
            topicos.add(topic);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        if (topic == null || !NOME_TOPICO.matcher(topic).matches()) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        synchronized (topicos) {
            topicos.remove(topic);
        }
        return Tasks.forResult(null);
    }

    /** For tests: the topics subscribed now, in the order they were first subscribed. */
    public Set<String> getTopicos() {
        synchronized (topicos) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(topicos));
        }
    }
}
