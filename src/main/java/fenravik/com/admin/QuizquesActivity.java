/*
 * Shows one quiz's questions in a ViewPager, one page per question, with an "n/total" counter, a
 * score view and Next/Previous controls. onCreate reads the quiz id and type from the intent
 * extras, resets the static score and fetches the question list. updateui parses the list, sets
 * totalques and uses MCQAdapter when the type is "MCQ", or TrueFalseAdapter for any other type.
 * The page-change listener and both buttons compare the pager position with totalques to keep the
 * counter, the Next/Done label and Previous's visibility in step. A failed request shows a toast
 * and closes the screen.
 */
package fenravik.com.admin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.Adapters.MCQAdapter;
import fenravik.com.admin.Adapters.TrueFalseAdapter;
import fenravik.com.admin.data.Quizque;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class QuizquesActivity extends AppCompatActivity {

    //Variables
    ProgressDialog pd;
    ViewPager mquizquespager;
    TextView mquescount;
    /**
     * The score and its view are static, so one value is shared by every instance; onCreate sets
     * score to 0 and shows it.
     */
    public static TextView mscoreview;
    TextView mnextview;
    TextView mpreviousview;
    String mquiztype;
    /**
     * Stays 0 until updateui runs; the navigation and the counter text compare the pager position
     * against it.
     */
    int totalques;
    MCQAdapter mcqadapter;
    TrueFalseAdapter tfadapter;
    public static int score;
    /**
     * Built once when the instance is created; onCreate appends the integer quiz id to it to form
     * the request URL.
     */
    private final String quizquesurl=variableinfo.domain+
            "quizquestionsapi.php/?servername="+variableinfo.getsServerName(QuizquesActivity.this)+"&quizid=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_quizques);
        // Bundle.getInt returns 0 when "quizid" is absent, so a missing id requests quiz 0.
        int quizid = getIntent().getExtras().getInt("quizid");
        mquiztype = getIntent().getExtras().getString("quiztype");
        score=0;
        mquizquespager = findViewById(R.id.quizquespager);
        mquescount = findViewById(R.id.quescount);
        mscoreview = findViewById(R.id.quizscore);
        mscoreview.setText(String.valueOf(score));
        mnextview = findViewById(R.id.nextview);
        mpreviousview = findViewById(R.id.previousview);
        // Previous starts hidden because the pager opens on the first question.
        mpreviousview.setVisibility(View.GONE);

        pd = new ProgressDialog(QuizquesActivity.this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);

        fetchjson(quizquesurl+quizid);

        mnextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last question, index totalques-1, Next acts as Done and closes the
                // screen; otherwise it advances one page. Example: with 5 questions, pressing it
                // at index 4 finishes the activity.
                if(mquizquespager.getCurrentItem()!=(totalques-1)){
                    mquizquespager.setCurrentItem(mquizquespager.getCurrentItem()+1);
                }else{
                    finish();
                }
            }
        });
        mpreviousview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At index 0 Previous does nothing.
                if(mquizquespager.getCurrentItem()!=0){
                    mquizquespager.setCurrentItem(mquizquespager.getCurrentItem()-1);
                }
            }
        });
    }

    private void fetchjson(String requrl){

        // The dialog is shown before the request and cancelled on every outcome below.
        pd.show();
        //Request for API
        StringRequest stringRequest = new StringRequest(requrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("success") == 1) {
                                updateui(object.getString("list"));
                                pd.cancel();
                            }
                            else{
                                functionhelper.failedtoast(QuizquesActivity.this);
                                pd.cancel();
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            functionhelper.failedtoast(QuizquesActivity.this);
                            pd.cancel();
                            finish();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        functionhelper.failedtoast(QuizquesActivity.this);
                        pd.cancel();
                        finish();
                    }
                });
        MySingletonQueue.getInstance(QuizquesActivity.this).addToRequestQueue(stringRequest);
    }

    private void updateui(String list){

        Gson gson = new GsonBuilder().create();
        ArrayList<Quizque> quizlist = gson.fromJson(list,new TypeToken<List<Quizque>>(){}.getType());
        totalques = quizlist.size();
        // Example: 4 questions show "1/4". An empty list shows "0/0" with an error toast, and the
        // pager still gets an adapter over the empty list.
        if(totalques>0){mquescount.setText("1"+"/"+totalques);}
        else{mquescount.setText("0"+"/"+totalques);
            Toast.makeText(this, "Error: Quiz is empty", Toast.LENGTH_SHORT).show();}
        // A single question is both the first and the last, so Next reads Done from the start.
        if(totalques==1){
            mnextview.setText("Done");
        }
        if(mquiztype.equals("MCQ")){
            mcqadapter = new MCQAdapter(quizlist,QuizquesActivity.this);
            mquizquespager.setAdapter(mcqadapter);
        }else{
            tfadapter = new TrueFalseAdapter(quizlist,QuizquesActivity.this);
            mquizquespager.setAdapter(tfadapter);
        }
        // The listener is added after the adapter is set. Because onPageSelected does not fire for
        // the initial page, the first counter and label are set above by hand.
        mquizquespager.addOnPageChangeListener(mqueslistener);
    }
    ViewPager.OnPageChangeListener mqueslistener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageSelected(int position) {
            // position is zero-based, so position+1 is the question number shown. Example:
            // position 2 of 5 shows "3/5", labels the button Next and shows Previous.
            mquescount.setText((position+1)+"/"+totalques);
            if((position+1)==totalques){mnextview.setText("Done");}
            else{mnextview.setText("Next");}
            if((position+1)==1){mpreviousview.setVisibility(View.GONE);}
            else{mpreviousview.setVisibility(View.VISIBLE);}
            }
    };
}
