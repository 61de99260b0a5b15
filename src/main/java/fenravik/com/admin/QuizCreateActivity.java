/*
 * Lets a teacher or admin build a quiz on the server in steps: choose multiple choice or
 * true/false, pick a class and subject, create the quiz to receive its ID, then add questions one
 * at a time and finally make the quiz visible. Alternatively, an existing quiz can be reopened by
 * ID, but only if its stored teacher ID matches the current account. The click handlers set up in
 * setonclick drive every step, and each step sends a Volley StringRequest through the shared
 * singleton queue while the one progress dialog is shown. Three fields carry state between the
 * steps: quiztype, quizid and quescount. Creating or finding a quiz must set quiztype and quizid
 * before questions are added or visibility is requested.
 */
package fenravik.com.admin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class QuizCreateActivity extends AppCompatActivity {
    /**
     * The four endpoint URLs are built in onCreate, and each carries the servername query
     * parameter. findquizurl ends with "&quizid=", so the ID typed by the user is appended to it
     * when the request is made.
     */
    private String createquizurl,addquizquestionsurl,makevisibleurl,findquizurl;

    Spinner mclassspinner,manswerspinner;
    ArrayList<String> mclasseslist;
    EditText mquizsubject,mcreateoption1,mcreateoption2,mcreateoption3,mcreateoption4,mquestion;
    TextView mquizquescount,mcreatequizid;
    /**
     * Stays -1 until a type button is tapped or an existing quiz is found. In createquiz only 1
     * and 2 map to a "type" parameter, so with -1 that key is left out.
     */
    int quiztype=-1;//1-mcq,2-TF
    /**
     * Holds the class array from the most recent class fetch, in the form it is handed to the
     * class spinner.
     */
    JSONArray permittedresponse;
    /**
     * One dialog is reused by every request; it is shown before the request is queued and
     * cancelled from the response handlers.
     */
    ProgressDialog pd;
    LinearLayout mquiztypechooser,mquizclasschooser,mcreatequizoptions;
    RelativeLayout mmcqtfscreen;
    /**
     * Rebuilt each time a quiz type is set. Position 0 is always "NA", so the selected position
     * equals the answer number: "Option 3" is position 3 and "False" is position 2.
     */
    ArrayAdapter<String> answerspinneradapter;
    /**
     * Number of the question now being entered. It starts at 1, goes up after each successful add,
     * and becomes the server's count plus one when an existing quiz is opened.
     */
    int quescount=1;
    /**
     * Empty until createquiz or findquiz succeeds. It is then sent with every question and with
     * the visibility request.
     */
    String quizid="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that it applies to the views the layout
        // inflates.
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_quiz_create);


        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((TextView)findViewById(R.id.toolbarname)).setText("Add Quiz");







        // The server name is read per activity from variableinfo and sent as a query parameter to
        // every endpoint.
        createquizurl=variableinfo.domain+"createquizid.php/?servername="+variableinfo.getsServerName(QuizCreateActivity.this);
        addquizquestionsurl=variableinfo.domain+"addquizquestions.php/?servername="+variableinfo.getsServerName(QuizCreateActivity.this);
        makevisibleurl=variableinfo.domain+"quizvisibiltyapi.php/?servername="+variableinfo.getsServerName(QuizCreateActivity.this);
        findquizurl=variableinfo.domain+"quizcheckapi.php/?servername="+variableinfo.getsServerName(QuizCreateActivity.this)+"&quizid=";

        mmcqtfscreen=findViewById(R.id.mcqtfscreen);
        // Registering the listeners before the view fields below are assigned works because the
        // handlers read those fields only when clicked, which happens after onCreate returns.
        setonclick();
        mquizquescount=findViewById(R.id.createquizquescount);
        mcreatequizid=findViewById(R.id.createquizid);
        mquiztypechooser=findViewById(R.id.quiztypechooser);
        mquizclasschooser=findViewById(R.id.quizclasschooser);
        mclassspinner=findViewById(R.id.quizclassspinner);
        mclasseslist=new ArrayList<>();
        manswerspinner=findViewById(R.id.answerspinner);
        mquizsubject=findViewById(R.id.quizsubject);
        mquestion=findViewById(R.id.createquizquestion);
        mcreatequizoptions=findViewById(R.id.createquizoptions);
        pd=new ProgressDialog(QuizCreateActivity.this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);
        // Matches the starting value of quescount.
        mquizquescount.setText("Question No."+1);
        mcreatequizid.setText("");

    }

    private void setonclick() {
        // Multiple choice path: records the type, starts loading the class list, shows the four
        // option fields and fills the answer spinner with "NA" plus one entry per option.
        findViewById(R.id.createmcqbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quiztype=1;
                // The class fetch runs asynchronously, so the option setup below runs before the
                // class list arrives.
                chooseclasss();
                mcreatequizoptions.setVisibility(View.VISIBLE);
                // The option fields are looked up only on this path and when an existing MCQ quiz
                // is found. The add-question handler reads them only when quiztype is 1.
                mcreateoption1=findViewById(R.id.createquizoption1);
                mcreateoption2=findViewById(R.id.createquizoption2);
                mcreateoption3=findViewById(R.id.createquizoption3);
                mcreateoption4=findViewById(R.id.createquizoption4);
                ArrayList<String> spinnerlist=new ArrayList<>();
                spinnerlist.add("NA");
                spinnerlist.add("Option 1");
                spinnerlist.add("Option 2");
                spinnerlist.add("Option 3");
                spinnerlist.add("Option 4");
                answerspinneradapter=new ArrayAdapter<String>(QuizCreateActivity.this, android.R.layout.simple_spinner_dropdown_item,spinnerlist);
                manswerspinner.setAdapter(answerspinneradapter);


            }
        });
        // True/false path: the options container is not shown and the option fields are not looked
        // up; the answer spinner offers only True or False after "NA".
        findViewById(R.id.createtfbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quiztype=2;
                chooseclasss();


                ArrayList<String> spinnerlist=new ArrayList<>();
                spinnerlist.add("NA");
                spinnerlist.add("True");
                spinnerlist.add("False");
                answerspinneradapter=new ArrayAdapter<String>(QuizCreateActivity.this, android.R.layout.simple_spinner_dropdown_item,spinnerlist);
                manswerspinner.setAdapter(answerspinneradapter);

            }
        });

        // Path for adding questions to a quiz that already exists: hides the type chooser and
        // shows the box for entering a quiz ID.
        findViewById(R.id.addtoexisting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.enterquizidbox).setVisibility(View.VISIBLE);
                EditText findquizid=findViewById(R.id.enterquizid);
                mquiztypechooser.setVisibility(View.GONE);
                // Registered on each tap of addtoexisting. A view keeps a single click listener,
                // so a repeated tap replaces the earlier one instead of adding a second.
                findViewById(R.id.quizidfindnextbtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This local shadows the quizid field. The field is only assigned inside
                        // findquiz after the server confirms the type and owner.
                        String quizid=findquizid.getText().toString().trim();
                        if(quizid.equals("")){
                            Toast.makeText(QuizCreateActivity.this, "Error: Quiz ID not entered", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            // The trimmed ID is appended to the URL without encoding.
                            findquiz(findquizurl+quizid,quizid);
                        }
                    }
                });

            }
        });


        // Next button of the class chooser: a class and a non-blank subject are both required
        // before the quiz is created on the server.
        findViewById(R.id.createquiznextbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An item whose text is "Select Class" counts as no class chosen.
                if(mclassspinner.getSelectedItem().toString().equals("Select Class")){
                    Toast.makeText(QuizCreateActivity.this, "Error: Class not selected", Toast.LENGTH_SHORT).show();
                }
                else if(mquizsubject.getText().toString().trim().equals("")){
                    Toast.makeText(QuizCreateActivity.this, "Error: Subject Empty", Toast.LENGTH_SHORT).show();
                }
                else{
                   createquiz();
                }

            }
        });
        
        
        // Validation depends on the type. Multiple choice needs all four options filled; both
        // types need a non-blank question and an answer other than "NA".
        findViewById(R.id.addquizquesbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(quiztype==1) {
                    if (mcreateoption1.getText().toString().trim().equals("") ||
                            mcreateoption2.getText().toString().trim().equals("") ||
                            mcreateoption3.getText().toString().trim().equals("") ||
                            mcreateoption4.getText().toString().trim().equals("")) {
                        Toast.makeText(QuizCreateActivity.this, "Error: Fill all the options", Toast.LENGTH_SHORT).show();
                    } else if (mquestion.getText().toString().trim().equals("")) {
                        Toast.makeText(QuizCreateActivity.this, "Error: Question Empty", Toast.LENGTH_SHORT).show();
                    } else if (manswerspinner.getSelectedItem().toString().equals("NA")) {
                        Toast.makeText(QuizCreateActivity.this, "Error: Answer not selected", Toast.LENGTH_SHORT).show();
                    } else {

                        addquizquestions();
                    }
                }
                else{
                    if (mquestion.getText().toString().trim().equals("")) {
                        Toast.makeText(QuizCreateActivity.this, "Error: Question Empty", Toast.LENGTH_SHORT).show();
                    } else if (manswerspinner.getSelectedItem().toString().equals("NA")) {
                        Toast.makeText(QuizCreateActivity.this, "Error: Answer not selected", Toast.LENGTH_SHORT).show();
                    } else {
                        addquizquestions();
                    }
                }
            }
        });

        // Visibility is only requested while the question box is empty, so a typed question that
        // was never sent is not silently left out of the quiz.
        findViewById(R.id.quizvisiblebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(mquestion.getText().toString().trim().equals("")){
                    makevisible();
                }
                else{
                    Toast.makeText(QuizCreateActivity.this, "Error: Add current question before making quiz visible", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * GET request whose "details" array is read by position: index 0 is the quiz type, index 1 the
     * existing question count, and index 2 the teacher ID of the owner.
     */
    private void findquiz(String quizchekurl, final String quizid){
        pd.show();
        StringRequest stringRequest=new StringRequest(Request.Method.GET, quizchekurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    if(jsonObject.getInt("success")==1){

                        JSONArray jsonArray=jsonObject.getJSONArray("details");
                        String type=jsonArray.getString(0);
                        // This local shadows the quescount field and is copied into it below after
                        // being increased.
                        int quescount=jsonArray.getInt(1);
                        String teacherid=jsonArray.getString(2);

                        // The type arrives as the text "null" when no quiz matched, even though
                        // success is 1.
                        if(type.equals("null")){
                            Toast.makeText(QuizCreateActivity.this, "Error: Quiz not found", Toast.LENGTH_SHORT).show();
                        }
                        else if(teacherid.equals(variableinfo.accountid)) {
                            // Same setup as the multiple choice button, except that no class fetch
                            // happens, because the quiz already has its class.
                            if (type.equals("MCQ")) {
                                QuizCreateActivity.this.quizid=quizid;
                            quiztype = 1;
                            mcreatequizoptions.setVisibility(View.VISIBLE);
                            mcreateoption1 = findViewById(R.id.createquizoption1);
                            mcreateoption2 = findViewById(R.id.createquizoption2);
                            mcreateoption3 = findViewById(R.id.createquizoption3);
                            mcreateoption4 = findViewById(R.id.createquizoption4);
                            ArrayList<String> spinnerlist = new ArrayList<>();
                            spinnerlist.add("NA");
                            spinnerlist.add("Option 1");
                            spinnerlist.add("Option 2");
                            spinnerlist.add("Option 3");
                            spinnerlist.add("Option 4");
                            answerspinneradapter = new ArrayAdapter<String>(QuizCreateActivity.this, android.R.layout.simple_spinner_dropdown_item, spinnerlist);
                            manswerspinner.setAdapter(answerspinneradapter);
                            mcreatequizid.setText("Quiz ID:" + quizid);
                            // For example, a server count of 5 becomes 6, which is stored in the
                            // field and shown as "Question No.6".
                            quescount++;
                            QuizCreateActivity.this.quescount = quescount;
                            mquizquescount.setText("Question No." + quescount);
                            // Hides the type and class screen so the question form is the one in
                            // view.
                            mmcqtfscreen.setVisibility(View.GONE);
                        } else if (type.equals("TF")) {
                                QuizCreateActivity.this.quizid=quizid;
                            quiztype = 2;
                            ArrayList<String> spinnerlist = new ArrayList<>();
                            spinnerlist.add("NA");
                            spinnerlist.add("True");
                            spinnerlist.add("False");
                            answerspinneradapter = new ArrayAdapter<String>(QuizCreateActivity.this, android.R.layout.simple_spinner_dropdown_item, spinnerlist);
                            manswerspinner.setAdapter(answerspinneradapter);
                            mcreatequizid.setText("Quiz ID:" + quizid);
                            quescount++;
                            QuizCreateActivity.this.quescount = quescount;
                            mquizquescount.setText("Question No." + quescount);
                            mmcqtfscreen.setVisibility(View.GONE);
                        }
                        }
                        else{
                            Toast.makeText(QuizCreateActivity.this, "Error: Quiz not created by you", Toast.LENGTH_SHORT).show();
                        }
                        // Cancels the dialog after every branch taken when success is 1, including
                        // the not-found and wrong-owner toasts.
                        pd.cancel();
                    }else if(jsonObject.getInt("success")==0){
                        Toast.makeText(QuizCreateActivity.this, "Error: Quiz not found", Toast.LENGTH_SHORT).show();
                        pd.cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(QuizCreateActivity.this);
                    pd.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(QuizCreateActivity.this);
                pd.cancel();
            }
        });
        MySingletonQueue.getInstance(QuizCreateActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * POST request that sends only the current quizid. A toast confirms success; any other result
     * shows the generic failure toast.
     */
    private void makevisible() {
        pd.show();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, makevisibleurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    if(jsonObject.getInt("success")==1){
                        Toast.makeText(QuizCreateActivity.this, "Quiz is now visible to students", Toast.LENGTH_SHORT).show();
                        pd.cancel();
                    }
                    else{
                        functionhelper.failedtoast(QuizCreateActivity.this);
                        pd.cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(QuizCreateActivity.this);
                    pd.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(QuizCreateActivity.this);
                pd.cancel();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> data=new HashMap<>();
                data.put("quizid",QuizCreateActivity.this.quizid);
                return data;
            }
        };
        MySingletonQueue.getInstance(QuizCreateActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Builds the class-list link for the current account through
     * functionhelper.getpermittedclasses and fetches it.
     */
    private void chooseclasss() {

        fetchpermittedclasses(functionhelper.getpermittedclasses(QuizCreateActivity.this,variableinfo.accountid));

    }

    /**
     * GET request (Volley's URL-only constructor uses GET). Admin accounts read the "allclass"
     * array and every other account type reads "permittedclass".
     */
    private void fetchpermittedclasses(String link) {
        pd.show();
        StringRequest stringRequest=new StringRequest(link, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // This empty array is replaced in both branches and only keeps the variable
                    // initialised.
                    JSONArray jsonArray = new JSONArray();
                    if(variableinfo.accounttype.equals("admin")) {
                        jsonArray = jsonObject.getJSONArray("allclass");
                    }else{
                        jsonArray = jsonObject.getJSONArray("permittedclass");
                    }
                    permittedresponse =jsonArray;
                    functionhelper.setclassspinner(QuizCreateActivity.this, mclassspinner, permittedresponse);
                    // Switches from the type chooser to the class chooser only after the spinner
                    // has been filled.
                    mquiztypechooser.setVisibility(View.GONE);
                    mquizclasschooser.setVisibility(View.VISIBLE);
                    pd.cancel();
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(QuizCreateActivity.this);
                    pd.cancel();
                    // A parse failure or a network error closes the screen, since no class can be
                    // offered without the list.
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(QuizCreateActivity.this);
                pd.cancel();
                finish();
            }
        });
        MySingletonQueue.getInstance(QuizCreateActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * POST request that creates the quiz. On success, the returned quizid is stored and shown, and
     * the type and class screen is hidden so questions can be entered.
     */
    private void createquiz() {
        pd.show();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, createquizurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    if(jsonObject.getInt("success")==1){
                        mmcqtfscreen.setVisibility(View.GONE);
                        quizid=jsonObject.getString("quizid");
                        mcreatequizid.setText("Quiz ID:"+quizid);
                        // RESULT_OK is set as soon as the quiz exists, so the caller gets it back
                        // even if no question is added afterwards.
                        setResult(RESULT_OK,new Intent());
                        pd.cancel();
                    }
                    else{
                        functionhelper.failedtoast(QuizCreateActivity.this);
                        pd.cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(QuizCreateActivity.this);
                    pd.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a network error returns the user to the type chooser. A failed parse or a
                // success value other than 1 leaves the class chooser on screen for another try.
                mquiztypechooser.setVisibility(View.VISIBLE);
                mquizclasschooser.setVisibility(View.GONE);
                functionhelper.failedtoast(QuizCreateActivity.this);
                pd.cancel();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> data=new HashMap<>();
                // The class is sent as the spinner item's text, trimmed.
                data.put("class",mclassspinner.getSelectedItem().toString().trim());
                data.put("postedby", variableinfo.name);
                data.put("teacherid", variableinfo.accountid);
                // Maps quiztype to the server's type strings: 1 becomes "MCQ" and 2 becomes "TF".
                if(quiztype==1){
                    data.put("type","MCQ");
                }
                else if(quiztype==2){
                    data.put("type","TF");
                }
                data.put("subject",mquizsubject.getText().toString().trim());
                return data;
            }
        };
        MySingletonQueue.getInstance(QuizCreateActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * POST request that adds the single question now in the form to the quiz identified by quizid.
     */
    private void addquizquestions() {
        pd.show();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, addquizquestionsurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    if(jsonObject.getInt("success")==1){
                        functionhelper.successtoast(QuizCreateActivity.this);
                        // The counter advances and the form is cleared only on success. A failure
                        // keeps the inputs so the same question can be sent again.
                        quescount++;
                        mquizquescount.setText("Question No."+quescount);
                        mquestion.setText("");
                        // Resets the answer spinner to "NA", so the next question needs a fresh
                        // choice.
                        manswerspinner.setSelection(0);
                        if(quiztype==1){
                            mcreateoption1.setText("");
                            mcreateoption2.setText("");
                            mcreateoption3.setText("");
                            mcreateoption4.setText("");
                        }
                        pd.cancel();
                    }
                    else{
                        functionhelper.failedtoast(QuizCreateActivity.this);
                        pd.cancel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(QuizCreateActivity.this);
                    pd.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(QuizCreateActivity.this);
                pd.cancel();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> data=new HashMap<>();
                data.put("ques",mquestion.getText().toString().trim());
                // True/false questions send the four option keys as empty strings, so the request
                // always has the same set of keys.
                if(quiztype==2){
                    data.put("option1","");
                    data.put("option2","");
                    data.put("option3","");
                    data.put("option4","");
                }
                else if(quiztype==1){
                    data.put("option1",mcreateoption1.getText().toString().trim());
                    data.put("option2",mcreateoption2.getText().toString().trim());
                    data.put("option3",mcreateoption3.getText().toString().trim());
                    data.put("option4",mcreateoption4.getText().toString().trim());
                }
                // The spinner position is sent as the correct answer. Position 0 ("NA") is blocked
                // by validation, so multiple choice sends 1 to 4 and true/false sends 1 for True
                // or 2 for False.
                data.put("correctoption", String.valueOf(manswerspinner.getSelectedItemPosition()));
                // Set by createquiz or findquiz; it is still empty if neither has succeeded.
                data.put("quizid",quizid);
                return data;
            }
        };
        MySingletonQueue.getInstance(QuizCreateActivity.this).addToRequestQueue(stringRequest);

    }
}
