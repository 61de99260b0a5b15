/*
 * Lists posted quizzes, showing each one's id, visibility, subject with question type, formatted
 * posting date, weekday, elapsed time and class. Tapping a row opens QuizquesActivity with the
 * quiz id and type. A delete button is shown when functionhelper.candelete returns "Y" for the
 * posting date or when the account type is "admin". That button goes through QuizSeeActivity's
 * static overlay to deletequiz, which posts to the delete URL and removes the row once the server
 * reports success. QuizSeeActivity's static pd and mdeletescreen must be in place before any
 * delete click.
 */
package fenravik.com.admin.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.QuizSeeActivity;
import fenravik.com.admin.QuizquesActivity;
import fenravik.com.admin.R;
import fenravik.com.admin.data.Quizsee;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class QuizseeAdapter extends RecyclerView.Adapter<QuizseeAdapter.HeadViewHolder> {
    /**
     * Holds the caller's list object; addAll, clearList and deletequiz change it in place.
     */
    ArrayList<Quizsee> mList;
    Context mcontext;

    public QuizseeAdapter(ArrayList<Quizsee> list, Context context) {
        this.mList = list;
        this.mcontext = context;
    }

    /**
     * Appends and notifies only the new range: 20 existing items plus 10 new ones announces rows
     * 20 to 29.
     */
    public void addAll(List<Quizsee> data) {
        int currentSize = mList.size();
        mList.addAll(data);
        notifyItemRangeInserted(currentSize,data.size());
    }
    /**
     * Every row goes at once, so the whole data set is reported as changed.
     */
    public void clearList(){
        mList.clear();
        notifyDataSetChanged();
    }


    public class HeadViewHolder extends RecyclerView.ViewHolder{
        TextView mquizdate,mquizseeidvisibility,mquizheading,mquizday,mtimeago,mquizseeclass;
        ImageView mdeletebtn;
        public HeadViewHolder(View itemView) {
            super(itemView);
            mquizdate=itemView.findViewById(R.id.homeworkdate);
            mquizseeidvisibility=itemView.findViewById(R.id.quizseepostedby);
            mquizheading=itemView.findViewById(R.id.quizseeheading);
            mtimeago=itemView.findViewById(R.id.quizseetimeago);
            mquizday=itemView.findViewById(R.id.quizseeday);
            mdeletebtn=itemView.findViewById(R.id.deletebtn);
            mquizseeclass=itemView.findViewById(R.id.quizseeclasssec);

            // Registered once per holder; the row is found through getAdapterPosition when
            // clicked, so the listener follows recycling.
            mdeletebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final RelativeLayout mdeletescreen=QuizSeeActivity.mdeletescreen;
                    mdeletescreen.setVisibility(View.VISIBLE);
                    // The overlay is shared by all rows, so its buttons are rewired on each open,
                    // and OK deletes the row whose delete icon was tapped last.
                    mdeletescreen.findViewById(R.id.deletecancelbtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mdeletescreen.setVisibility(View.GONE);
                        }
                    });
                    mdeletescreen.findViewById(R.id.deleteokbtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deletequiz(mList.get(getAdapterPosition()).getQuizid()+"",getAdapterPosition());
                            mdeletescreen.setVisibility(View.GONE);
                        }
                    });

                }
            });
            // Passes the quiz id and the type string; the type is the same value that bind
            // compares with "MCQ".
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(mcontext, QuizquesActivity.class);
                    intent.putExtra("quizid",mList.get(getAdapterPosition()).getQuizid());
                    intent.putExtra("quiztype",mList.get(getAdapterPosition()).getType());
                    mcontext.startActivity(intent);
                }
            });
        }
    }

    @NonNull
    @Override
    public HeadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.quizseelistitem,parent,false);
        return new HeadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HeadViewHolder holder, int position) {
        // A visibility of 0 reads Invisible; any other value reads Visible.
        if(mList.get(position).getVisibility()==0) {
            holder.mquizseeidvisibility.setText("Quiz ID: "+mList.get(position).getQuizid()+"  Visibility: Invisible");
        } else {
            holder.mquizseeidvisibility.setText("Quiz ID: "+mList.get(position).getQuizid()+"  Visibility: Visible");
        }
        // The same posting date feeds three functionhelper formatters, for the date, weekday and
        // elapsed-time labels.
        holder.mquizdate.setText(functionhelper.FormatchangeDate(mList.get(position).getDateposted()));
        // Only the exact string "MCQ" gets the multiple-choice heading; every other type is
        // labelled True False.
        if(mList.get(position).getType().equals("MCQ")) {
            holder.mquizheading.setText(mList.get(position).getSubject() + ": Multiple Choice Questions");
        } else{
            holder.mquizheading.setText(mList.get(position).getSubject()+ ": True False");
        }
        holder.mquizday.setText(functionhelper.FormatchangeDay(mList.get(position).getDateposted()));
        holder.mtimeago.setText(functionhelper.DateToTime(mList.get(position).getDateposted()));
        holder.mquizseeclass.setText("Class:"+mList.get(position).getClass_());
        // Both branches set visibility, since a recycled holder keeps whatever the previous row
        // left.
        if(functionhelper.candelete(mList.get(position).getDateposted()).equals("Y") || variableinfo.accounttype.equals("admin")){
            holder.mdeletebtn.setVisibility(View.VISIBLE);
        } else {
            holder.mdeletebtn.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Shows pd, posts the quiz id with posttype "quiz" to getdeleteurl, and cancels pd on every
     * outcome. Only a JSON reply with success equal to 1 removes the item; failures, HTTP errors
     * and unparseable replies leave the list as it was.
     */
    private void deletequiz(final String quizid, final int pos) {
        QuizSeeActivity.pd.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, functionhelper.getdeleteurl(mcontext),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing or non-integer "success" throws JSONException and is
                            // handled as a failure below.
                            int success=jsonObject.getInt("success");
                            if(success==1){
                                functionhelper.successtoast(mcontext);
                                // pos is the position captured when OK was tapped; the list is
                                // shortened before notifyItemRemoved so the item count already
                                // matches.
                                mList.remove(pos);
                                notifyItemRemoved(pos);
                                QuizSeeActivity.pd.cancel();
                            } else {
                                functionhelper.failedtoast(mcontext);
                                QuizSeeActivity.pd.cancel();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            functionhelper.failedtoast(mcontext);
                            QuizSeeActivity.pd.cancel();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(mcontext);
                QuizSeeActivity.pd.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id",quizid);
                params.put("posttype","quiz");
                return params;
            }

        };
        MySingletonQueue.getInstance(mcontext).addToRequestQueue(stringRequest);
    }
}
