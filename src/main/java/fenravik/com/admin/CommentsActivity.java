/*
 * Hosts the comment screen. It sets up a back-arrow toolbar and reads the activity name and id
 * from the starting intent. On first creation it adds a CommentsFragment under a fixed tag; on
 * recreation it looks that same fragment up by the tag. The back key first closes the fragment's
 * enlarged photo view before leaving.
 */
package fenravik.com.admin;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class CommentsActivity extends AppCompatActivity {

    CommentsFragment mfrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        //set toolbar
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.toolbarname)).setText("Comments");


        String activityname=getIntent().getStringExtra("activityname");
        String activityid=getIntent().getStringExtra("activityid");

        // Adding again here would stack a second fragment over the restored one, and the tag used
        // in the lookup must match the one passed to add below.
        if(savedInstanceState!=null){
            // After a rotation or a process restore the fragment manager has recreated the fragment.
            mfrag=(CommentsFragment)getSupportFragmentManager().findFragmentByTag("Test Fragment");
            return;
        }
        mfrag=new CommentsFragment(activityname,activityid);

        FragmentManager manager=getSupportFragmentManager();
        FragmentTransaction transaction =manager.beginTransaction();

        transaction.add(R.id.fragmentview,mfrag,"Test Fragment");
        transaction.commit();

    }

    @Override
    public void onBackPressed() {
        // A first back press only hides the enlarged photo; a second one finishes the activity.
        if(mfrag.mphotobig.getVisibility()==View.VISIBLE){
            mfrag.mphotobig.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }
}
