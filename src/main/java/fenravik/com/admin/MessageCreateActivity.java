/*
 * Lets a user compose an announcement with a heading, body, type and optional file, choose who
 * receives it, and post it as a multipart request. The Ok button checks the input first. A
 * circular is posted at once with an empty recipient array. A teacher notice loads the teacher
 * list once and shows it as checkboxes, while student notices and homework load the permitted
 * classes so the class and section spinners can fetch students. The post button maps checked boxes
 * by index onto the teacher or student list and hands the ids to createmessage, which refuses to
 * send until a picked file's path has been resolved asynchronously.
 */
package fenravik.com.admin;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.hbisoft.pickit.PickiT;
import com.hbisoft.pickit.PickiTCallbacks;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.data.Student;
import fenravik.com.admin.data.TeacherDetails;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

/**
 * Implements PickiTCallbacks so the path lookup started in onActivityResult reports back through
 * PickiTonCompleteListener.
 */
public class MessageCreateActivity extends AppCompatActivity implements PickiTCallbacks {


    TextView mtoolbarname, attachmentfilename;
    EditText mmsgheading, mmsgbody;
    RelativeLayout mcontactschooserscreen;
    /**
     * Sent as msgid with every post. It is "0" until a non-circular post succeeds, then holds the
     * msgid the server returned, until the chooser screen is closed.
     */
    String lastmsgid;
    /**
     * One shared dialog: each network call shows it, and every success, failure and error branch
     * cancels it.
     */
    ProgressDialog pd;
    Spinner mclassspinner, msectionspinner;
    GridLayout mcheckboxlayout;
    Switch mcommentsswitch, mhindiswitch, msmsswitch, mselectallswitch;
    RadioGroup msgtyperadiogroup;
    /**
     * One of "", "circular", "notice", "noticeteacher" or "homework", set by the radio group and
     * read by both buttons and by createmessage.
     */
    String msgtype = "";
    LinearLayout mattachmentlayout;
    PickiT pickiT;
    /**
     * Filesystem path of the picked file, filled asynchronously by PickiTonCompleteListener. It is
     * null while no pick is resolved.
     */
    String mpath;
    /**
     * Set as soon as a pick is accepted, and cleared on a failed lookup, an oversized file or a
     * successful post. Non-null together with a null mpath means the path is still loading.
     */
    Uri mattachmenturi;

    ArrayList<String> mclasseslist;
    /**
     * Index i of this list matches index i of mstudentslist or mteacherslist, depending on which
     * chooser built it last; the post button relies on that alignment.
     */
    ArrayList<CheckBox> mcheckboxlist;
    ArrayList<Student> mstudentslist;
    /**
     * Kept after the first fetch, so later teacher notices reuse it without another request.
     */
    ArrayList<TeacherDetails> mteacherslist;


    SharedPreferences prefs;
    /**
     * Class and section data from the last permitted-classes response, shared by the class
     * spinner, the section spinner and the reset after a successful post.
     */
    JSONArray permittedresponse = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Set before setContentView so the inflated views use the chosen theme.
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_message_create);

        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pickiT = new PickiT(this, this, this);
        mtoolbarname = findViewById(R.id.toolbarname);

        ((TextView) findViewById(R.id.messagecreatebtn).findViewById(R.id.postbtntext)).setText("Ok");

        mtoolbarname.setText("Create Announcement");

        mmsgheading = findViewById(R.id.adddiarymessageheading);
        mmsgbody = findViewById(R.id.adddiarymessagebody);

        mcontactschooserscreen = findViewById(R.id.contactschooserscreen);

        // "0" means no message has been posted from the chooser yet.
        lastmsgid = "0";

        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);

        mclassspinner = findViewById(R.id.classspinner);
        msectionspinner = findViewById(R.id.sectionspinner);

        mcheckboxlayout = findViewById(R.id.classescheckbox);

        msmsswitch = findViewById(R.id.smsswitchbtn);

        msgtyperadiogroup = findViewById(R.id.msgtyperadiogroup);

        // The sms, notice and homework permission flags read by checkpermissionandhide come from
        // this preferences file.
        prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);

        mclasseslist = new ArrayList<>();
        mcheckboxlist = new ArrayList<>();
        mstudentslist = new ArrayList<>();
        mteacherslist = new ArrayList<>();

        mselectallswitch = findViewById(R.id.selectallswitch);
        mhindiswitch = findViewById(R.id.hindiswitch);
        mcommentsswitch = findViewById(R.id.commentsswitch);

        mattachmentlayout = findViewById(R.id.attachmentlayout);
        attachmentfilename = findViewById(R.id.filename);

        setonclick();

        // Runs after setonclick, so listeners are attached even to views this then hides.
        checkpermissionandhide();

    }

    private void checkpermissionandhide() {

        // A missing sms flag counts as "Y", so the sms and Hindi switches stay visible unless the
        // flag is explicitly "N".
        if (prefs.getString("smspermission", "Y").equals("N")) {
            msmsswitch.setVisibility(View.INVISIBLE);
            mhindiswitch.setVisibility(View.INVISIBLE);

        }

        // Only admin accounts get the circular and teacher-notice types.
        if (variableinfo.accounttype.equals("admin")) {
            findViewById(R.id.circularbtn).setVisibility(View.VISIBLE);
            findViewById(R.id.teacherspecificbtn).setVisibility(View.VISIBLE);
        }

        // Unlike the sms flag, a missing notice or homework flag counts as "N", so those options
        // stay hidden unless the flag is explicitly "Y".
        if (!prefs.getString("noticepermission", "N").equals("Y")) {
            findViewById(R.id.studentspecificbtn).setVisibility(View.GONE);
        }

        if (!prefs.getString("homeworkpermission", "N").equals("Y")) {
            findViewById(R.id.homeworkbtn).setVisibility(View.GONE);
        }


    }

    /**
     * Replaces mstudentslist with the parsed JSON array and rebuilds one checkbox per student in
     * the same order, so checkbox i stands for student i.
     */
    private void setstudentscheckboxlist(String studentsresponse) {

        final CheckBox[] checkbox = {null};

        Gson gson = new GsonBuilder().create();

        // Gson builds the Student objects from the JSON text via the TypeToken's generic list
        // type.
        mstudentslist = gson.fromJson(studentsresponse, new TypeToken<List<Student>>() {
        }.getType());

        mcheckboxlist.clear();
        mcheckboxlayout.removeAllViews();

        Student student;

        for (int i = 0; i < mstudentslist.size(); i++) {
            student = mstudentslist.get(i);
            checkbox[0] = new CheckBox(this);
            checkbox[0].setText(student.getStudentid() + " " + student.getName());

            // Students whose notificationflag is 1 are shown in black; any other value shows them
            // in the error colour.
            if (student.getNotificationflag() == 1) {
                checkbox[0].setTextColor(ContextCompat.getColor(this, R.color.black));
            } else {
                checkbox[0].setTextColor(ContextCompat.getColor(this, R.color.errorred));
            }

            mcheckboxlist.add(checkbox[0]);
            mcheckboxlayout.addView(checkbox[0]);

        }

    }


    /**
     * Wires every button, switch and spinner. The Ok button leads to the recipient chooser, and
     * the chooser's post button leads to createmessage.
     */
    private void setonclick() {

        findViewById(R.id.morebutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Launches the app with this package name if it is installed and has a launchable
                // activity; otherwise the tap does nothing.
                Intent docs = getPackageManager().getLaunchIntentForPackage("com.google.android.apps.docs");
                if (docs != null && docs.resolveActivity(getPackageManager()) != null) {
                    startActivity(docs);
                }

            }
        });

        // Ids not listed here leave msgtype unchanged.
        msgtyperadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // An empty msgtype means no type is chosen yet.
                if (checkedId == R.id.circularbtn) {
                    msgtype = "circular";
                } else if (checkedId == R.id.studentspecificbtn) {
                    msgtype = "notice";
                } else if (checkedId == R.id.teacherspecificbtn) {
                    msgtype = "noticeteacher";
                } else if (checkedId == R.id.homeworkbtn) {
                    msgtype = "homework";
                }


            }
        });

        mattachmentlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and later, without read access the tap only asks for it;
                // onRequestPermissionsResult then opens the chooser if access was granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(MessageCreateActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(MessageCreateActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                1);

                        return;
                    }
                }

                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(functionhelper.getfilechooserIntent(), 1);

            }
        });

        findViewById(R.id.postmessagebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JSONArray array = new JSONArray();

                // Teacher notices send account ids and every other type sends student ids, each
                // taken from the list at the checked box's index. For example, with boxes 0 and 2
                // checked, two ids are sent.
                if (msgtype.equals("noticeteacher")) {

                    // Assumes mcheckboxlist was last built from mteacherslist; a box index beyond
                    // that list would throw.
                    for (int i = 0; i < mcheckboxlist.size(); i++) {
                        if (mcheckboxlist.get(i).isChecked()) {
                            array.put(mteacherslist.get(i).getAccountid());
                        }
                    }

                    if (array.length() == 0) {
                        Toast.makeText(MessageCreateActivity.this, "Error: No teachers selected", Toast.LENGTH_SHORT).show();
                    } else {

                        createmessage(array);

                    }

                } else {
                    for (int i = 0; i < mcheckboxlist.size(); i++) {
                        if (mcheckboxlist.get(i).isChecked()) {
                            array.put(mstudentslist.get(i).getStudentid());
                        }
                    }

                    if (array.length() == 0) {
                        Toast.makeText(MessageCreateActivity.this, "Error: No students selected", Toast.LENGTH_SHORT).show();
                    } else {

                        createmessage(array);

                    }

                }


            }
        });

        // Validates in this order: type, then heading, then body. Only when all three pass does it
        // post a circular or open a chooser.
        findViewById(R.id.messagecreatebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (msgtype.equals("")) {
                    Toast.makeText(MessageCreateActivity.this, "Error: Announcement Type Not Selected", Toast.LENGTH_SHORT).show();
                } else if (mmsgheading.getText().toString().trim().equals("")) {
                    Toast.makeText(MessageCreateActivity.this, "Error: Empty Heading", Toast.LENGTH_SHORT).show();
                } else if (mmsgbody.getText().toString().trim().equals("")) {
                    Toast.makeText(MessageCreateActivity.this, "Error: Empty Message", Toast.LENGTH_SHORT).show();
                } else if (msgtype.equals("circular")) {

                    // A circular goes out with no recipient ids.
                    createmessage(new JSONArray());

                } else {


                    if (msgtype.equals("noticeteacher")) {

                        // An empty list means no successful teacher fetch yet, so it is fetched;
                        // otherwise the cached list is shown again.
                        if(mteacherslist.size() == 0){

                            mteacherslist = new ArrayList<>();

                            fetchteachers(functionhelper.getteacherurl(MessageCreateActivity.this)+ variableinfo.getCurrsession(MessageCreateActivity.this));
                        } else {
                            setteacherscheckboxlist();
                        }

                    } else {

                        // Student notices and homework first need the classes this account may
                        // address.
                        fetchpermittedclasses(functionhelper.getpermittedclasses(MessageCreateActivity.this, variableinfo.accountid));

                    }

                }
            }
        });

        // Checks or unchecks every box in the current list. Unchecking also runs when other code
        // resets the switch to false.
        mselectallswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                int i;

                if (isChecked)
                    for (i = 0; i < mcheckboxlist.size(); i++) {
                        mcheckboxlist.get(i).setChecked(true);
                    }
                else if (!isChecked) {
                    for (i = 0; i < mcheckboxlist.size(); i++) {
                        mcheckboxlist.get(i).setChecked(false);
                    }
                }

            }
        });

        mclassspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The placeholder entry is ignored, so it neither clears students nor loads
                // sections.
                if (mclassspinner.getItemAtPosition(position).toString().equals("Select Class")) {

                } else {
                    mcheckboxlist.clear();
                    mstudentslist.clear();

                    mselectallswitch.setChecked(false);

                    mcheckboxlayout.removeAllViews();

                    // Picking a real class discards the previous class's students before the
                    // section spinner is refilled from permittedresponse.
                    functionhelper.setsectionspinner(MessageCreateActivity.this, mclassspinner.getSelectedItem().toString(), permittedresponse, msectionspinner);

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        msectionspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String section = msectionspinner.getItemAtPosition(position).toString();

                if (section.equals("Select Section")) {

                } else {
                    // Students are requested for the selected class, the selected section and this
                    // account.
                    fetchjsonstudents(functionhelper.getstudentsurl(MessageCreateActivity.this, mclassspinner.getSelectedItem().toString(), section, variableinfo.accountid));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Closing the chooser starts a fresh message, so the next post sends msgid "0" again.
        findViewById(R.id.closediarymessagecreatebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastmsgid = "0";
                mcontactschooserscreen.setVisibility(View.GONE);

            }
        });


    }

    /**
     * GETs the teacher list, stores it in mteacherslist and shows the teacher chooser. A non-1
     * success value, unparsable JSON or a network error shows a failure toast and closes the
     * activity.
     */
    private void fetchteachers(String url) {

        pd.show();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {

            JSONObject mainjson;
            try {
                mainjson = new JSONObject(response);

                if (mainjson.getInt("success") == 1) {

                    Gson gson = new GsonBuilder().create();
                    mteacherslist = gson.fromJson(mainjson.getString("teachers"), new TypeToken<List<TeacherDetails>>() {
                    }.getType());

                    setteacherscheckboxlist();

                    // The dialog is cancelled after the checkboxes are built, so the chooser is
                    // ready when it disappears.
                    pd.cancel();
                } else {
                    functionhelper.failedtoast(MessageCreateActivity.this);
                    pd.cancel();
                    // A failed teacher fetch ends the whole activity, not just the chooser.
                    finish();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                functionhelper.failedtoast(MessageCreateActivity.this);
                pd.cancel();
                finish();
            }


        }, error -> {
            functionhelper.failedtoast(MessageCreateActivity.this);
            pd.cancel();
            finish();
        });

        MySingletonQueue.getInstance(MessageCreateActivity.this).addToRequestQueue(stringRequest);

    }

    /**
     * Rebuilds the checkboxes from mteacherslist, one per teacher in list order, with the same
     * colour rule as students. It then opens the chooser with the class and section row hidden.
     */
    private void setteacherscheckboxlist() {

        mcheckboxlist.clear();

        mcheckboxlayout.removeAllViews();

        final CheckBox[] checkbox = {null};
        TeacherDetails teacher;

        for (int i = 0; i < mteacherslist.size(); i++) {
            teacher = mteacherslist.get(i);
            checkbox[0] = new CheckBox(this);
            checkbox[0].setText(teacher.getAccountid() + " " + teacher.getAccountname());

            if (teacher.getNotificationflag() == 1) {
                checkbox[0].setTextColor(ContextCompat.getColor(this, R.color.black));
            } else {
                checkbox[0].setTextColor(ContextCompat.getColor(this, R.color.errorred));
            }

            mcheckboxlist.add(checkbox[0]);
            mcheckboxlayout.addView(checkbox[0]);

        }

        // The same chooser screen serves students and teachers; the heading and the visibility of
        // the class and section row tell them apart.
        findViewById(R.id.contactschooserscreen).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.selectdialogheading)).setText("Select Teachers");
        findViewById(R.id.selectdialogclasssection).setVisibility(View.GONE);

    }

    /**
     * GETs the students of one class section and builds their checkboxes. Unlike the other
     * fetches, a failure keeps the activity open and returns the section spinner to its first
     * entry.
     */
    private void fetchjsonstudents(String url) {

        pd.show();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {

            JSONObject studentobject;

            try {
                studentobject = new JSONObject(response);

                // The students field holds the JSON array text that setstudentscheckboxlist
                // parses.
                if (studentobject.getInt("success") == 1) {

                    pd.cancel();
                    setstudentscheckboxlist(studentobject.getString("students"));

                } else {
                    // Resetting the section spinner lets the same section be picked again to
                    // retry.
                    msectionspinner.setSelection(0);
                    functionhelper.failedtoast(MessageCreateActivity.this);
                    pd.cancel();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                msectionspinner.setSelection(0);
                functionhelper.failedtoast(MessageCreateActivity.this);
                pd.cancel();
            }

        }, error -> {
            msectionspinner.setSelection(0);
            functionhelper.failedtoast(MessageCreateActivity.this);
            pd.cancel();
        });

        MySingletonQueue.getInstance(MessageCreateActivity.this).addToRequestQueue(stringRequest);


    }

    /**
     * GETs the classes this account may address and opens the student chooser with empty lists.
     * Parse or network failures close the activity.
     */
    private void fetchpermittedclasses(String url) {

        pd.show();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {

            JSONObject mainjson;
            try {
                mainjson = new JSONObject(response);

                JSONArray permittedclassarray = new JSONArray();

                // Admins get the full class list under "allclass"; other accounts get
                // "permittedclass". A missing key throws and ends the activity.
                if (variableinfo.accounttype.equals("admin")) {
                    permittedclassarray = mainjson.getJSONArray("allclass");
                } else {
                    permittedclassarray = mainjson.getJSONArray("permittedclass");
                }

                // Kept so the section spinner and the post-success reset can rebuild from it
                // without another request.
                permittedresponse = permittedclassarray;

                functionhelper.setclassspinner(MessageCreateActivity.this, mclassspinner, permittedresponse);

                pd.cancel();

                // Students from an earlier chooser session are dropped, so nothing stays checked
                // until a class and section are chosen.
                mcheckboxlist.clear();
                mstudentslist.clear();

                mselectallswitch.setChecked(false);

                mcheckboxlayout.removeAllViews();

                ((TextView) findViewById(R.id.selectdialogheading)).setText("Select Students");

                mcontactschooserscreen.setVisibility(View.VISIBLE);


                findViewById(R.id.selectdialogclasssection).setVisibility(View.VISIBLE);


            } catch (JSONException e) {
                e.printStackTrace();
                functionhelper.failedtoast(MessageCreateActivity.this);
                pd.cancel();
                finish();
            }


        }, error -> {
            functionhelper.failedtoast(MessageCreateActivity.this);
            pd.cancel();
            finish();
        });

        MySingletonQueue.getInstance(MessageCreateActivity.this).addToRequestQueue(stringRequest);

    }

    /**
     * Posts the message as multipart form data, with recipients as a JSON array string. On success
     * it clears the attachment, marks the result OK, keeps the returned msgid for non-circular
     * types and resets the student selection for notices and homework.
     */
    private void createmessage(JSONArray recipients) {

        // Refuses to post while a picked file's path is still being resolved; the user must tap
        // again once the path arrives.
        if (mattachmenturi != null && mpath == null) {
            Toast.makeText(MessageCreateActivity.this, "Attachment still loading: Try Again", Toast.LENGTH_SHORT).show();
            return;
        }

        pd.show();

        // The URL comes from functionhelper; the request is built up on this builder before being
        // sent.
        Builders.Any.B builder = Ion.with(MessageCreateActivity.this)
                .load(functionhelper.getCreatemsgurl(MessageCreateActivity.this));

        // The file sent is read from mpath, which PickiTonCompleteListener fills in asynchronously
        // after a pick (a post before then is refused above); mattachmenturi only signals that a
        // pick was accepted.
        if (mattachmenturi != null) {
            builder.setMultipartFile("attachment", new File(mpath));
        } else {
            // With no file picked, Ion skips this null parameter, so no "attachment" part is sent.
            builder.setMultipartParameter("attachment", null);
        }

        // The timeout of 900000 ms is 15 minutes, leaving time for large uploads. Heading and body
        // are trimmed and every single quote is doubled, so "Don't" is sent as "Don''t". The sms
        // and Hindi flags go as "true" or "false", while comments go as "1" or "0".
        builder
                .setTimeout(900000)
                .setMultipartParameter("students", recipients.toString())
                .setMultipartParameter("msgid", lastmsgid)
                .setMultipartParameter("msgtype", msgtype)
                .setMultipartParameter("msgheading", mmsgheading.getText().toString().trim().replace("'", "''"))
                .setMultipartParameter("msgbody", mmsgbody.getText().toString().trim().replace("'", "''"))
                .setMultipartParameter("postedbyid", variableinfo.accountid)
                .setMultipartParameter("postedby", variableinfo.name)
                .setMultipartParameter("smsflag", "" + msmsswitch.isChecked())
                .setMultipartParameter("hindiflag", "" + mhindiswitch.isChecked())
                .setMultipartParameter("commentstatus", ((mcommentsswitch.isChecked()) ? "1" : "0"))
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        // On any failure the attachment and inputs are kept, so the user can post
                        // again unchanged.
                        if (e != null || result == null) {
                            functionhelper.failedtoast(MessageCreateActivity.this);
                            pd.cancel();
                            return;
                        }

                        JSONObject resultobject;

                        try {
                            resultobject = new JSONObject(result);

                            if (resultobject.getInt("success") == 1) {

                                pd.cancel();

                                // Clearing the attachment stops it from being resent with the next
                                // post made from the same screen.
                                mattachmenturi = null;
                                mpath = null;
                                attachmentfilename.setText("");

                                functionhelper.successtoast(MessageCreateActivity.this);
                                // Marks the result OK for the caller while the activity stays open
                                // for further posts.
                                setResult(RESULT_OK, new Intent());

                                // For non-circular types the returned msgid is sent with later
                                // posts until the chooser is closed. A missing msgid key throws
                                // and is reported as a failure, even though the post succeeded.
                                if (!msgtype.equals("circular")) {
                                    lastmsgid = resultobject.getString("msgid");
                                }

                                // After a student post, the class spinner is rebuilt from
                                // permittedresponse and the checkboxes are cleared, so a new class
                                // and section must be chosen. A teacher notice keeps its
                                // checkboxes as they are.
                                if (msgtype.equals("homework") || msgtype.equals("notice")) {

                                    functionhelper.setclassspinner(MessageCreateActivity.this, mclassspinner, permittedresponse);
                                    mcheckboxlist.clear();
                                    mstudentslist.clear();
                                    msectionspinner.setSelection(0);

                                    mselectallswitch.setChecked(false);

                                    mcheckboxlayout.removeAllViews();

                                }

                            } else {
                                functionhelper.failedtoast(MessageCreateActivity.this);
                                pd.cancel();
                            }

                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                            functionhelper.failedtoast(MessageCreateActivity.this);
                            pd.cancel();
                        }


                    }
                });


    }

    /**
     * Accepts a file picked by the chooser started with request code 1 and starts the asynchronous
     * path lookup. Files over 15 MB are rejected at once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            mattachmenturi = data.getData();
            // The path of an earlier pick must not be sent for this one.
            mpath = null;

            //getting the actual path of the selected file
            pickiT.getPath(data.getData(), Build.VERSION.SDK_INT);

            // getfileinfo yields the display name at index 0 and the size in bytes, as text, at
            // index 1.
            String[] fileinfo = functionhelper.getfileinfo(MessageCreateActivity.this, mattachmenturi);

            // The limit is 15 × 1024 × 1024 = 15,728,640 bytes. The path lookup may still finish
            // after a rejection, but createmessage ignores mpath while mattachmenturi is null.
            if (Long.parseLong(fileinfo[1]) > 15 * 1024 * 1024) {

                mattachmenturi = null;
                mpath = null;
                attachmentfilename.setText("");

                Toast.makeText(MessageCreateActivity.this, "Select files less than 15MB in size", Toast.LENGTH_SHORT).show();
                functionhelper.vibrate(MessageCreateActivity.this);
            } else {

                attachmentfilename.setText(fileinfo[0]);

            }

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 matches the storage request made by the attachment tap; on a grant the
        // chooser opens without a second tap.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startActivityForResult(functionhelper.getfilechooserIntent(), 1);


                } else {
                    Toast.makeText(MessageCreateActivity.this, "Storage Permission Denied: Required for selecting attachment file", Toast.LENGTH_LONG).show();
                    functionhelper.vibrate(MessageCreateActivity.this);
                }
                return;
            }

        }
    }

    /**
     * This and the next two callbacks are required by PickiTCallbacks and need no action here.
     */
    @Override
    public void PickiTonUriReturned() {


    }

    @Override
    public void PickiTonStartListener() {


    }

    @Override
    public void PickiTonProgressUpdate(int progress) {

    }

    /**
     * On a failed lookup, mpath stays null because onActivityResult cleared it before the lookup
     * began.
     */
    @Override
    public void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String Reason) {

        // path is sent as the attachment file in createmessage. A failed lookup drops the pick.
        if (wasSuccessful) {
            mpath = path;
        } else {
            mattachmenturi = null;
            attachmentfilename.setText("");
            functionhelper.failedtoast(MessageCreateActivity.this);
        }

    }


}
