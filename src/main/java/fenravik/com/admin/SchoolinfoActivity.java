/*
 * Fills a read-only school info screen from stored preferences. The name (shown in two views),
 * city, phone, mobile and email come from "profile" and show "--" when unset. The logo is loaded
 * with Glide from the "logourl" value in "serverinfo".
 */
package fenravik.com.admin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import fenravik.com.admin.helpingclasses.variableinfo;

public class SchoolinfoActivity extends AppCompatActivity {

    //Variables
    ImageView mschoollogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_schoolinfo);

        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.toolbarname)).setText("School Info");

        mschoollogo = findViewById(R.id.school_logo);

        //Data from Shared Preferences
        SharedPreferences prefs = getSharedPreferences("profile", MODE_PRIVATE);
        ((TextView)findViewById(R.id.fschoolname1)).setText(prefs.getString("schoolname","--"));
        ((TextView)findViewById(R.id.fschoolname2)).setText(prefs.getString("schoolname","--"));
        ((TextView)findViewById(R.id.fcity)).setText(prefs.getString("schoolcity","--"));
        ((TextView)findViewById(R.id.fphone)).setText(prefs.getString("schoolphone","--"));
        ((TextView)findViewById(R.id.fmobile)).setText(prefs.getString("schoolmobile","--"));
        ((TextView)findViewById(R.id.femail)).setText(prefs.getString("schoolemail","--"));
        // When no logo URL has been stored, the "-1" default is passed to Glide as it is.
        String logourl = getSharedPreferences("serverinfo", MODE_PRIVATE).getString("logourl","-1");
        // asBitmap decodes the image as a single bitmap before it is set on the ImageView.
        Glide.with(this)
                .asBitmap()
                .load(logourl)
                .into(mschoollogo);
    }

}
