/*
 * Turns incoming Firebase Cloud Messaging data payloads into local notifications that open
 * LoginActivity, and manages topic subscriptions and token upload. Messages reach
 * processarMensagem either from onMessageReceived or straight from handleIntent. It picks the
 * title and text and parses the body as Notificacao JSON, and criarNotificacao then builds the
 * PendingIntent, ensures the channel exists and posts. Static state is shared by all calls:
 * onNewToken writes FIREBASE_TOKEN and updateToken reads it, while ID_NOTIFICATION numbers the
 * posted notifications.
 */
package br.org.galnonix.ici.appcuritiba.controller.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.request.Notificacao;
import br.org.galnonix.ici.appcuritiba.controller.task.UsuarioTask;
import br.org.galnonix.ici.appcuritiba.ui.activity.LoginActivity;
import br.org.galnonix.ici.icilibrary.controller.task.base.GeneralTaskService;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessaging extends FirebaseMessagingService {

    /**
     * Next notification id. It advances only when a notification is actually posted, so each
     * posted one gets its own id and doesn't replace the one before.
     */
    private static int ID_NOTIFICATION = 0;
    /**
     * Resolved once, when the class loads, and reused as the accent color of every notification.
     */
    private static final int color = Util.getColor(R.color.primary);
    /**
     * Last token received in onNewToken; updateToken sends nothing while it has no value.
     */
    public static String FIREBASE_TOKEN;

    /**
     * The topic name is lowercased and stripped of any "/topics/" prefix before the call, so
     * "/topics/Geral" becomes "geral". The subscribe flag chooses between subscribing and
     * unsubscribing.
     */
    public static void subscribeTopics(String subtopic, boolean subscribe) {
        if (Util.temValor(subtopic)) {
            if (subscribe) {
                com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(subtopic.toLowerCase().replace("/topics/", ""));
            } else {
                com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic(subtopic.toLowerCase().replace("/topics/", ""));
            }
        }
    }

    public static String getTopicBairro(String bairro) {
        if (!Util.temValor(bairro)) {
            return "";
        }
        // The name is lowercased, passed through Util.removeAccents and stripped of spaces, then
        // given the neighbourhood suffix. subscribeTopics later lowercases the whole name again,
        // suffix included.
        String topico = Util.removeAccents(bairro.toLowerCase()).replace(" ", "") + AppCuritiba.PREFERENCES.TOPICO_NOTIFICACAO_BAIRRO;
        return topico;
    }

    public static String getTopicTopicFaixaEtaria(String faixaEtaria) {
        if (!Util.temValor(faixaEtaria)) {
            return "";
        }
        // Same normalization as getTopicBairro, but with the age-group suffix.
        String topico = Util.removeAccents(faixaEtaria.toLowerCase()).replace(" ", "") + AppCuritiba.PREFERENCES.TOPICO_NOTIFICACAO_FAIXA_ETARIA;
        return topico;
    }

    public static String getTopicGeral() {
        return AppCuritiba.PREFERENCES.TOPICO_NOTIFICACAO_GERAL;
    }

    public static String getTopicDefesaCivil() {
        return AppCuritiba.PREFERENCES.TOPICO_NOTIFICACAO_DEFESA_CIVIL;
    }

    public static void subscribeTopicBairro(String bairro, boolean subscribe) {
        if (Util.temValor(bairro)) {
            // The check here means an empty neighbourhood never reaches getTopicBairro or
            // subscribeTopics.
            FirebaseMessaging.subscribeTopics(FirebaseMessaging.getTopicBairro(bairro), subscribe);
        }
    }

    public static void subscribeTopicGeral(boolean subscribe) {
        FirebaseMessaging.subscribeTopics(FirebaseMessaging.getTopicGeral(), subscribe);
    }

    public static void subscribeTopicDefesaCivil(boolean subscribe) {
        FirebaseMessaging.subscribeTopics(FirebaseMessaging.getTopicDefesaCivil(), subscribe);
    }

    public static void subscribeTopicFaixaEtaria(String descricao, boolean subscribe) {
        if (Util.temValor(descricao)) {
            FirebaseMessaging.subscribeTopics(FirebaseMessaging.getTopicTopicFaixaEtaria(descricao), subscribe);
        }
    }

    @Override
    public void onNewToken(String s) {
        // Stored before updateToken runs, because updateToken reads the static field instead of
        // taking the token as an argument.
        FIREBASE_TOKEN = s;
        updateToken();
        Log.i("token firebase: ", "novo token recebido");
        super.onNewToken(s);
    }

    /**
     * Queues a UsuarioTask only when there is both a token and a user with a positive id;
     * otherwise it returns silently, so another call is needed once a user id exists. Being
     * synchronized on the class, concurrent callers run one at a time.
     */
    public static synchronized void updateToken() {
        if(Util.temValor(FirebaseMessaging.FIREBASE_TOKEN) && AppCuritiba.usuario != null && AppCuritiba.usuario.id > 0) {
            new GeneralTaskService(null).addTask(new UsuarioTask(AppCuritiba.usuario.id, FirebaseMessaging.FIREBASE_TOKEN));
        }
    }
    
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only data payloads are processed; a message with an empty data map produces nothing
        // here.
        if (remoteMessage.getData().size() > 0) {
            processarMensagem(remoteMessage.getData());
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Map<String, String> data = new HashMap<>();

            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);

                // Only String extras are copied; values of other types are dropped.
                if (value instanceof String) {
                    data.put(key, (String) value);
                }
            }

            // Either id key marks the intent as a cloud message. Returning here keeps
            // super.handleIntent from handling the same message a second time.
            if (data.containsKey("google.message_id") || data.containsKey("gcm.message_id")) {
                processarMensagem(data);
                return;
            }
        }
        super.handleIntent(intent);
    }

    private void processarMensagem(Map<String, String> data) {
        // Pega título e corpo da mensagem
        String titulo = data.get("title");
        String mensagemCompleta = data.get("body");

        // Fallbacks quando não há corpo ou título
        if (!Util.temValor(mensagemCompleta)) {
            mensagemCompleta = data.get("mensagem");
        }
        if (!Util.temValor(titulo)) {
            titulo = "Nova notificação";
        }

        Notificacao params;
        try {
            // The body is expected as JSON: {"Id":"Defesa Civil","Text":"Chuva forte"} sets the
            // title to "Defesa Civil" and the text to "Chuva forte". Gson returns null for a null
            // or empty body, which is why a fresh Notificacao is created.
            params = new Gson().fromJson(mensagemCompleta, Notificacao.class);
            if (params == null) {
                params = new Notificacao();
            }
            // Sobrescreve se o JSON tiver valores personalizados para o topo da notificação
            if (params.Id != null && !params.Id.isEmpty()) {
                titulo = params.Id;
            }
            // A JSON body without Text shows the raw body itself as the notification text.
            if (params.Text == null || params.Text.isEmpty()) {
                params.Text = mensagemCompleta;
            }
        } catch (JsonSyntaxException e) {
            params = new Notificacao();
            params.Text = mensagemCompleta;
            params.Id = titulo;
        }

        criarNotificacao(titulo, params.Text, params);
    }

    private void criarNotificacao(String titulo, String mensagemCompleta, Notificacao params) {
        // A tap opens LoginActivity in a new task, clearing the activities above it. The whole
        // Notificacao travels serialized as JSON under NOTIFICACAO_PUSH_PARAM.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("NOTIFICACAO_PUSH_PARAM", new Gson().toJson(params));

        int pendingFlags;
        // From Android 12 (API 31, S), a PendingIntent must declare its mutability, so
        // FLAG_IMMUTABLE is added there; FLAG_UPDATE_CURRENT is kept on every version.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // Declaramos o pendingIntent FORA do try-catch para que o resto do método possa "enxergá-lo"
        PendingIntent pendingIntent;
        try {
            // The request code comes from the current time, so each notification gets its own
            // PendingIntent. With a shared code, FLAG_UPDATE_CURRENT would replace the extras of
            // earlier notifications that are still shown.
            pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, pendingFlags);
        } catch (Exception e) {
            // Se algo der errado aqui, apenas registra o erro e para. Não envia a notificação.
            android.util.Log.e("Notificação", "Erro ao criar PendingIntent", e);
            // Nothing is posted when the PendingIntent can't be created.
            return;
        }

        // Configura o canal
        String channelId = getString(R.string.default_notification_channel_id);
        // Called before every post. Creating a channel with an existing id leaves that channel's
        // importance as it is, and the channel must exist before its id is used on Android 8 and
        // later.
        criarCanalNotificacao(channelId);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setColor(color)
                .setContentTitle(titulo)
                .setContentText(mensagemCompleta)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mensagemCompleta))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        try {
            // Verificamos permissão e notificamos; o pendingIntent abre a activity só quando o
            // usuário toca a notificação.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                NotificationManagerCompat.from(this).notify(ID_NOTIFICATION++, notificationBuilder.build());
            }

        } catch (Exception e) {
            // Failures while building or posting are logged, not rethrown, so the message handling
            // returns normally.
            Log.e("Notificação", "Erro geral", e);
        }
    }

    private void criarCanalNotificacao(String channelId) {
        // Name and description both reuse the channel id string. The high importance here matches
        // the PRIORITY_HIGH that the builder sets for devices that predate channels.
        NotificationChannel canalNotificacao = new NotificationChannel(channelId, getString(R.string.default_notification_channel_id), NotificationManager.IMPORTANCE_HIGH);
        canalNotificacao.setDescription(getString(R.string.default_notification_channel_id));

        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(canalNotificacao);
    }
}
