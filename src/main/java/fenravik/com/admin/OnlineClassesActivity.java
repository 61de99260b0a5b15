/*
 * Hosts three tabbed fragments (banners, classes, live classes) in a ViewPager, with one create
 * button whose target depends on the tab shown. The button starts a create screen with request
 * code 1, 2 or 3 according to the tab index. onActivityResult passes an OK result with that code
 * to the fragment of the same tab, which then refreshes itself. Fragments the fragment manager
 * restored replace the newly built ones, so those results reach the fragments actually on screen.
 */
package fenravik.com.admin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import fenravik.com.admin.Adapters.OnlineClassesViewPagerAdapter;
import fenravik.com.admin.helpingclasses.variableinfo;

public class OnlineClassesActivity extends AppCompatActivity {
    TabLayout mtablayout;
    ViewPager mviewpager;
    FloatingActionButton mcreatebtn;
    HomeBannersFragment mhomefragment;
    OnlineClassesFragment mclassesfragment;
    LiveClassesFragment mliveClassFragment;
    String viewingtype;
  /**
   * Public and static, so other classes can reach the overlay and dialog without a reference to
   * the activity; both are set again on each onCreate.
   */
  public static  RelativeLayout mdeletescreen;
    public static ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_online_classes);

        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.toolbarname)).setText("Online Classes");

        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);

        mtablayout=findViewById(R.id.tablayout);
        mviewpager=findViewById(R.id.viewpager);
        mdeletescreen=findViewById(R.id.deletescreen);
        mcreatebtn=findViewById(R.id.createbtn);
        // The intent must carry accountid and viewingtype, and both go into the fragment
        // constructors.
        String accountid=getIntent().getExtras().getString("accountid");
        viewingtype=getIntent().getExtras().getString("viewingtype");
        mhomefragment=new HomeBannersFragment(accountid);
        mclassesfragment= new OnlineClassesFragment(accountid,viewingtype);
        mliveClassFragment=new LiveClassesFragment(accountid,viewingtype);
        // After a recreation the pager shows the fragments the fragment manager restored, so the
        // results below go to those.
        for(Fragment f:getSupportFragmentManager().getFragments())
        {
            if(f instanceof HomeBannersFragment) mhomefragment=(HomeBannersFragment)f;
            else if(f instanceof OnlineClassesFragment) mclassesfragment=(OnlineClassesFragment)f;
            else if(f instanceof LiveClassesFragment) mliveClassFragment=(LiveClassesFragment)f;
        }
        mtablayout.setupWithViewPager(mviewpager);
        OnlineClassesViewPagerAdapter adapter=new OnlineClassesViewPagerAdapter(getSupportFragmentManager());
        // Insertion order fixes the tab positions 0, 1 and 2 that setonclick and onActivityResult
        // rely on.
        adapter.addfragment( mhomefragment,"Home");
        adapter.addfragment(mclassesfragment,"Classes");
        adapter.addfragment(mliveClassFragment,"Live Classes");
        mviewpager.setAdapter(adapter);
        // With three pages, a limit of 3 keeps every fragment alive, so each keeps its loaded list
        // and can take a forwarded result while another tab is shown.
        mviewpager.setOffscreenPageLimit(3);

        setonclick();
        checkandhidecreatebutton();
    }


    private void checkandhidecreatebutton() {
        // Only an admin viewing the teacher screen loses the button; every other combination keeps
        // it on all three tabs.
        if(viewingtype.equals("teacher") && variableinfo.accounttype.equals("admin"))
        {
            mcreatebtn.setVisibility(View.GONE);
        }
    }

    private void setonclick() {
        mcreatebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is Home and 1 is Classes; any other position, here 2, is Live
                // Classes.
                if(mviewpager.getCurrentItem()==0)
                {
                    Intent intent=new Intent(OnlineClassesActivity.this,CreateBannerActivity.class);
                    startActivityForResult(intent,1);
                }
                else if(mviewpager.getCurrentItem()==1)
                {
                    Intent intent=new Intent(OnlineClassesActivity.this,CreateOnlineClassActivity.class);
                    startActivityForResult(intent,2);
                }
                else
                {
                    Intent intent=new Intent(OnlineClassesActivity.this,CreateLiveClassActivity.class);
                    startActivityForResult(intent,3);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The create screens were started by the activity, so the fragments receive these results
        // only through the calls below, and a cancelled result reaches no fragment.
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode== Activity.RESULT_OK && requestCode==1)
        {
            mhomefragment.onActivityResult(requestCode, resultCode, data);
        }
        else if(resultCode== Activity.RESULT_OK && requestCode==2)
        {
            mclassesfragment.onActivityResult(requestCode, resultCode, data);
        }
        else if(resultCode== Activity.RESULT_OK && requestCode==3)
        {
            mliveClassFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
