/*
 * Lets an admin create an event with a heading, a description, a date and one image, uploaded as a
 * multipart form. setonclick seeds the date with today and wires the date picker, the image picker
 * and the create button. The image path runs through checkforpermissionsandchooseimage,
 * onRequestPermissionsResult and onActivityResult, which stores the chosen URI in mattachmenturi.
 * createevent sends the form only after the button has checked that heading, description and image
 * are present, and a reply with success 1 returns RESULT_OK and closes the screen.
 */
package fenravik.com.admin;

import android.Manifest;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.helpingclasses.FileUtils;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class EventsCreateActivity extends AppCompatActivity{
    ProgressDialog pd;
    ImageView maddeventimage;
    EditText meventheading,meventdescription;
    TextView meventdateview;
    /**
     * Set only by onActivityResult, and reset to null when the picked image is too large or the
     * upload succeeds; the create button stops while it is null.
     */
    Uri mattachmenturi;
    /**
     * The date sent to the server, as year-month-day with a one-based month and no zero padding,
     * kept separate from the on-screen label.
     */
    String meventdate;
    /**
     * Used only for the on-screen label: full month name, day, then four-digit year.
     */
    SimpleDateFormat mchooserformat = new SimpleDateFormat("MMMM d, yyyy");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout uses it.
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_events_create);
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.toolbarname)).setText("Add Event");
        // Shown only during the upload and cancelled on every outcome of it.
        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);
        maddeventimage = findViewById(R.id.addeventimage);
        meventheading = findViewById(R.id.addeventheading);
        meventdescription = findViewById(R.id.addeventdescription);
        meventdateview = findViewById(R.id.eventdateview);
        setonclick();
    }
    private void setonclick(){
        // cal is fixed here and never changed, so the picker always opens on this day, not on the
        // last date chosen.
        final Calendar cal = Calendar.getInstance();
        meventdateview.setText(mchooserformat.format(cal.getTime()));
        // MONTH is zero-based, so the +1 gives the calendar month: month index 2 with day 5 yields
        // the year followed by -3-5.
        meventdate = cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH);
        findViewById(R.id.eventdatechooser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog mdatepicker = new DatePickerDialog(EventsCreateActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        Calendar choosercalendar = Calendar.getInstance();
                        // month is zero-based from the picker, the same base that
                        // Calendar.set expects.
                        choosercalendar.set(year,month,dayOfMonth);
                        meventdateview.setText(mchooserformat.format(choosercalendar.getTime()));
                        // Same conversion as the starting value: picker month 11 with day 9 yields
                        // the year followed by -12-9.
                        meventdate = year+"-"+(month+1)+"-"+dayOfMonth;
                    }
                },cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
                mdatepicker.show();
            }
        });
        maddeventimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkforpermissionsandchooseimage();

            }
        });
        findViewById(R.id.createeventbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and only the first missing item is reported.
                if(meventheading.getText().toString().trim().equals("")){
                    Toast.makeText(EventsCreateActivity.this,"Error: Empty Heading",Toast.LENGTH_SHORT).show();
                }
                else if(meventdescription.getText().toString().trim().equals("")){
                    Toast.makeText(EventsCreateActivity.this,"Error: Empty Description",Toast.LENGTH_SHORT).show();
                }
                else if(mattachmenturi==null){
                    Toast.makeText(EventsCreateActivity.this,"Error: No Image selected",Toast.LENGTH_SHORT).show();
                }
                else{
                    createevent();
                }
            }
        });
    }
    /**
     * From Android 6.0 (M) on, read access to storage is requested at run time. If it is not yet
     * granted the request is made, and the chooser opens later from onRequestPermissionsResult.
     * Older versions go straight to an ACTION_GET_CONTENT chooser for any image type. Request code
     * 1 serves both the permission request and the chooser result.
     */
    private void checkforpermissionsandchooseimage(){
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},1);
            }
            else{
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent,1);
            }
        }
        else{
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent,1);
        }
    }
    /**
     * Resolves the picked URI to a file path through FileUtils and uploads that file as the
     * attachment part, together with the text fields, the date string and the account id as
     * creatorid.
     */
    private void createevent(){
        pd.show();
        File mattachmentfile = new File(FileUtils.getRealPath(this,mattachmenturi));
        // The timeout is 15 * 60 * 1000 = 900,000 ms, that is fifteen minutes.
        Ion.with(this)
                .load(functionhelper.getcreateeventurl(this))
                .setTimeout(15 * 60 * 1000)
                .setMultipartFile("attachment",mattachmentfile)
                .setMultipartParameter("heading",meventheading.getText().toString().trim())
                .setMultipartParameter("description",meventdescription.getText().toString().trim())
                .setMultipartParameter("eventdate",meventdate)
                .setMultipartParameter("creatorid",variableinfo.accountid)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Ion passes a non-null exception when the request failed; the dialog is
                        // cancelled and the form stays open for another try.
                        if(e!=null){
                            functionhelper.failedtoast(EventsCreateActivity.this);
                            pd.cancel();
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only a success value of 1 counts. Any other value, a missing key or
                            // a reply that is not JSON leads to a failure toast with the form
                            // kept.
                            if(jsonObject.getInt("success")==1){
                                functionhelper.successtoast(EventsCreateActivity.this);
                                pd.cancel();
                                // The URI is cleared on success, and RESULT_OK is returned
                                // with an empty intent.
                                mattachmenturi=null;
                                setResult(RESULT_OK,new Intent());
                                finish();
                            }
                            else{
                                functionhelper.failedtoast(EventsCreateActivity.this);
                                pd.cancel();
                            }
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                            functionhelper.failedtoast(EventsCreateActivity.this);
                            pd.cancel();
                        }

                    }
                });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. A grant runs checkforpermissionsandchooseimage again,
        // which now reaches the chooser. A denial, or an empty result array as Android gives when
        // the request is interrupted, shows a long toast and vibrates.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED) {
                checkforpermissionsandchooseimage();
            } else {
                Toast.makeText(this, "Storage Permission Denied: Required for choosing image", Toast.LENGTH_LONG).show();
                functionhelper.vibrate(this);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser or a missing intent leaves any earlier selection in place.
        if(requestCode==1 && resultCode == RESULT_OK && data!=null){
            mattachmenturi = data.getData();
            // details[1] is compared as a size in bytes against 15 * 1024 * 1024 = 15,728,640. A
            // 16,000,000-byte image is therefore dropped, mattachmenturi is reset to null and the
            // user is asked for a smaller one.
            String details[] = functionhelper.getfileinfo(this,mattachmenturi);
            long mfilesize = Long.parseLong(details[1]);
            if(mfilesize>15*1024*1024){
                mattachmenturi=null;
                Toast.makeText(this,"Select an image less than 15MB in size",Toast.LENGTH_SHORT).show();
                functionhelper.vibrate(this);
                return;
            }
            try{
                // The image is decoded only to show it as the preview; if it cannot be read, the
                // screen closes after a failure toast.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),mattachmenturi);
                maddeventimage.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
                functionhelper.failedtoast(this);
                finish();
            }
        }
    }
}
