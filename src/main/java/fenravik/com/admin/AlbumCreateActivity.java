/*
 * Lets the user pick an image and enter a heading, then uploads both in a multipart request that
 * creates an album. Tapping the image view checks read-storage permission, asking for it first
 * when needed, and opens a content picker; onActivityResult keeps the picked URI only when the
 * file is at most 15 MB and previews it. The create button validates heading and image before
 * createalbum posts the file with the heading, poster name and creator id through Ion. On success
 * it returns RESULT_OK to the caller, opens AddPhotosActivity with the new album id and finishes.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.helpingclasses.FileUtils;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class AlbumCreateActivity extends AppCompatActivity {
    EditText malbumheading;
    ImageView maddalbumimage;
    /**
     * Null until an accepted image is picked, and reset to null when a pick is too large; the
     * create button checks it before uploading.
     */
    Uri mattachmenturi;
    /**
     * Shown while the upload runs and cancelled on every outcome of its callback.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_album_create);
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
        ((TextView)findViewById(R.id.toolbarname)).setText("Add Album");
        maddalbumimage = findViewById(R.id.addalbumimage);
        malbumheading = findViewById(R.id.addalbumheading);
        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);

        setonclick();
    }

    private void setonclick() {
        maddalbumimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkforpermissionsandchooseimage();
            }
        });
        findViewById(R.id.createalbumbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The heading is checked first, so with both missing only the heading error
                // appears.
                if (malbumheading.getText().toString().trim().equals("")) {
                    Toast.makeText(AlbumCreateActivity.this, "Error: Empty Heading", Toast.LENGTH_SHORT).show();
                } else if (mattachmenturi == null) {
                    Toast.makeText(AlbumCreateActivity.this, "Error: No Image selected", Toast.LENGTH_SHORT).show();
                } else {
                    createalbum();
                }
            }
        });
    }

    private void checkforpermissionsandchooseimage() {
        // Runtime permission checks apply only from Android 6.0 (API 23); on older versions the
        // permission is granted at install and the picker opens straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is matched in onRequestPermissionsResult; the picker also uses 1, but
            // permission and activity results arrive in separate callbacks.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Any app that can return an image URI may answer; the result arrives in
            // onActivityResult with request code 1.
            startActivityForResult(intent, 1);
        }
    }

    private void createalbum() {
        pd.show();
        // The picked URI is resolved to a filesystem path because the multipart body is given a
        // File.
        File mactualfile = new File(FileUtils.getRealPath(this, mattachmenturi));
        Ion.with(this)
                .load(functionhelper.getcreatealbumurl(this))
                .setTimeout(900000)
                .setMultipartFile("attachment", mactualfile)
                .setMultipartParameter("heading", malbumheading.getText().toString().trim())
                .setMultipartParameter("postedby", variableinfo.name)
                .setMultipartParameter("creatorid", variableinfo.accountid)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // On a failed request the result is null and cannot be parsed
                        if (e != null || result == null) {
                            functionhelper.failedtoast(AlbumCreateActivity.this);
                            pd.cancel();
                            return;
                        }
                        try {
                            JSONObject mjsonobject = new JSONObject(result);
                            // The body must be a JSON object with integer "success" and, on
                            // success, an integer "albumid"; a missing key falls into the
                            // JSONException branch.
                            if (mjsonobject.getInt("success") == 1) {
                                Toast.makeText(AlbumCreateActivity.this, "Album Added", Toast.LENGTH_SHORT).show();
                                Intent mbackintent = new Intent(AlbumCreateActivity.this, AddPhotosActivity.class);
                                mbackintent.putExtra("albumid", mjsonobject.getInt("albumid"));
                                pd.cancel();
                                // The result is set before finish so AlbumActivity's
                                // request-code-2 handler clears its list and reloads albums.
                                setResult(RESULT_OK, new Intent());
                                startActivity(mbackintent);
                                finish();
                            } else {
                                functionhelper.failedtoast(AlbumCreateActivity.this);
                                pd.cancel();
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            functionhelper.failedtoast(AlbumCreateActivity.this);
                            pd.cancel();
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {

            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // After a grant the permission check passes, so this second call opens the picker.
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
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    mattachmenturi = data.getData();
                    // details[1] is parsed as the file size in bytes and compared with 15 * 1024 *
                    // 1024 = 15728640; a 16 MB image of 16777216 bytes is rejected.
                    String details[] = functionhelper.getfileinfo(this, mattachmenturi);
                    if (Long.parseLong(details[1]) > 15 * 1024 * 1024) {
                        mattachmenturi = null;
                        Toast.makeText(this, "Select an image less than 15MB in size", Toast.LENGTH_SHORT).show();
                        functionhelper.vibrate(this);
                    } else {
                        try {
                            // The full image is decoded only for the preview; if decoding fails
                            // the error is only logged and the picked URI is still kept for
                            // upload.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mattachmenturi);
                            maddalbumimage.setImageBitmap(bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
