package fenravik.com.admin.helpingclasses;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue, built on the application context so that no activity,
 * fragment or adapter that asks for it is kept alive by it.
 */
public class MySingletonQueue {
    private static MySingletonQueue instance;
    private final RequestQueue requestQueue;

    private MySingletonQueue(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized MySingletonQueue getInstance(Context context) {
        if (instance == null) {
            instance = new MySingletonQueue(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        requestQueue.add(req);
    }
}
