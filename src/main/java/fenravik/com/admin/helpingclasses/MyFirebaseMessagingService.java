package fenravik.com.admin.helpingclasses;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the school's push messages and shows each one as a notification. The data payload
 * carries "topic" (which picks the channel and the tap target), "title" and "description".
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        notificationhelper.shownotification(this, data.get("topic"), data.get("title"), data.get("description"));
    }
}
