/*
 * Builds a banner from a heading, a description, one image, an expiry date and a visibility
 * switch, then sends it for a chosen set of classes. The create button checks the form and fetches
 * the permitted classes, which fill a chooser overlay. The overlay's submit button turns the
 * checked classes into a JSON array and uploads everything as one multipart post through Ion. The
 * progress dialog pd is shown by each network step and cancelled on every outcome; a failed class
 * fetch or image decode closes the screen, and a successful upload returns RESULT_OK and finishes.
 */
package fenravik.com.admin;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.Adapters.PermittedClassAdapter;
import fenravik.com.admin.data.PermittedClass;
import fenravik.com.admin.helpingclasses.FileUtils;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class CreateBannerActivity extends AppCompatActivity {

    ImageView maddeventimage;
    EditText meventheading,meventdescription;
    Uri mattachmenturi;
    ProgressDialog pd;
    RelativeLayout mclasschooserscreen;
    PermittedClassAdapter madapter;
    TextView mexpirydateview,mvisibilitytext;
    Switch mvisibilityswitch;

    /**
     * Display format for the chosen date: full month name, day without padding, four-digit year.
     */
    SimpleDateFormat mchooserformat =new SimpleDateFormat("MMMM d, yyyy");
    /**
     * Date sent to the server as year-month-day without zero padding. The month is Calendar's
     * 0-based value plus one, so index 2 is sent as 3.
     */
    String mexpirydate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView so the inflated views pick it up.
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_create_banner);

        //set toolbar
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.toolbarname)).setText("Add Banner");

        pd=new ProgressDialog(this);
        pd.setMessage("Loading...");
        // One dialog covers both the class fetch and the upload, and touches outside it do not
        // dismiss it.
        pd.setCanceledOnTouchOutside(false);

        //variables
        maddeventimage=findViewById(R.id.addeventimage);
        meventheading=findViewById(R.id.addeventheading);
        meventdescription=findViewById(R.id.addeventdescription);
        mexpirydateview=findViewById(R.id.expirydateview);
        mclasschooserscreen=findViewById(R.id.classchooserscreen);
        mvisibilityswitch=findViewById(R.id.visibilityswitch);
        mvisibilitytext=findViewById(R.id.visibilitytext);


        setclick();
    }

    private void setclick() {
        // Captured once, so the expiry defaults to the day this screen was created. The date
        // picker always opens on that day rather than on the last chosen date.
        final Calendar cal= Calendar.getInstance();
        mexpirydateview.setText(mchooserformat.format(cal.getTime()));
        mexpirydate=""+cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+ cal.get(Calendar.DAY_OF_MONTH);

        findViewById(R.id.expirydatechooser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog.OnDateSetListener datepickerlistener=new DatePickerDialog.OnDateSetListener() {


                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        Calendar choosercalendar=Calendar.getInstance();
                        // Only the date fields are set, with the picker's 0-based month, and this
                        // calendar serves just the display text.
                        choosercalendar.set(year,month,day);
                        mexpirydateview.setText(mchooserformat.format(choosercalendar.getTime()));
                        mexpirydate=""+year+"-"+(month+1)+"-"+day;

                    }
                };
                new DatePickerDialog(CreateBannerActivity.this,datepickerlistener,cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        maddeventimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkforpermissionsandchooseimage();
            }
        });

        findViewById(R.id.createbannerbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in the order heading, description, image, and the first failure stops
                // with a toast; blank or whitespace-only text counts as empty. Only a complete
                // form triggers the class fetch.
                if(meventheading.getText().toString().trim().equals("")){
                    Toast.makeText(CreateBannerActivity.this, "Error: Empty Heading", Toast.LENGTH_SHORT).show();
                }else if(meventdescription.getText().toString().trim().equals("")){
                    Toast.makeText(CreateBannerActivity.this, "Error: Empty Description", Toast.LENGTH_SHORT).show();
                }else if(mattachmenturi==null){
                    Toast.makeText(CreateBannerActivity.this, "Error: No Image selected", Toast.LENGTH_SHORT).show();
                }else {
                        fetchpermittedclasses(functionhelper.getpermittedclasses(CreateBannerActivity.this,variableinfo.accountid));
                }
            }
        });

        // This button sits on the chooser overlay and works on the selections held by the adapter
        // that displaypermittedlist builds.
        findViewById(R.id.submitbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //submitbutton
                createbanner();
            }
        });

        findViewById(R.id.closeclasschooserscreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mclasschooserscreen.setVisibility(View.GONE);
            }
        });

        // The switch only changes the label here; its state is read again when the banner is sent.
        mvisibilityswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    mvisibilitytext.setText("Visibility: VISIBLE");
                }else {
                    mvisibilitytext.setText("Visibility: INVISIBLE");
                }
            }
        });



    }

    /**
     * Volley's two-listener StringRequest constructor issues a GET. A JSON error or a network
     * error cancels the dialog and closes the whole activity, so the typed form is lost; on
     * success, displaypermittedlist cancels the dialog.
     */
    private void fetchpermittedclasses(String url){
        pd.show();
        StringRequest request=new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    displaypermittedlist(jsonObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(CreateBannerActivity.this);
                    pd.cancel();
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(CreateBannerActivity.this);
                pd.cancel();
                finish();
            }
        });
        MySingletonQueue.getInstance(this).addToRequestQueue(request);
    }

    private void displaypermittedlist(JSONObject json){
        // A new adapter is made on every fetch, so tapping create again rebuilds the list and any
        // earlier checks are gone.
        ArrayList<PermittedClass> list=functionhelper.parsePermittedClasses(json);
        RecyclerView rview=findViewById(R.id.rview);
        madapter=new PermittedClassAdapter(list,this);
        rview.setLayoutManager(new LinearLayoutManager(this));
        rview.setAdapter(madapter);

        mclasschooserscreen.setVisibility(View.VISIBLE);
        pd.cancel();
    }

    /**
     * Request code 1 serves both the permission request and the picker; they arrive in different
     * callbacks, so they don't clash. After a grant, onRequestPermissionsResult calls this method
     * again, which then opens the picker.
     */
    private void checkforpermissionsandchooseimage(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)
                !=PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},1);
        }else {
            //when permission is given
            Intent intent=new Intent();
            intent.setType("image/*");
            // Unlike the comment picker, this one allows a single image only.
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent,1);
        }
    }

    private void createbanner(){
        pd.show();
        ArrayList<PermittedClass> selectedlist=madapter.getmList();
        JSONArray array=functionhelper.createSelectedClassesJSON(selectedlist);

        // The array built from the adapter's list decides whether to go on: with no entries a
        // toast shows, the dialog closes and nothing is sent.
        if(array.length()==0){
            Toast.makeText(this, "Error: No class selected", Toast.LENGTH_SHORT).show();
            pd.cancel();
            return;
        }

        String classesjson=array.toString();

        // The picked content URI is turned into a file path, since the multipart file part takes a
        // File.
        File file=new File(FileUtils.getRealPath(this,mattachmenturi));

        // The timeout matches comment posts, 15*60*1000 = 900,000 ms, and the empty progress
        // callback leaves the dialog as the only sign of work. Heading and description are trimmed
        // and each single quote doubled, so it's becomes it''s. Visible is "1" when the switch is
        // on and "0" otherwise, and the chosen classes go as one JSON array string.
        Ion.with(this).load(functionhelper.getbannerurl(this,variableinfo.accountid,"insertbanner",-1))
                .uploadProgressHandler(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                    }
                })
                .setTimeout(15*60*1000)
                .setMultipartFile("attachment",file)
                .setMultipartParameter("heading",meventheading.getText().toString().trim().replace("'","''"))
                .setMultipartParameter("description",meventdescription.getText().toString().trim().replace("'","''"))
                .setMultipartParameter("expirydate",mexpirydate)
                .setMultipartParameter("visible",mvisibilityswitch.isChecked()?"1":"0")
                .setMultipartParameter("classesfor",classesjson)
                .setMultipartParameter("accountid",variableinfo.accountid)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if(e!=null){
                    functionhelper.failedtoast(CreateBannerActivity.this);
                    pd.cancel();
                    return;
                }

                try {
                    JSONObject json=new JSONObject(result);
                    // On success the caller gets RESULT_OK and the screen closes. Any other reply
                    // or unreadable JSON keeps the overlay open, so submit can be tapped again.
                    if(json.getInt("success")==1){
                        functionhelper.successtoast(CreateBannerActivity.this);
                        pd.cancel();
                        mattachmenturi=null;
                        setResult(Activity.RESULT_OK);
                        mclasschooserscreen.setVisibility(View.GONE);
                        finish();
                    }else {
                        functionhelper.failedtoast(CreateBannerActivity.this);
                        pd.cancel();

                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    functionhelper.failedtoast(CreateBannerActivity.this);
                    pd.cancel();
                }

            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==1){
            // An empty grant array, as when the request is interrupted, counts as a denial.
            if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                checkforpermissionsandchooseimage();
            }else {
                Toast.makeText(this, "Storage Permission Denied: Required for choosing image", Toast.LENGTH_LONG).show();
                functionhelper.vibrate(this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==1 && resultCode== Activity.RESULT_OK && data!=null) {
            // Kept so that an oversized pick can restore the earlier image, leaving the preview
            // and the file to upload consistent.
            Uri mpreviousuri=mattachmenturi;
            mattachmenturi=data.getData();
            String[] fileinfo=functionhelper.getfileinfo(this,mattachmenturi);
            // Index 1 of the file info is read as the size in bytes for the limit check below.
            long size=Long.parseLong(fileinfo[1]);

            // Same limit as for comments: 15*1024*1024 = 15,728,640 bytes. A larger image is
            // dropped and the current preview and image stay unchanged.
            if(size > 15*1024*1024){
                mattachmenturi=mpreviousuri;
                Toast.makeText(this, "Select an image less than 15MB in size", Toast.LENGTH_SHORT).show();
                functionhelper.vibrate(this);
                return;
            }


            try {
                // If decoding fails, the activity closes and the form is discarded.
                Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), mattachmenturi);
                maddeventimage.setImageBitmap(bm);
            } catch (IOException e) {
                e.printStackTrace();
                functionhelper.failedtoast(CreateBannerActivity.this);
                finish();
            }
        }
    }
}
