/*
 * Caches the signed-in account, session map and server settings in static fields shared across the
 * app, loaded by setinfo from the "profile" and "serverinfo" preferences. The getters reload only
 * while a field still holds its sentinel ("0" for the session, "-1" for the domain), so later
 * preference changes are not seen until setinfo runs again. getMainscreenOptionsList builds the
 * home screen tiles from built-in entries, filtered by account type and permission, followed by
 * server-supplied entries. It reads accounttype from the cache, so setinfo should have run before
 * it.
 */
package fenravik.com.admin.helpingclasses;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.R;
import fenravik.com.admin.data.MainscreenOption;

public class variableinfo {
    public static String accountid = "",name="";
    public static String accounttype = "teacher";
    public static String apptype = "teacher";
    public static String domain = "-1",servername = "-1";
    /**
     * Maps each session name to its company id; setinfo rebuilds it from the stored session list.
     */
    public static HashMap<String, String> msessionmap = new HashMap<>();
    /**
     * Holds a company id, not a session name; "0" means none has been chosen yet.
     */
    public static String currsession = "0";
    public static int maxsession = -1;
    public static ArrayList<MainscreenOption> mainscreenOptionsList = null;
    public static int apptheme = R.style.DefaultAppTheme;

    /**
     * Reloads every cached field: absent profile keys become empty strings, and the domain and
     * server name fall back to "-1".
     */
    public static void setinfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        accounttype = sp.getString("accounttype", "");
        accountid = sp.getString("username", "");
        name = sp.getString("name","");
        msessionmap = new HashMap<>();
        Set<String> sessionset = sp.getStringSet("sessionlist",new HashSet<String>());
        if(sessionset.size()!=0) {
            for (String session : sessionset) {
                try {
                    // Each stored entry is a JSON object with "session" and "companyid"; a
                    // malformed entry is skipped after its stack trace is printed, and when two
                    // entries share a session name, the later one in the set's unspecified order
                    // wins.
                    JSONObject jsonObject = new JSONObject(session);
                    msessionmap.put(jsonObject.getString("session"), jsonObject.getString("companyid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        sp = context.getSharedPreferences("serverinfo", Context.MODE_PRIVATE);
        domain = sp.getString("domain", "-1");
        servername = sp.getString("servername","-1");
    }

    /**
     * Requires at least one stored session: with none, sessionnames.get(0) throws.
     */
    public static String getCurrsession(Context context) {
        if (currsession.equals("0")) {
            setinfo(context);
            ArrayList<String> sessionnames = new ArrayList<>();
            for (Map.Entry<String, String> entry1 : msessionmap.entrySet()) {
                sessionnames.add(entry1.getKey());
            }
            // Sorting and then reversing picks the greatest name in string order: for "s2" and
            // "s10" it picks "s2", because '2' sorts after '1'.
            Collections.sort(sessionnames);
            Collections.reverse(sessionnames);
            // If the chosen company id is itself "0", the cache stays unset and the lookup repeats
            // on every call.
            currsession = msessionmap.get(sessionnames.get(0));
        }
        return currsession;
    }

    public static String getdomain(Context context) {
        if (domain.equals("-1"))
            setinfo(context);
        return domain;
    }

    public static String getsServerName(Context context){
        // The server name reloads on the domain sentinel, because setinfo fills both in the same
        // call.
        if (domain.equals("-1"))
            setinfo(context);
        return servername;
    }

    public static ArrayList<MainscreenOption> getMainscreenOptionsList(Context context) {
        SharedPreferences sp = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        // Rebuilt from scratch on every call; a teacher without online-class permission gets nine
        // built-in tiles, and an admin with that permission gets thirteen.
        mainscreenOptionsList = new ArrayList<>();
        mainscreenOptionsList.add(new MainscreenOption("offline", "Announcements", "R.drawable.cardback.xml", "", "", "#FF715D","#F09A78",R.drawable.icon_announcements));
        mainscreenOptionsList.add(new MainscreenOption("offline", "Student Activities", "R.drawable.cardback.xml", "", "", "#354569","#5B5C77",R.drawable.ic_studenticon));
        if (accounttype.equals("admin"))
            mainscreenOptionsList.add(new MainscreenOption("offline", "Teacher Activities", "R.drawable.cardback.xml", "", "", "#0B7ECF","#6C8DB8",R.drawable.ic_studenticon));
        mainscreenOptionsList.add(new MainscreenOption("offline", "Mark Attendance", "R.drawable.cardback.xml", "", "", "#619A0E","#ADCA87",R.drawable.icon_attendance));
        mainscreenOptionsList.add(new MainscreenOption("offline", "Quiz", "R.drawable.cardback.xml", "", "", "#9D66DD","#AB82D4",R.drawable.icon_quiz));
        mainscreenOptionsList.add(new MainscreenOption("offline", "Events", "R.drawable.cardback.xml", "", "", "#3FADB0","#C1E9E8",R.drawable.icon_events));
        mainscreenOptionsList.add(new MainscreenOption("offline", "Gallery", "R.drawable.cardback.xml", "", "", "#E63989","#DA6399",R.drawable.icon_gallery));
        mainscreenOptionsList.add(new MainscreenOption("offline", "Transport", "R.drawable.cardback.xml", "", "", "#ED13EA","#EB37EA",R.drawable.icon_transport));
        if (sp.getString("onlineclasspermission", "N").equals("Y"))
            mainscreenOptionsList.add(new MainscreenOption("offline", "Online Classes", "R.drawable.cardback.xml", "", "", "#F7A422","#EDB45A",R.drawable.icon_onlineclasses));
        mainscreenOptionsList.add(new MainscreenOption("offline", "Attendance Report", "R.drawable.cardback.xml", "", "", "#26B1A2","#B8E9E4",R.drawable.icon_attendance));
        if (accounttype.equals("admin"))
            mainscreenOptionsList.add(new MainscreenOption("offline", "Fees Collection", "R.drawable.cardback.xml", "", "", "#DA4856","#DA6069",R.drawable.icon_fees));
        if (accounttype.equals("admin"))
            mainscreenOptionsList.add(new MainscreenOption("offline", "Holidays", "", "", "", "#7FAEF7","#C4E4F9",R.drawable.icon_holiday));
        mainscreenOptionsList.add(new MainscreenOption("offline", "Feedbacks", "R.drawable.cardback.xml", "", "", "#354569","#5B5C77",R.drawable.icon_feedback));
        // With no stored list, the empty string makes JSONArray throw, so only the built-in tiles
        // are returned; an element missing a key stops the loop but keeps the elements already
        // added.
        String optionslist = sp.getString("optionslist", "");
        try {
            JSONArray jsonArray = new JSONArray(optionslist);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Server tiles carry the icon URL, redirect URL and activity name, reuse "color"
                // for both colours, and pass 0 as the icon resource.
                mainscreenOptionsList.add(new MainscreenOption("online", jsonObject.getString("optionname"), jsonObject.getString("iconurl"), jsonObject.getString("redirecturl"), jsonObject.getString("activityname"),jsonObject.getString("color"),jsonObject.getString("color"),0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mainscreenOptionsList;
    }
}
