/*
 * Keeps a default meeting link and the app theme in the default shared preferences. The link field
 * is filled from the stored value and saved again after every edit. Each of the four theme buttons
 * stores a style resource id under "apptheme" and then calls functionhelper.restartApp. A separate
 * row opens ChangePasswordActivity.
 */
package fenravik.com.admin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class SettingsActivity extends AppCompatActivity {

    EditText mMeetLinkDefault;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_settings);

        mMeetLinkDefault = findViewById(R.id.meetlinkdefault);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The text is restored before setonclick adds the watcher, so loading the saved value does
        // not trigger a write.
        mMeetLinkDefault.setText(prefs.getString("meetlinkdefault",""));
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.toolbarname)).setText("Settings");
        findViewById(R.id.changepassworsetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this,ChangePasswordActivity.class));
            }
        });
        setonclick();
    }
    private void setonclick(){

        findViewById(R.id.theme1button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changethemeto(R.style.DefaultAppTheme);
            }
        });
        findViewById(R.id.theme2button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changethemeto(R.style.AppTheme2);
            }
        });
        findViewById(R.id.theme3button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changethemeto(R.style.AppTheme3);
            }
        });
        findViewById(R.id.theme4button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changethemeto(R.style.AppTheme4);
            }
        });

        //Saving meet link
        mMeetLinkDefault.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The link is saved trimmed after every change. Example: typing " abc " stores
                // "abc" while the field still shows the spaces; an empty field stores "".
                PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit().putString("meetlinkdefault",s.toString().trim()).apply();
            }
        });
    }
    /**
     * The stored value is the style resource id itself, such as R.style.AppTheme2, not an index.
     */
    private void changethemeto(int apptheme){

        // This uses the framework android.preference.PreferenceManager, while onCreate and the
        // meeting-link watcher use the androidx one.
        android.preference.PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this)
                .edit().putInt("apptheme",apptheme).apply();
        // restartApp is called right after apply, with no wait for the write to reach disk.
        functionhelper.restartApp(SettingsActivity.this);
    }
}
