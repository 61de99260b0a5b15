/*
 * Shows one teacher's profile from the starting intent's extras and, when that teacher is the
 * signed-in account, lets the user replace the profile photo. The photo change runs as a chain:
 * the add button checks storage permission, the picker reports back through onActivityResult with
 * request code 1, and a size check and a preview screen follow. Continue then hands the Uri to
 * uploadimage, which posts it with Ion and, on success, calls setImage. The progress dialog pd is
 * shared along that chain: uploadimage shows it and each outcome of the upload callback cancels
 * it. Tapping the small photo opens an enlarged PhotoView that a tap or Back closes.
 */
package fenravik.com.admin;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.helpingclasses.FileUtils;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class TeacherProfileActivity extends AppCompatActivity {
CircleImageView mteacherimage;
ProgressDialog pd;
PhotoView mphotobig;
/**
 * Number from the "mobile" extra, used by the call and message buttons; both buttons are hidden
 * when it is null or empty.
 */
String mobilenumber;
ImageView mphonecall,mwhatsappmessage,maddpicbtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated views take it.
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_teacher_profile);
        //Toolbar
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.toolbarname)).setText("Profile");

        mphotobig=findViewById(R.id.photobig);
        mphonecall=findViewById(R.id.phonecall);
        mwhatsappmessage=findViewById(R.id.whatsappmessage);
        maddpicbtn=findViewById(R.id.addpicbtn);

        //ProgressDialogue
        pd=new ProgressDialog(this);
        pd.setMessage("Uploading...");
        pd.setCanceledOnTouchOutside(false);
        TextView teachername1=findViewById(R.id.ftteachername1);
        TextView teachername2 =findViewById(R.id.ftteachername2);
        TextView teacherid = findViewById(R.id.ftteacherid);
        TextView mobile = findViewById(R.id.ftmobile);
        TextView birthday = findViewById(R.id.ftbirthday);
        TextView anniversary= findViewById(R.id.ftanniversary);
        TextView address = findViewById(R.id.ftaddress);
         mteacherimage=findViewById(R.id.profile_image);


        // All profile text comes from the starting intent's extras, and the same "name" extra
        // fills both name views.
        mobilenumber=getIntent().getExtras().getString("mobile");
            teachername1.setText(getIntent().getExtras().getString("name"));
            teachername2.setText(getIntent().getExtras().getString("name"));
             teacherid.setText(getIntent().getExtras().getString("id"));
            mobile.setText(mobilenumber);
             birthday.setText(getIntent().getExtras().getString("birthday"));
             anniversary.setText(getIntent().getExtras().getString("anniversary"));
             address.setText(getIntent().getExtras().getString("address"));

             // The add-photo button is made visible only when the profile's "id" extra equals the
             // signed-in account id, so only the owner of the profile gets the upload path.
             if(getIntent().getExtras().getString("id").equals(variableinfo.accountid)){
                 maddpicbtn.setVisibility(View.VISIBLE);
             }

        if(mobilenumber==null || mobilenumber.equals("")){
            mwhatsappmessage.setVisibility(View.GONE);
            mphonecall.setVisibility(View.GONE);
        }

        // Glide loads the "photo" extra into the round avatar off the main thread and sets the
        // bitmap when it is ready.
        Glide.with(this)
                .asBitmap()
                .load(getIntent().getExtras().getString("photo"))
                .into(mteacherimage);
        setclick();


    }

    private void setclick() {
        findViewById(R.id.profileimagebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the full-size viewer over the page and loads the same photo URL into it so
                // it can be zoomed.
                mphotobig.setVisibility(View.VISIBLE);
                Glide.with(TeacherProfileActivity.this)
                        .asBitmap()
                        .load(getIntent().getExtras().getString("photo"))
                        .into(mphotobig);

            }
        });
        mphotobig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the enlarged photo hides it again, as Back does in onBackPressed.
                mphotobig.setVisibility(View.GONE);
            }
        });
        mphonecall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Open the dialler app and populate with the teacher's number
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobilenumber));
                // resolveActivity returns null when no app can dial, and then the tap does nothing
                // instead of throwing.
                if(intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
        mwhatsappmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functionhelper.whatsappmessage(TeacherProfileActivity.this,mobilenumber);
            }
        });
        maddpicbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkforpermissionsandchooseimage();
            }
        });
    }

    /**
     * Either asks for storage read permission or opens the picker. Both use request code 1, which
     * onRequestPermissionsResult and onActivityResult match on. Below API 23, permissions are
     * granted at install, so the picker opens at once.
     */
    private void checkforpermissionsandchooseimage() {

        //Now ask for permissions, then pick
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 1);
        }


    }

    /**
     * Sends the chosen image as a multipart form together with the account id and expects a JSON
     * reply with success and imageurl. A null Uri returns before the dialog is shown.
     */
    private void uploadimage(Uri attachmenturi) {
        if(attachmenturi==null){
            return;
        }
        pd.show();
        // FileUtils turns the content Uri into a filesystem path because the multipart part is
        // given as a File.
        final File file = new File(FileUtils.getRealPath(this,attachmenturi));
        // The timeout of 15*60*1000 ms is 900000 ms, fifteen minutes, for the whole upload
        // request.
        Ion.with(this)
                .load(functionhelper.getUploadpicurl(this))
                .uploadProgressHandler(new ProgressCallback() {
                    @Override
                    public void onProgress(long uploaded, long total) {

                    }
                })
                .setTimeout(15*60*1000)
                .setMultipartFile("attachment", file)
                .setMultipartParameter("accountid", variableinfo.accountid)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Network and transport failures arrive as e with no usable result, and
                        // the dialog is cancelled here because no later step will do it.
                        if (e!=null) {
                            functionhelper.failedtoast(TeacherProfileActivity.this);
                            pd.cancel();
                            return;
                        }
                        try {
                            JSONObject jsonObject=new JSONObject(result);
                            // Only success equal to 1 counts. Any other value, a missing key or a
                            // reply that is not JSON ends in the failure toast.
                            if(jsonObject.getInt("success")==1){
                               // setImage cancels the dialog on this path.
                               setImage(jsonObject.getString("imageurl"));

                            }
                            else{
                                functionhelper.failedtoast(TeacherProfileActivity.this);
                                pd.cancel();
                            }
                        } catch (JSONException mE) {
                            mE.printStackTrace();
                            functionhelper.failedtoast(TeacherProfileActivity.this);
                            pd.cancel();
                        }
                    }
                });

    }

    /**
     * Applies a successful upload: it shows the new image, stores its URL under "photo" in the
     * "profile" preferences, and sets RESULT_OK so the screen that opened this one can see that
     * the photo changed.
     */
    private void setImage(final String imageurl) {
        Glide.with(this)
                .asBitmap()
                .load(imageurl)
                .into(mteacherimage);
        getSharedPreferences("profile",MODE_PRIVATE).edit().putString("photo",imageurl).apply();
        setResult(RESULT_OK);
        pd.cancel();
        functionhelper.successtoast(TeacherProfileActivity.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the storage permission asked for in checkforpermissionsandchooseimage.
        if (requestCode == 1) {

            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Calling the checker again now takes the picker branch, since the permission is
                // granted.
                checkforpermissionsandchooseimage();

            } else {
                Toast.makeText(this, "Storage Permission Denied: Required for choosing image", Toast.LENGTH_LONG).show();
                functionhelper.vibrate(this);

            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's result with data is handled; a cancelled pick does not return
        // RESULT_OK and is ignored.
        if (requestCode==1 && resultCode==RESULT_OK && data!=null) {
            final Uri attachmenturi=data.getData();
            // Element 1 of getfileinfo is parsed as the size in bytes. 15728640 is 15 × 1024 ×
            // 1024, so a 16,000,000-byte image is refused while a 15,000,000-byte one passes.
            long filesize=Long.parseLong(functionhelper.getfileinfo(this,attachmenturi)[1]);
            // 15 MB limit
            if(filesize>15728640L){
                Toast.makeText(TeacherProfileActivity.this,"Select an image less than 15MB in size",Toast.LENGTH_SHORT).show();
                functionhelper.vibrate(TeacherProfileActivity.this);
                return;
            }
            try {
                // The bitmap is decoded only for the preview; the upload later reads the file
                // through its path, not this bitmap.
                Bitmap mselectedattachmentbitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), attachmenturi);
                final RelativeLayout mselectedscreen=findViewById(R.id.selectedscreen);
                mselectedscreen.setVisibility(View.VISIBLE);
                ((ImageView)findViewById(R.id.selectedphoto)).setImageBitmap(mselectedattachmentbitmap);
                mselectedscreen.findViewById(R.id.selectedcancelbtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mselectedscreen.setVisibility(View.GONE);
                    }
                });
                // Continue starts the upload with the picked Uri and then hides the preview;
                // cancel only hides it, so nothing is sent.
                mselectedscreen.findViewById(R.id.selectedcontinuebtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadimage(attachmenturi);
                        mselectedscreen.setVisibility(View.GONE);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // If the image cannot be decoded, the whole screen closes after the failure toast.
                functionhelper.failedtoast(TeacherProfileActivity.this);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the enlarged photo, and only a second press leaves the screen.
        if(mphotobig.getVisibility()==View.VISIBLE){
            mphotobig.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }
}
