/*
 * Runs the admin home screen. On launch it sends the user to school selection or login when the
 * stored server name or username is missing. Otherwise it posts the saved credentials to the
 * account-check endpoint before showing the dashboard. A successful check fills the counters,
 * stores the permission flags, builds the drawer, session spinner and option grid, and shows two
 * recent videos. A rejected account or a logout goes through deletetoken, which clears the profile
 * and serverinfo preferences and restarts at school selection. Requests go through the shared
 * MySingletonQueue with Volley and update views from their callbacks, while state is shared
 * through the profile preferences and static variableinfo fields.
 */
package fenravik.com.admin;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.Adapters.MainScreenOptionsAdapter;
import fenravik.com.admin.data.MainscreenOption;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

/**
 * Also registers itself as the navigation drawer's item listener, so drawer clicks arrive in
 * onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned only in initializenavigationdrawer, which runs after a successful account check;
     * onNavigationItemSelected and onBackPressed both read it.
     */
    DrawerLayout mdrawerlayout;
    /**
     * Public and static, so other classes can reach it without an instance. Its selection listener
     * writes variableinfo.currsession.
     */
    public static Spinner msessionspinner;
    RelativeLayout msplashscreen,minterneterrorscreen;
    /**
     * Built once in onCreate with the server name as a query parameter, and posted again on every
     * pull-to-refresh.
     */
    String checkuspassapi;
    /**
     * The card that sits mostly off the right edge. checkuspass sets its negative right margin,
     * and the zoom button animates its translationX to slide it in and back.
     */
    MaterialCardView mzoomview;
    ImageView msplashimage;
    TextView mloginagainbutton;
    SwipeRefreshLayout mrefreshlayout;
    /**
     * The "profile" preferences file holding credentials, profile fields and permission flags. It
     * is opened in onCreate before any request or getParams reads it.
     */
    SharedPreferences prefs;
    /**
     * Ends with "accounttype=" so callers append the type, as in schoolinfourl +
     * variableinfo.accounttype.
     */
    private String schoolinfourl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is read and applied before setContentView because views inflated afterwards
        // take their styling from the theme already set.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        variableinfo.apptheme = sharedPreferences.getInt("apptheme",R.style.DefaultAppTheme);
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_main);
        // Runs asynchronously. Its success callback finds the error views itself, so it can finish
        // after the rest of onCreate without depending on the fields below.
        checkforappupdate();
        msplashscreen = findViewById(R.id.splashscreen);
        msplashimage = findViewById(R.id.splashimage);
        msessionspinner = findViewById(R.id.sessionspinner);
        mloginagainbutton = findViewById(R.id.loginagainbutton);
        // Runs before either URL is built, because schoolinfourl reads the static
        // variableinfo.domain directly rather than through a getter.
        variableinfo.setinfo(this);
        schoolinfourl = variableinfo.domain + "schoolinfo.php/?servername=" + variableinfo.getsServerName(this)+"&accounttype=";
        checkuspassapi = variableinfo.getdomain(this) + "checkuspassapi.php/?servername=" + variableinfo.getsServerName(this);
        minterneterrorscreen = findViewById(R.id.interneterrorscreen);

        mrefreshlayout = findViewById(R.id.swiperefresh);

        //<--------checking login
        prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
        // "-1" is the missing-value sentinel. It is compared below to decide which screen to open.
        String saccountid = prefs.getString("username", "-1");
        SharedPreferences prefs1 = getSharedPreferences("serverinfo",MODE_PRIVATE);
        String servername = prefs1.getString("servername","-1");

        // The splash image URL comes from the serverinfo file. An empty default leaves Glide
        // nothing to load.
        Glide.with(this)
                .asBitmap()
                .load(prefs1.getString("splash",""))
                .into(msplashimage);
        mzoomview = findViewById(R.id.zoomview);

        // The server check comes before the login check, so a user with neither stored goes to
        // school selection first. Each branch calls finish so Back does not return to this screen.
        if (servername.equals("-1")) {
            startActivity(new Intent(MainActivity.this, SchoolSelectActivity.class));
            finish();

        } else if (saccountid.equals("-1")) {
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
        } else {
            // Only the logged-in path starts the account check and wires the refresh, login-again
            // and zoom handlers.
            checkinternetandproceed();
            mrefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    checkinternetandproceed();
                    // The pull indicator is cleared right away. The splash overlay that
                    // checkuspass shows covers the wait instead.
                    mrefreshlayout.setRefreshing(false);
                }
            });

            mloginagainbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deletetoken();
                }
            });

            setonclick();
        }
    }
    /**
     * Shown after a network error or a JSON parse failure in checkuspass. It re-registers the
     * login-again handler, so the button logs out even if onCreate's listener was never set.
     */
    private void showCrashErrorScreen(){
        ((TextView) findViewById(R.id.crasherrortext)).setText("Error Loading\nSwipe down to refresh\n\nOr Login Again");
        minterneterrorscreen.setVisibility(View.VISIBLE);
        mloginagainbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletetoken();
            }
        });
        mloginagainbutton.setVisibility(View.VISIBLE);
    }
    /**
     * Asks Play for update info. When an immediate update is available, it reuses the shared error
     * screen with update text and sends both the text and the button to gotoStore.
     */
    private void checkforappupdate(){
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

// Checks that the platform will allow the specified type of update.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener((AppUpdateInfo appUpdateInfo) -> {
            // Both conditions are required: an update must be available and the IMMEDIATE type
            // must be allowed, otherwise nothing is shown.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    // For a flexible update, use AppUpdateType.FLEXIBLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                TextView merrortext = findViewById(R.id.errortext);
                TextView postbtntext = findViewById(R.id.postbtntext);

                merrortext.setText("App Update Required,\n Click here to update");
                merrortext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gotoStore();
                    }
                });
                postbtntext.setText("Update");
                postbtntext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gotoStore();
                    }
                });

                // Reveals the same errorscreen container that the license-expired path in
                // checkuspass uses, with the texts set just above.
                findViewById(R.id.errorscreen).setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * Opens the store listing for this package through the market scheme first.
     */
    final void gotoStore() {
        String packagename = getApplicationContext().getPackageName();
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the store open in its own task rather than inside this activity's
            // stack.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse("market://details?id=" + packagename));
            startActivity(i);
        } catch (ActivityNotFoundException ignore) {
            // The fallback runs when no app handles the market scheme, and opens the web listing
            // in a browser with the same package id.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packagename)));
        }
    }
    /**
     * Wires the zoom button and the notification bell. It is called only on the logged-in path of
     * onCreate.
     */
    private void setonclick() {
        ImageView minfobutton = findViewById(R.id.zoombutton);
        minfobutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Moves the card left by its width minus 80dp in pixels. For example, a 400px card
                // with dpToPx(80) returning 240 gives moveby -160. With the 55dp visible strip set
                // in checkuspass, the shown part grows to the card width minus 25dp.
                float moveby = -1*mzoomview.getWidth() + functionhelper.dpToPx(80);
                ObjectAnimator anim = ObjectAnimator.ofFloat(mzoomview, "translationX", moveby);
                anim.setDuration(1000L);
                anim.start();


                // Because the interval equals the duration, only onFinish matters. It slides the
                // card back to translationX 0 five seconds after each tap, and each tap starts its
                // own timer.
                new CountDownTimer(5000,5000){
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        ObjectAnimator anim = ObjectAnimator.ofFloat(mzoomview, "translationX", 0f);
                        anim.setDuration(1000L);
                        anim.start();

                    }
                }.start();
            }
        });

        // Opens the message list filtered for the current account, passing the account id and type
        // from variableinfo with flag "showforme".
        findViewById(R.id.notificationbell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent livefeedsintent = new Intent(MainActivity.this, MessageSeeActivity.class);
                livefeedsintent.putExtra("accountid", variableinfo.accountid);
                livefeedsintent.putExtra("viewingtype", variableinfo.accounttype);
                livefeedsintent.putExtra("flag", "showforme");
                startActivity(livefeedsintent);
            }
        });
    }
    /**
     * When offline, it only shows the internet error overlay and sends nothing; pull-to-refresh
     * calls it again.
     */
    private void checkinternetandproceed(){
        if (functionhelper.checkinternet(this)) {

            checkuspass();
            minterneterrorscreen.setVisibility(View.GONE);
        } else minterneterrorscreen.setVisibility(View.VISIBLE);
    }
    /**
     * Posts the stored credentials and device data to the account-check endpoint. The JSON reply
     * decides between license-expired, dashboard setup, logout, or the crash error screen.
     */
    private void checkuspass() {
        msplashscreen.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, checkuspassapi, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // The checks are nested: success must be 1 before license is read. A license
                    // of 0 blocks the dashboard, and its OK button logs out through deletetoken.
                    if (responseObject.getInt("success") == 1) {
                        if(responseObject.getInt("license")==0){
                            ((TextView)findViewById(R.id.errortext)).setText("License Expired\nContact Vendor");
                            findViewById(R.id.errorscreen).setVisibility(View.VISIBLE);
                            TextView postbtntext = findViewById(R.id.postbtntext);
                            postbtntext.setText("OK");
                            msplashscreen.setVisibility(View.GONE);
                            postbtntext.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    deletetoken();
                                }
                            });
                        }else {
                            // The "total" object must contain student, announcement and video
                            // keys. A missing key throws into the catch below and shows the crash
                            // screen.
                            JSONObject totalobject = responseObject.getJSONObject("total");
                            ((TextView) findViewById(R.id.studentsnumber)).setText(totalobject.getString("student"));
                            ((TextView) findViewById(R.id.announcemetnsnumber)).setText(totalobject.getString("announcement"));
                            ((TextView) findViewById(R.id.videosnumber)).setText(totalobject.getString("video"));
                            // The birthday card is shown only when the "birthday" field is exactly
                            // 1. It then also requires a "birthdaycard" object with cardimageurl
                            // and status.
                            if (responseObject.getInt("birthday") == 1) {
                                showbirthdaycard(responseObject.getJSONObject("birthdaycard").getString("cardimageurl"), responseObject.getJSONObject("birthdaycard").getString("status"));
                            }
                            // The card is pinned to the right edge with a right margin of 55dp
                            // minus its width. The negative margin pushes it off-screen so that
                            // about 55dp stays visible. For example, a 400px card with dpToPx(55)
                            // returning 165 gets a margin of -235.
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            layoutParams.setMargins(0, functionhelper.dpToPx(50), functionhelper.dpToPx(55) - mzoomview.getWidth(), 0);
                            mzoomview.setLayoutParams(layoutParams);
                            mzoomview.setVisibility(View.VISIBLE);


                            // Each permission value from the server overwrites the copy in profile
                            // preferences. Each edit is applied on its own, so an exception
                            // partway leaves the earlier keys already written.
                            JSONObject permissionobject = responseObject.getJSONObject("permission");
                            prefs.edit().putString("noticepermission",permissionobject.getString("noticepermission")).apply();
                            prefs.edit().putString("gallerypermission",permissionobject.getString("gallerypermission")).apply();
                            prefs.edit().putString("eventspermission",permissionobject.getString("eventspermission")).apply();
                            prefs.edit().putString("homeworkpermission",permissionobject.getString("homeworkpermission")).apply();
                            prefs.edit().putString("quizpermission",permissionobject.getString("quizpermission")).apply();
                            prefs.edit().putString("smspermission",permissionobject.getString("smspermission")).apply();
                            prefs.edit().putString("onlineclasspermission",permissionobject.getString("onlineclasspermission")).apply();
                            prefs.edit().putString("contactnopermission",permissionobject.getString("contactnopermission")).apply();

                            // Order matters: initializeapp sets up the drawer, spinner and options
                            // before the videos are filled, and the splash is hidden last.
                            // setrecentvideos catches its own JSON errors, but a missing
                            // "youtubelink" array throws here.
                            initializeapp();
                            setrecentvideos(responseObject.getJSONArray("youtubelink"));
                            msplashscreen.setVisibility(View.GONE);
                        }
                    } else {

                        // Any success value other than 1 is treated as a rejected account and logs
                        // out. The splash stays visible while deletetoken runs.
                        deletetoken();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Views filled before the failing key keep their values. The error overlay is
                    // layered on top with a login-again option.
                    msplashscreen.setVisibility(View.GONE);
                    showCrashErrorScreen();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure gets the same crash screen as a parse failure, so the
                // user can refresh or log out.
                msplashscreen.setVisibility(View.GONE);

                showCrashErrorScreen();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", prefs.getString("username", "NA"));
                // The password goes under the key "passwordin" here, while fetchlogininfo sends it
                // as "password".
                params.put("passwordin", prefs.getString("password", "NA"));
                params.put("apptype",variableinfo.apptype);
                SharedPreferences prefs1 = getSharedPreferences("serverinfo",MODE_PRIVATE);
                params.put("servername",prefs1.getString("servername","NA"));
                // A missing notification token is sent as an empty string rather than omitted.
                params.put("notificationtoken", prefs.getString("notificationtoken",""));
                // The ANDROID_ID secure setting is sent as uniqueID to identify the device.
                params.put("uniqueID", Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID));
                return params;
            }
        };

        MySingletonQueue.getInstance(MainActivity.this).addToRequestQueue(request);
    }
    /**
     * Loads the profile photo and the server-supplied card background, sets the greeting from the
     * stored name, and shows the card.
     */
    private void showbirthdaycard(String imgurl,String message){
        CircleImageView circleImageView = findViewById(R.id.bdayprofileimage);
        TextView bdayintro = findViewById(R.id.bdaytext);
        TextView bdaystatus = findViewById(R.id.bdaystatus);
        ImageView bdaybackground = findViewById(R.id.bdaybackground);
        String mpicturelink = prefs.getString("photo","");
        Glide
                .with(MainActivity.this)
                .asBitmap()
                .load(mpicturelink)
                .into(circleImageView);

        Glide
                .with(MainActivity.this)
                .asBitmap()
                .load(imgurl)
                .into(bdaybackground);
        bdayintro.setText("Happy Birthday "+ prefs.getString("name","") + "!!");
        bdaystatus.setText(message);
        RelativeLayout mbirthdaycard = findViewById(R.id.birthdaycard);
        findViewById(R.id.bdaythanksbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mbirthdaycard.setVisibility(View.GONE);
            }
        });

        mbirthdaycard.setVisibility(View.VISIBLE);
        // Hides the card after ten seconds unless the thanks button has already hidden it. Hiding
        // a view that is already gone has no effect.
        new CountDownTimer(10000,10000){
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                mbirthdaycard.setVisibility(View.GONE);
            }
        }.start();
    }
    /**
     * Fills the two fixed video slots from the first two array entries. Their thumbnails come from
     * functionhelper.getvideothumblainurl, and their taps open VideoPlayActivity.
     */
    private void setrecentvideos(JSONArray recentvideosarray) {
        ImageView mvideo1image = findViewById(R.id.recentvideo1image);
        ImageView mvideo2image = findViewById(R.id.recentvideo2image);

        TextView mvideo1subject = findViewById(R.id.recentvideo1subject);
        TextView mvideo2subject = findViewById(R.id.recentvideo2subject);
        TextView mvideo1title = findViewById(R.id.recentvideo1title);
        TextView mvideo2title = findViewById(R.id.recentvideo2title);


        try {
            JSONObject videoobject1 = recentvideosarray.getJSONObject(0);
            // The array needs at least two entries. With fewer, this throws before any slot is
            // filled, and the catch leaves both slots untouched.
            JSONObject videoobject2 = recentvideosarray.getJSONObject(1);


            String  link1 = videoobject1.getString("link");
            String  link2 = videoobject2.getString("link");
            String  title1 = videoobject1.getString("title");
            String  title2 = videoobject2.getString("title");


            Glide
                    .with(MainActivity.this)
                    .asBitmap()
                    .load(functionhelper.getvideothumblainurl(link1))
                    .into(mvideo1image);
            mvideo1subject.setText(videoobject1.getString("subject"));
            mvideo1title.setText(title1);


            Glide
                    .with(MainActivity.this)
                    .asBitmap()
                    .load(functionhelper.getvideothumblainurl(link2))
                    .into(mvideo2image);
            mvideo2subject.setText(videoobject2.getString("subject"));
            mvideo2title.setText(title2);

            mvideo1image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainActivity.this, VideoPlayActivity.class);
                    // The regex "h?v=" matches "v=" with an optional leading h. For a link ending
                    // "watch?v=abc123&t=5", parts[1] is "abc123&t=5" and the "&" split gives
                    // "abc123". A link without "v=" yields a one-element array.
                    String[] parts = link1.split("h?v=");
                    intent.putExtra("videoid",parts[1].split("&")[0]);
                    intent.putExtra("activityname",title1);
                    startActivity(intent);
                }
            });
            mvideo2image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainActivity.this, VideoPlayActivity.class);
                    String[] parts = link2.split("h?v=");
                    intent.putExtra("videoid",parts[1].split("&")[0]);
                    intent.putExtra("activityname",title2);
                    startActivity(intent);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
    /**
     * Runs on each successful account check. It fetches school info only when none is stored, then
     * builds the drawer, spinner and options in that order.
     */
    private void initializeapp() {

        // "NA" is the missing-value default. Once a school name is saved, refreshes skip this
        // request until the reload option or a logout clears it.
        if (prefs.getString("schoolname", "NA").equals("NA")) {
            fetchschoolinfo(schoolinfourl+variableinfo.accounttype);
        }
        initializenavigationdrawer();
        setsessionspinner();
        setoptionslist();

    }
    /**
     * Binds the options from variableinfo.getMainscreenOptionsList to a two-column grid. It is
     * called again after school info or login info is saved.
     */
    private void setoptionslist() {
        RecyclerView moptionsrview = findViewById(R.id.optionsrview);
        ArrayList<MainscreenOption> mainscreenOptionsList = variableinfo.getMainscreenOptionsList(this);

        moptionsrview.setAdapter(new MainScreenOptionsAdapter(mainscreenOptionsList, this));
        moptionsrview.setLayoutManager(new GridLayoutManager(this, 2));

    }
    /**
     * Lists the keys of variableinfo.msessionmap in the spinner, newest first, and sets the
     * current and maximum session from the first key's value.
     */
    private void setsessionspinner() {
        List<String> sessionlist = new ArrayList<>();
        for (HashMap.Entry<String,String> session:variableinfo.msessionmap.entrySet()){
            sessionlist.add(session.getKey());
        }
        // Sorting is by string, then reversed into descending order. For example, keys "2022" and
        // "2023" become ["2023", "2022"]. Comparison is character by character, not numeric.
        Collections.sort(sessionlist);
        Collections.reverse(sessionlist);

        // The map must hold at least one entry; an empty list makes get(0) throw.
        variableinfo.currsession = variableinfo.msessionmap.get(sessionlist.get(0));
        // The session value must parse as an integer, or Integer.valueOf throws
        // NumberFormatException.
        variableinfo.maxsession = Integer.valueOf(variableinfo.currsession);

        // Creating adapter for spinner
        ArrayAdapter sessionSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, sessionlist);

        msessionspinner.setAdapter(sessionSpinnerAdapter);
        msessionspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected label is mapped back through msessionmap, so the spinner shows keys
                // while currsession holds their values.
                variableinfo.currsession = variableinfo.msessionmap.get(msessionspinner.getItemAtPosition(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    /**
     * Sets mdrawerlayout, attaches this activity as the item listener, and opens the drawer from
     * the left when the drawer button is tapped.
     */
    private void initializenavigationdrawer() {


        mdrawerlayout = findViewById(R.id.drawerlayout);

        NavigationView navigationView = findViewById(R.id.navigationview);
        navigationView.setNavigationItemSelectedListener(this);

        findViewById(R.id.drawerbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mdrawerlayout.openDrawer(Gravity.LEFT);
            }
        });
        setnavigationdrawerprofile();

    }
    /**
     * Copies the stored name, mobile, photo and school name into the drawer header and the main
     * screen. It reruns after school info, login info or a profile edit is saved, so the views
     * reflect the latest preferences.
     */
    private void setnavigationdrawerprofile() {

        View hview = ((NavigationView) findViewById(R.id.navigationview)).getHeaderView(0);
        ImageView mprofileimage = hview.findViewById(R.id.profile_image);
        ImageView mmainprofileimage = findViewById(R.id.profileimagemainscreen);
        TextView mteachername = hview.findViewById(R.id.teachername);
        TextView mteachernamemainscreen = findViewById(R.id.teachernamemainscreen);
        TextView mteachernumber = findViewById(R.id.phonenumbermainscreen);
        TextView mschoolname = hview.findViewById(R.id.schoolname);

        String mpicturelink = prefs.getString("photo","");
        Glide
                .with(MainActivity.this)
                .asBitmap()
                .load(mpicturelink)
                .into(mprofileimage);
        Glide
                .with(MainActivity.this)
                .asBitmap()
                .load(mpicturelink)
                .into(mmainprofileimage);


        mteachername.setText(prefs.getString("name", ""));
        mteachernamemainscreen.setText(prefs.getString("name", ""));
        mteachernumber.setText(prefs.getString("mobile", ""));
        mschoolname.setText(prefs.getString("schoolname", ""));


        // The pattern gives an abbreviated weekday, abbreviated month, unpadded day and four-digit
        // year in the default locale.
        SimpleDateFormat date_format = new SimpleDateFormat("EEE, MMM d yyyy");


        TextView mdate = findViewById(R.id.mainscreendate);
        Calendar cal = Calendar.getInstance();
        mdate.setText(date_format.format(cal.getTime()));


        TextView mgreetingtext = findViewById(R.id.greetingtext);
        // Hours 12 through 17 give afternoon and hours 5 through 11 give morning. Every other
        // hour, 18 to 23 and 0 to 4, falls to evening; for example, 4 gives evening and 5 gives
        // morning.
        if (cal.get(Calendar.HOUR_OF_DAY) >= 12 && cal.get(Calendar.HOUR_OF_DAY) <= 17) {
            mgreetingtext.setText("Hi, Good Afternoon");
        } else if (cal.get(Calendar.HOUR_OF_DAY) > 4 && cal.get(Calendar.HOUR_OF_DAY) < 12) {
            mgreetingtext.setText("Hi, Good Morning");
        } else {
            mgreetingtext.setText("Hi, Good Evening");
        }
        ((TextView) findViewById(R.id.schoolnamemainscreen)).setText(prefs.getString("schoolname", ""));

        // The logo URL comes from the serverinfo file, with "-1" as the default when none is
        // stored.
        String schoollogourl = getSharedPreferences("serverinfo",MODE_PRIVATE).getString("logourl", "-1");

        ImageView mschoollogo = findViewById(R.id.mainscreenschoollogo);
        Glide
                .with(MainActivity.this)
                .asBitmap()
                .load(schoollogourl)
                .into(mschoollogo);
    }

    /**
     * Closes the drawer first, then dispatches on the item id. Unmatched ids do nothing beyond
     * closing the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

        mdrawerlayout.closeDrawer(Gravity.LEFT);

        if (menuItem.getItemId() == R.id.logoutoption) {
            // The timer's 300 ms duration is shorter than its 1000 ms interval, so onFinish runs
            // once after 300 ms. The action is deferred by that delay after closeDrawer has been
            // called.
            new CountDownTimer(300, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {

                    deletetoken();
                }
            }.start();
        } else if (menuItem.getItemId() == R.id.reloaddataoption) {

            // Both requests are queued together and their replies can arrive in either order. Each
            // reply refreshes the options and drawer profile on its own.
            fetchschoolinfo(schoolinfourl + variableinfo.accounttype);
            fetchlogininfo(functionhelper.getLoginurl(this));

        } else if (menuItem.getItemId() == R.id.schoolinfooption) {
            new CountDownTimer(300, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    startActivity(new Intent(MainActivity.this, SchoolinfoActivity.class));
                }
            }.start();
        }
        else if(menuItem.getItemId() == R.id.settingoption){
            new CountDownTimer(300, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                }
            }.start();
        }else if(menuItem.getItemId() == R.id.privacypolicyoption){
            new CountDownTimer(300, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://schoolapp.example/privacypolicy/adminapp.html")));
                }
            }.start();
        }
        else if (menuItem.getItemId() == R.id.myprofileoption) {
            Intent teacherintent = new Intent(MainActivity.this, TeacherProfileActivity.class);
            teacherintent.putExtra("name", prefs.getString("name", ""));
            teacherintent.putExtra("id", prefs.getString("username", ""));
            teacherintent.putExtra("mobile", prefs.getString("mobile", ""));
            teacherintent.putExtra("photo", prefs.getString("photo", ""));
            teacherintent.putExtra("birthday", prefs.getString("birthday", ""));
            // A stored literal "null" is turned into an empty string before it is passed on.
            teacherintent.putExtra("anniversary", !prefs.getString("anniversary", "").equals("null") ? prefs.getString("anniversary", "") : "");
            // The address is joined from three preference fields with " ," between them. Missing
            // parts appear as empty strings, giving " , ," when all three are absent.
            teacherintent.putExtra("address", prefs.getString("address1", "") + " ," + prefs.getString("city", "") + " ," + prefs.getString("state", ""));
            // Request code 1 is matched in onActivityResult to refresh the profile views after an
            // edit.
            startActivityForResult(teacherintent, 1);
        }else if (menuItem.getItemId() == R.id.takeatouroption) {
            Intent toursintent = new Intent(MainActivity.this, WebpageActivity.class);
            toursintent.putExtra("redirecturl", variableinfo.getdomain(this) + "takeatour.php/?servername=" + variableinfo.getsServerName(this));
            toursintent.putExtra("activityname", "Take a Tour");
            startActivity(toursintent);
        }
        // Returning false leaves the tapped item unmarked as selected in the drawer.
        return false;
    }

    /**
     * A GET request, since this StringRequest constructor takes no method. On success it stores
     * the school fields and rebuilds the options list and drawer profile.
     */
    private void fetchschoolinfo(String url) {
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseobject = new JSONObject(response);
                    if (responseobject.getInt("success") == 1) {
                        prefs.edit().putString("schoolname", responseobject.getString("schoolname")).apply();
                        prefs.edit().putString("schoolcity", responseobject.getString("city")).apply();
                        prefs.edit().putString("currsessionid", responseobject.getString("currsessionid")).apply();
                        prefs.edit().putString("currsessionyear", responseobject.getString("currsessionyear")).apply();
                        prefs.edit().putString("schoolphone", responseobject.getString("phone")).apply();
                        prefs.edit().putString("schoolmobile", responseobject.getString("mobile")).apply();
                        prefs.edit().putString("schoolemail", responseobject.getString("email")).apply();
                        prefs.edit().putString("optionslist", responseobject.getString("optionslist")).apply();
                        prefs.edit().putString("machine", responseobject.getString("machine")).apply();

                        // The cached option list is cleared before setoptionslist runs, so
                        // variableinfo.getMainscreenOptionsList is asked again after the new
                        // "optionslist" value has been saved.
                        variableinfo.mainscreenOptionsList = null;
                        setoptionslist();
                        setnavigationdrawerprofile();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Network failures are ignored with no message, so the stored school data simply stays
            // as it was.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        MySingletonQueue.getInstance(MainActivity.this).addToRequestQueue(request);
    }

    /**
     * Re-posts the stored username and password to the login URL and saves the returned profile.
     * The splash covers the wait and is hidden on every failure path and at the end of
     * savelogininfo.
     */
    private void fetchlogininfo(String url) {
        msplashscreen.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseobject = new JSONObject(response);
                    if (responseobject.getInt("success") == 1) {
                        savelogininfo(responseobject);
                    } else {
                        Toast.makeText(MainActivity.this, "Login Failed: Check username and password", Toast.LENGTH_SHORT).show();
                        msplashscreen.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(MainActivity.this);
                    msplashscreen.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(MainActivity.this);
                msplashscreen.setVisibility(View.GONE);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Both credentials are trimmed and default to empty strings here, unlike the "NA"
                // defaults in checkuspass.
                params.put("username", prefs.getString("username", "").trim());
                params.put("password", prefs.getString("password", "").trim());
                params.put("apptype", variableinfo.apptype);
                return params;
            }
        };

        MySingletonQueue.getInstance(MainActivity.this).addToRequestQueue(request);

    }

    /**
     * Writes the returned teacher fields, permissions and session list into profile preferences,
     * then rebuilds the spinner, options and drawer profile from them.
     */
    private void savelogininfo(JSONObject responseobject) {
        // This local variable shadows the field but opens the same "profile" file, so both refer
        // to the same stored values.
        SharedPreferences prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
        try {
            JSONObject userdetailobject = responseobject.getJSONObject("teacherinfo");
            prefs.edit().putString("username", userdetailobject.getString("accountid")).apply();
            prefs.edit().putString("name", userdetailobject.getString("accountname")).apply();
            prefs.edit().putString("accounttype", userdetailobject.getString("accounttype")).apply();
            prefs.edit().putString("photo", userdetailobject.getString("photo")).apply();
            prefs.edit().putString("address1", userdetailobject.getString("address1")).apply();
            prefs.edit().putString("city", userdetailobject.getString("city")).apply();
            prefs.edit().putString("state", userdetailobject.getString("state")).apply();
            prefs.edit().putString("mobile", userdetailobject.getString("mobile")).apply();
            prefs.edit().putString("birthday", userdetailobject.getString("birthday")).apply();
            prefs.edit().putString("anniversary", userdetailobject.getString("anniversary")).apply();

            prefs.edit().putString("noticepermission", userdetailobject.getString("noticepermission")).apply();
            prefs.edit().putString("gallerypermission", userdetailobject.getString("gallerypermission")).apply();
            prefs.edit().putString("eventspermission", userdetailobject.getString("eventspermission")).apply();
            prefs.edit().putString("homeworkpermission",userdetailobject.getString("homeworkpermission")).apply();
            prefs.edit().putString("quizpermission", userdetailobject.getString("quizpermission")).apply();
            prefs.edit().putString("smspermission", userdetailobject.getString("smspermission")).apply();
            prefs.edit().putString("onlineclasspermission", userdetailobject.getString("onlineclasspermission")).apply();


            JSONArray sessionlistobject = responseobject.getJSONArray("sessionlist");

            // Each session object is stored as its JSON text in a HashSet. This drops exact
            // duplicates and keeps no order, which is why the spinner sorts its keys.
            Set<String> sessionset = new HashSet<>();
            for(int j=0;j<sessionlistobject.length();j++) {
                sessionset.add(sessionlistobject.getJSONObject(j).toString());
            }
            prefs.edit().putStringSet("sessionlist", sessionset).apply();

            // setinfo runs after the new session list is saved and before setsessionspinner,
            // because the spinner reads variableinfo.msessionmap rather than preferences.
            variableinfo.setinfo(this);
            setsessionspinner();
            setoptionslist();

            setnavigationdrawerprofile();

            msplashscreen.setVisibility(View.GONE);

        } catch (JSONException e) {
            e.printStackTrace();
            functionhelper.failedtoast(this);
            msplashscreen.setVisibility(View.GONE);
        }


    }

    /**
     * Posts a delete action for the account's token. Only a reply with success 1 clears local data
     * and returns to school selection; any failure keeps the user here with a failure toast.
     */
    private void deletetoken() {
        msplashscreen.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, variableinfo.domain + "tokenhandleapi.php/?servername=" + variableinfo.getsServerName(this), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseobject = new JSONObject(response);
                    if (responseobject.getInt("success") == 1) {

                        // commit writes synchronously, so both files are empty before
                        // SchoolSelectActivity starts and reads them.
                        getSharedPreferences("profile", MODE_PRIVATE).edit().clear().commit();
                        getSharedPreferences("serverinfo", MODE_PRIVATE).edit().clear().commit();
                        // Resets the static domain to the "-1" sentinel, so later code does not
                        // reuse the old server address.
                        variableinfo.domain = "-1";
                        startActivity(new Intent(MainActivity.this, SchoolSelectActivity.class));
                        finish();

                        Toast.makeText(MainActivity.this, "Logged Out", Toast.LENGTH_SHORT).show();

                    } else {
                        msplashscreen.setVisibility(View.GONE);

                        functionhelper.failedtoast(MainActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msplashscreen.setVisibility(View.GONE);

                    functionhelper.failedtoast(MainActivity.this);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                msplashscreen.setVisibility(View.GONE);

                functionhelper.failedtoast(MainActivity.this);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("accountid", variableinfo.accountid);
                // The body sends apptype "teacher" and an empty token with the delete action,
                // together with the current account id.
                params.put("apptype", "teacher");
                params.put("action", "delete");
                params.put("token", "");
                return params;
            }
        };

        MySingletonQueue.getInstance(MainActivity.this).addToRequestQueue(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the profile screen's request code 1 with RESULT_OK triggers a refresh. A cancelled
        // edit leaves the views as they were.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            setnavigationdrawerprofile();
        }
    }

    @Override
    public void onBackPressed() {
        // The drawer is only set up once the account check has succeeded.
        if (mdrawerlayout != null && mdrawerlayout.isDrawerOpen(Gravity.LEFT)) {
            mdrawerlayout.closeDrawer(Gravity.LEFT);

        } else super.onBackPressed();
    }
}
