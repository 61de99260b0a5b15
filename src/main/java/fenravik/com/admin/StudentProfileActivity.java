/*
 * Shows one student's record loaded from the server and lets the user call, message or edit the
 * three contact numbers. onCreate builds the request URL from the "accountid" intent extra and the
 * current session. fetchjson fills the text views and both photo views from the JSON reply, then
 * hands the three numbers to setContactLayouts. setContactLayouts shows or hides the call and
 * message icons for each number and wires up the edit screen, whose update button calls
 * updateNumber. After a successful POST, updateNumber calls setContactLayouts again with the
 * numbers it sent, so the screen matches the saved values. Both requests share the progress dialog
 * pd; a failed load closes the activity, while a failed update only shows a toast.
 */
package fenravik.com.admin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class StudentProfileActivity extends AppCompatActivity{
    TextView mbusno,mclasssec,mstudentname1,mstudentname2,mdob,madmissionno,mfathersname,mmothersname,maddress,madmissiondate,mcontactno,mcaste,mroute,mfathersmobile,mmothersmobile;
    private String stuurl;
    CircleImageView mprofileimage;
    PhotoView mphotobig;
    ProgressDialog pd;
    RelativeLayout meditcontactscreen;
    ImageView mphonecall,mwhatsappmessage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_studentprofile);
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.toolbarname)).setText("Student Profile");
        // The URL ends in "&q=" so the account id can be appended directly after it in the
        // fetchjson call below.
        stuurl=variableinfo.domain+ "studentprofileapi.php/?servername="+ variableinfo.getsServerName(this)+"&q=";
        mphotobig=findViewById(R.id.photobig);
        mstudentname1=findViewById(R.id.fstudentname1);
        mstudentname2=findViewById(R.id.fstudentname2);
        mclasssec=findViewById(R.id.fclasssec);
        mdob=findViewById(R.id.fdob);
        madmissionno=findViewById(R.id.fadmissionno);
        madmissiondate=findViewById(R.id.fadmissiondate);
        mfathersname=findViewById(R.id.ffathersname);
        mmothersname=findViewById(R.id.fmothersname);
        mcontactno=findViewById(R.id.fcontactno);
        mcaste=findViewById(R.id.fcaste);
        maddress=findViewById(R.id.faddress);
        mroute=findViewById(R.id.froute);
        mbusno=findViewById(R.id.fbusno);
        mprofileimage=findViewById(R.id.profile_image);
        mphonecall=findViewById(R.id.phonecall);
        mwhatsappmessage=findViewById(R.id.whatsappmessage);
        mfathersmobile=findViewById(R.id.fathersmobile);
        mmothersmobile=findViewById(R.id.mothersmobile);
        meditcontactscreen=findViewById(R.id.editcontactscreen);
        pd=new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);
        // The activity must be started with an "accountid" extra. updateNumber's getParams reads
        // the same extra again as the student id.
        String accountid = getIntent().getExtras().getString("accountid");

        // For an account id of 42, the URL ends with q=42&companyid= followed by the current
        // session value.
        fetchjson(stuurl+accountid+"&companyid="+variableinfo.getCurrsession(this));
        // Tapping the small profile image shows the full-size PhotoView, and tapping that view
        // hides it again. onBackPressed also hides the full-size view before doing anything else.
        findViewById(R.id.profile_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mphotobig.setVisibility(View.VISIBLE);
            }
        });
        mphotobig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mphotobig.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Shows pd and queues a GET on the shared singleton queue; the listeners run when the reply
     * arrives. The activity shows the failed toast and finishes in three cases: a success flag
     * other than 1, any JSONException (a malformed body or a missing key, because getString and
     * getInt throw on missing keys), or a network error.
     */
    private void fetchjson( String url) {
        pd.show();
        StringRequest request= new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject Jobjectmain = new JSONObject(response);

                    if (Jobjectmain.getInt("success") == 1) {
                        String classname=Jobjectmain.getString("class");
                        String secname=Jobjectmain.getString("section");
                        mclasssec.setText(classname+" "+secname);
                        mstudentname1.setText(Jobjectmain.getString("name"));
                        mstudentname2.setText(Jobjectmain.getString("name"));
                        madmissionno.setText(Jobjectmain.getString("admissionno"));
                        mroute.setText(Jobjectmain.getString("route"));
                        mbusno.setText(Jobjectmain.getString("busno"));
                        mcaste.setText(Jobjectmain.getString("caste"));
                        mdob.setText(Jobjectmain.getString("dob"));
                        // Non-empty parts are joined with ", ". For example, address1 "12 Main
                        // St", address2 "" and city "Town" give "12 Main St, Town".
                        String address1=Jobjectmain.getString("address1");
                        String address2=Jobjectmain.getString("address2");
                        String city=Jobjectmain.getString("city");
                        if (!address2.equals("")) {
                            address1=address1+", "+address2;
                        }
                        if (!city.equals("")) {
                            address1=address1+", "+city;
                        }
                        maddress.setText(address1);
                        String contactno=Jobjectmain.getString("contactno");
                        String fathermobile=Jobjectmain.getString("fathermobile");
                        String mothermobile=Jobjectmain.getString("mothermobile");
                        // The arguments are passed in the order mother, father, contact, which
                        // matches setContactLayouts' parameter order.
                        setContactLayouts(mothermobile,fathermobile,contactno);
                       madmissiondate.setText(Jobjectmain.getString("admissiondate"));
                       mfathersname.setText(Jobjectmain.getString("fathername"));
                       mmothersname.setText(Jobjectmain.getString("mothername"));
                        // The same photo URL is loaded into both the circular thumbnail and the
                        // full-size view. The enlarged image is therefore already in place when
                        // the thumbnail is tapped.
                        Glide.with(StudentProfileActivity.this).asBitmap().load(Jobjectmain.getString("photo")).into(mprofileimage);
                        Glide.with(StudentProfileActivity.this).asBitmap().load(Jobjectmain.getString("photo")).into(mphotobig);
                        pd.cancel();
                    }else{
                        functionhelper.failedtoast(StudentProfileActivity.this);
                        pd.cancel();
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(StudentProfileActivity.this);
                    pd.cancel();
                    finish();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.cancel();
                functionhelper.failedtoast(StudentProfileActivity.this);
                finish();
            }
        });
        MySingletonQueue.getInstance(StudentProfileActivity.this).addToRequestQueue(request);

    }

    /**
     * Back closes overlays one at a time: first the enlarged photo, then the edit-contact screen.
     * Only when neither is visible does back fall through to the default behaviour, which finishes
     * the activity.
     */
    @Override
    public void onBackPressed() {
        if(mphotobig.getVisibility()==View.VISIBLE){
            mphotobig.setVisibility(View.GONE);
        }else if(findViewById(R.id.editcontactscreen).getVisibility()==View.VISIBLE){
            findViewById(R.id.editcontactscreen).setVisibility(View.GONE);
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Applies the same rule to each of the three numbers. If the number is null, empty or the
     * literal text "null", or the permission is "N", the number is blanked and its call and
     * message icons are hidden. Otherwise the number is shown and the icon listeners capture it.
     * Calling this method again, as updateNumber does, replaces those listeners with ones bound to
     * the new numbers.
     */
    private void setContactLayouts(String mothersmobile, String fathersmobile, String contactno){
        SharedPreferences getpref = getSharedPreferences("profile", Context.MODE_PRIVATE);
        // The "contactnopermission" value in the "profile" preferences defaults to "Y". Only an
        // exact "N" hides the edit layout and, through the checks below, every number and icon.
        if (getpref.getString("contactnopermission","Y").equals("N")) {
            findViewById(R.id.editcontactlayout).setVisibility(View.GONE);

        }
        if ( contactno == null || contactno.equals("") || contactno.equals("null") || getpref.getString("contactnopermission","Y").equals("N")){
            mwhatsappmessage.setVisibility(View.GONE);
            mphonecall.setVisibility(View.GONE);
            mcontactno.setText("");

        } else{
            mcontactno.setText(contactno);
            mphonecall.setVisibility(View.VISIBLE);
            mwhatsappmessage.setVisibility(View.VISIBLE);
            mphonecall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call. The resolveActivity check skips startActivity when no app can
                    // handle the intent. The mother's and father's icons use
                    // functionhelper.phonecall instead of this inline intent.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + contactno));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            });
            mwhatsappmessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    functionhelper.whatsappmessage(StudentProfileActivity.this, contactno);
                }
            });

        }
        final ImageView mmotherphonecall = findViewById(R.id.motherphonecall);
        final ImageView mmotherwhatsappmessage = findViewById(R.id.motherwhatsappmessage);
        // Applies the same blank-or-permission rule as the main contact number, here for the
        // mother's number.
        if ( mothersmobile == null || mothersmobile.equals("") || mothersmobile.equals("null") || getpref.getString("contactnopermission","Y").equals("N")){
            mmotherwhatsappmessage.setVisibility(View.GONE);
            mmotherphonecall.setVisibility(View.GONE);
            mmothersmobile.setText("");

        } else{
            mmothersmobile.setText(mothersmobile);
            mmotherphonecall.setVisibility(View.VISIBLE);
            mmotherwhatsappmessage.setVisibility(View.VISIBLE);
            mmotherphonecall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    functionhelper.phonecall(StudentProfileActivity.this, mothersmobile);

                }
            });
            mmotherwhatsappmessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    functionhelper.whatsappmessage(StudentProfileActivity.this, mothersmobile);
                }
            });

        }
        final ImageView mfatherphonecall = findViewById(R.id.fatherphonecall);
        final ImageView mfatherwhatsappmessage = findViewById(R.id.fatherwhatsappmessage);
        // Applies the same rule again, here for the father's number.
        if ( fathersmobile == null || fathersmobile.equals("") || fathersmobile.equals("null") || getpref.getString("contactnopermission","Y").equals("N")){
            mfatherwhatsappmessage.setVisibility(View.GONE);
            mfatherphonecall.setVisibility(View.GONE);
            mfathersmobile.setText("");

        } else{
            mfathersmobile.setText(fathersmobile);
            mfatherphonecall.setVisibility(View.VISIBLE);
            mfatherwhatsappmessage.setVisibility(View.VISIBLE);
            mfatherphonecall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    functionhelper.phonecall(StudentProfileActivity.this, fathersmobile);

                }
            });
            mfatherwhatsappmessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    functionhelper.whatsappmessage(StudentProfileActivity.this, fathersmobile);

                }
            });

        }
        // Each tap pre-fills the three edit fields from the numbers this listener captured, using
        // blank for null, empty or "null". It then shows the edit screen. Because
        // setContactLayouts runs again after a successful update, the fields always start from the
        // latest saved numbers.
        findViewById(R.id.editcontacticon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final EditText meditcontactnumber=findViewById(R.id.editcontactnumber);
                final EditText meditfathersnumber=findViewById(R.id.editfathersnumber);
                final EditText meditmothernumber=findViewById(R.id.editmothersnumber);
                if ( contactno == null || contactno.equals("") || contactno.equals("null") ){
                    meditcontactnumber.setText("");
                } else{
                    meditcontactnumber.setText(contactno);
                }
                if ( fathersmobile == null || fathersmobile.equals("") || fathersmobile.equals("null") ){
                    meditfathersnumber.setText("");
                } else{
                    meditfathersnumber.setText(fathersmobile);
                }
                if ( mothersmobile == null || mothersmobile.equals("") || mothersmobile.equals("null") ){
                    meditmothernumber.setText("");
                } else{
                    meditmothernumber.setText(mothersmobile);
                }
                findViewById(R.id.editcontactscreen).setVisibility(View.VISIBLE);
                // The update listener is set again on every open. It sends the trimmed text of all
                // three fields, so a cleared field is sent as an empty string.
                findViewById(R.id.updatebutton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateNumber(meditcontactnumber.getText().toString().trim(),meditfathersnumber.getText().toString().trim(),meditmothernumber.getText().toString().trim());
                    }
                });
            }
        });
    }

    /**
     * POSTs to addupdatestudent.php with activitytype "updatecontactno". On success it redraws the
     * contact rows from the values it sent rather than re-reading them from the server, then hides
     * the edit screen. Unlike fetchjson, a failure leaves the activity and the edit screen open so
     * the user can retry.
     */
    private void updateNumber(final String mobileNumber, final String fathersNumber, final String mothersNumber) {
        pd.show();
        String updateurl=variableinfo.domain+ "addupdatestudent.php/?servername="+ variableinfo.getsServerName(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, updateurl+"&companyid="+ variableinfo.getCurrsession(this), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject Jobjectmain = new JSONObject(response);

                    if (Jobjectmain.getInt("success") == 1) {
                        pd.cancel();
                        // updateNumber takes its numbers in the order contact, father, mother.
                        // They are reordered here to mother, father, contact to match
                        // setContactLayouts' signature.
                        setContactLayouts(mothersNumber,fathersNumber,mobileNumber);
                        findViewById(R.id.editcontactscreen).setVisibility(View.GONE);
                        functionhelper.successtoast(StudentProfileActivity.this);
                    } else {
                        functionhelper.failedtoast(StudentProfileActivity.this);
                        pd.cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(StudentProfileActivity.this);
                    pd.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(StudentProfileActivity.this);
                pd.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String accountid = getIntent().getExtras().getString("accountid");
                params.put("studentid", accountid);
                params.put("activitytype", "updatecontactno");
                params.put("contactno", mobileNumber );
                params.put("mothermobile", mothersNumber );
                params.put("fathermobile", fathersNumber );

                return params;
            }
        };

        MySingletonQueue.getInstance(StudentProfileActivity.this).addToRequestQueue(stringRequest);


    }
}
