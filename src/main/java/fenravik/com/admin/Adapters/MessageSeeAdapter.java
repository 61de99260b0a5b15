/*
 * Shows a list of messages (circulars, notices, homework and teacher notices) in a RecyclerView
 * and drives the shared panels that MessageSeeActivity holds in static fields. Tapping a row fills
 * the single detail panel and rebinds its attachment, comments switch, comments, share and close
 * buttons to that message. The send-to button fetches the recipients, groups them into Classclass
 * entries and hands them to a SendtolistAdapter on the send-to panel. The delete button opens a
 * shared confirmation panel before POSTing a delete. Every request goes through the
 * MySingletonQueue Volley queue and shows MessageSeeActivity.pd, which each response, failure and
 * error branch cancels.
 */
package fenravik.com.admin.Adapters;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.CommentsActivity;
import fenravik.com.admin.MessageSeeActivity;
import fenravik.com.admin.R;
import fenravik.com.admin.data.Classclass;
import fenravik.com.admin.data.Message;
import fenravik.com.admin.data.Studentforexpand;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class MessageSeeAdapter extends RecyclerView.Adapter<MessageSeeAdapter.HeadViewHolder> {

    /**
     * The constructor replaces this list with the caller's own ArrayList reference, so addAll and
     * clearList change the caller's list too.
     */
    ArrayList<Message> mList = new ArrayList<>();
    Context mcontext;
    /**
     * msgfor and flag are fixed for the adapter's lifetime and are read only in onBindViewHolder,
     * where "student" or "showforme" hides the delete and send buttons on every row.
     */
    String msgfor;
    String flag;
    public MessageSeeAdapter(ArrayList<Message> mList, Context mcontext,String msgfor, String flag) {
        this.mList = mList;
        this.mcontext = mcontext;
        this.msgfor = msgfor;
        this.flag = flag;
   }

    /**
     * Appends and notifies only the new range, so rows already on screen are not rebound.
     */
    public void addAll(List<Message> messages) {
       // startpos is the size before the append, so the new range starts there. With 10 items
       // plus 5, positions 10 to 14 are inserted.
       int startpos = mList.size();
       mList.addAll(messages);
       notifyItemRangeInserted(startpos,messages.size());
    }
    /**
     * The whole range disappears at once, so a full data-set change is signalled rather than a
     * ranged removal.
     */
    public void clearList(){
       mList.clear();
       notifyDataSetChanged();
    }


    @NonNull
    @Override
    public HeadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.messageseelistitem,parent,false);
        final HeadViewHolder holder =  new HeadViewHolder(view);

        // Listeners are set once per holder here, not in onBindViewHolder; they look up the
        // message through getAdapterPosition at click time, so a recycled holder acts on the row
        // it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the message detail screen
                final RelativeLayout mopenedscreen = MessageSeeActivity.mopenedscreen;
                // The detail panel is one shared view, so every tap overwrites the texts and
                // listeners left by the previously opened message.
                final LinearLayout mopenattachmentlayout = mopenedscreen.findViewById(R.id.openedattachmentlayout);
                final Message message = mList.get(holder.getAdapterPosition());

                final String attachmenturl = message.getAttachment();

                if(attachmenturl!=null && !attachmenturl.equals("")){
                    ((TextView)mopenedscreen.findViewById(R.id.openedfilename)).setText(attachmenturl.substring(attachmenturl.lastIndexOf("/")+1));
                    mopenattachmentlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The download may not start immediately, because the permission check
                            // can request WRITE_EXTERNAL_STORAGE first.
                            checkforpermissionsanddownload(attachmenturl);
                        }
                    });
                    mopenattachmentlayout.setVisibility(View.VISIBLE);
                }else{
                    mopenattachmentlayout.setVisibility(View.GONE);
                }

                // Enable or not comments
                TextView mcommentsbtn = mopenedscreen.findViewById(R.id.commentsbtn);
                final Switch mcommentsswitch = mopenedscreen.findViewById(R.id.commentsswitch);

                // A comment status of 0 means comments are off; any other value shows the switch
                // as on.
                if(message.getCommentstatus()==0){
                    mcommentsswitch.setChecked(false);
                }else{
                    mcommentsswitch.setChecked(true);
                }
                // The row index is captured when the panel opens, and togglecommentspermission
                // uses this same index both to read the current status and to update it after
                // success.
                final int pos = holder.getAdapterPosition();
                mcommentsswitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The Switch flips its own checked state on click; the model is only
                        // toggled once the server reports success.
                        togglecommentspermission("" + message.getMsgid(),pos);
                    }
                });

                mcommentsbtn.setVisibility(View.VISIBLE);
                // The label is singular only for exactly one: a count of 1 gives "1 comment",
                // while 0 or 3 give "0 comments" and "3 comments".
                mcommentsbtn.setText(message.getCountcomment() + (message.getCountcomment()==1?" comment":" comments"));

                mcommentsbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // CommentsActivity receives the fixed name "announcements" and the message
                        // id as a string.
                        Intent intent = new Intent(mcontext,CommentsActivity.class);
                        intent.putExtra("activityname","announcements");
                        intent.putExtra("activityid",""+message.getMsgid());
                        mcontext.startActivity(intent);
                    }
                });


                ((TextView)mopenedscreen.findViewById(R.id.openedheading)).setText(message.getMsgheading());
                ((TextView)mopenedscreen.findViewById(R.id.openedbody)).setText(message.getMsgbody());
                ((TextView)mopenedscreen.findViewById(R.id.openedpostedby)).setText(message.getPostedby());
                ((TextView)mopenedscreen.findViewById(R.id.openeddate)).setText(functionhelper.FormatchangeDate2(message.getEntrydate()));

                mopenedscreen.findViewById(R.id.sharehomeworkbtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The message is read again from the holder's current position when share
                        // is pressed.
                        Message message =mList.get(holder.getAdapterPosition());
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The shared text is heading, long-form date, body and poster, separated
                        // by blank lines.
                        String text = message.getMsgheading() + "\n\n" + functionhelper.FormatchangeDate2(message.getEntrydate()) + "\n\n" + message.getMsgbody() + "\n\n"+message.getPostedby() ;
                        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                        sendIntent.setType("text/plain");
                        mcontext.startActivity(Intent.createChooser(sendIntent, "Share via"));
                    }
                });
                mopenedscreen.findViewById(R.id.closehomeworkbtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // INVISIBLE hides the panel but keeps its layout space, unlike the GONE
                        // used for the delete panel.
                        mopenedscreen.setVisibility(View.INVISIBLE);
                    }
                });

                mopenedscreen.setVisibility(View.VISIBLE);
            }
        });

        holder.msendtobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msgtype = mList.get(holder.getAdapterPosition()).getMsgtype();
                // Circulars go to everyone, so there is no recipient list to fetch and only a
                // toast is shown.
                if(msgtype.equals("circular")){
                    Toast.makeText(mcontext,"Send to all",Toast.LENGTH_SHORT).show();
                }else{
                     // Here we call API
                    int pos = holder.getAdapterPosition();
                    // The query carries the server name, the current session as companyid, the
                    // message id and its type; the type is passed on because fetchlist groups the
                    // reply differently for "noticeteacher".
                    String url = variableinfo.domain + "msgsendtoapi.php/?servername=" + variableinfo.getsServerName(mcontext) + "&companyid=" + variableinfo.getCurrsession(mcontext) + "&msgid=" + mList.get(pos).getMsgid() + "&msgtype=" + mList.get(pos).getMsgtype(); fetchlist(url,mList.get(pos).getMsgtype());
                }
            }
        });

        return holder;
    }

   /**
    * POSTs to the create-message URL with work=updatecommentstatus. On success, the local status
    * is flipped and the row is rebound.
    */
   private void togglecommentspermission(final String msgid, final int pos){
       MessageSeeActivity.pd.show();
       StringRequest mupdaterequest = new StringRequest(Request.Method.POST, functionhelper.getCreatemsgurl(mcontext) + "&work=updatecommentstatus",
               new Response.Listener<String>() {
                   @Override
                   public void onResponse(String response) {

                       try {
                           JSONObject jsonObject = new JSONObject(response);
                           if(jsonObject.getInt("success")==1){
                               functionhelper.successtoast(mcontext);
                               mList.get(pos).toggleCommentstatus();
                               // Only the list row is rebound; the detail panel's switch is left
                               // as the user's click set it.
                               notifyItemChanged(pos);
                               MessageSeeActivity.pd.cancel();
                           }else{
                               functionhelper.failedtoast(mcontext);
                               MessageSeeActivity.pd.cancel();
                           }
                       } catch (JSONException e) {

                           e.printStackTrace();
                           functionhelper.failedtoast(mcontext);
                           MessageSeeActivity.pd.cancel();
                       }
                   }
               },
               new Response.ErrorListener() {
                   @Override
                   public void onErrorResponse(VolleyError error) {
                       functionhelper.failedtoast(mcontext);
                       MessageSeeActivity.pd.cancel();
                   }
               })
       {
           @Override
           protected Map<String, String> getParams() throws AuthFailureError {
               Map<String, String> params = new HashMap<>();
               params.put("msgid", "" + msgid);
               if(mList.get(pos).getCommentstatus()==1){
                   params.put("commentstatus", "0");
               }else{
                   params.put("commentstatus", "1");
               }
               return params;
           }
       };
       MySingletonQueue.getInstance(mcontext).addToRequestQueue(mupdaterequest);
   }
    /**
     * Fills the row texts from the entry date and message, colours the date card by message type,
     * and sets the visibility of the attachment icon and the delete and send buttons.
     */
    @Override
    public void onBindViewHolder(@NonNull final HeadViewHolder holder, int position) {
        holder.mpostedby.setText(mList.get(position).getPostedby());
        holder.mnoticedate.setText(functionhelper.FormatchangeDate(mList.get(position).getEntrydate()));
        holder.mnoticeheading.setText(mList.get(position).getMsgheading());
        holder.mmsgbody.setText(mList.get(position).getMsgbody());
        holder.mnoticeday.setText(functionhelper.FormatchangeDay(mList.get(position).getEntrydate()));
        holder.mtimeago.setText(functionhelper.DateToTime(mList.get(position).getEntrydate()));

        String msgtype = mList.get(position).getMsgtype();
        if(msgtype.equals("circular")){
            holder.mdatecard.setCardBackgroundColor(ContextCompat.getColor(mcontext,R.color.ciruclar));
        }else if(msgtype.equals("notice")){
            holder.mdatecard.setCardBackgroundColor(ContextCompat.getColor(mcontext,R.color.notice));
        }else if(msgtype.equals("homework")){
            holder.mdatecard.setCardBackgroundColor(ContextCompat.getColor(mcontext,R.color.homework));
        }else if(msgtype.equals("noticeteacher")){
            holder.mdatecard.setCardBackgroundColor(ContextCompat.getColor(mcontext,R.color.teacherspecific));
        }

        // The same null-or-empty test as the detail panel, so the icon appears exactly when the
        // panel would offer a download.
        if(mList.get(position).getAttachment()!=null && !mList.get(position).getAttachment().equals("")){
            holder.mattachmenticon.setVisibility(View.VISIBLE);
        }else{
            holder.mattachmenticon.setVisibility(View.GONE);
        }

        // Delete is offered when functionhelper.candelete returns "Y" for the entry date, or for
        // any message when the account type is "admin".
        if(functionhelper.candelete(mList.get(position).getEntrydate()).equals("Y") || variableinfo.accounttype.equals("admin")) {
            holder.mdeletebtn.setVisibility(View.VISIBLE);
        }else{
            holder.mdeletebtn.setVisibility(View.GONE);
        }

        // This check runs after the one above and overrides it, so student lists or "showforme"
        // hide delete even for admins. Because msgfor and flag are the same for every row, a
        // recycled holder never needs the send button shown again.
        if(msgfor.equals("student") || flag.equals("showforme")){
            holder.mdeletebtn.setVisibility(View.GONE);
            holder.msendtobtn.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the row's view lookups. The delete listener is attached once here, so it uses the
     * holder's own getAdapterPosition.
     */
    public class HeadViewHolder extends RecyclerView.ViewHolder{
        TextView mnoticedate, mpostedby, mnoticeheading,mtimeago,mnoticeday, mmsgbody;
        ImageView mdeletebtn, mattachmenticon;
        CardView mdatecard;
        TextView msendtobtn;

        public HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            mnoticedate = itemView.findViewById(R.id.noticeseedate);
            mpostedby = itemView.findViewById(R.id.noticeseepostedby);
            mnoticeheading = itemView.findViewById(R.id.noticeseeheading);
            mtimeago = itemView.findViewById(R.id.noticeseetimeago);
            mnoticeday = itemView.findViewById(R.id.noticeseeday);
            mmsgbody = itemView.findViewById(R.id.msgbody);
            mdeletebtn = itemView.findViewById(R.id.deletebtn);
            msendtobtn = itemView.findViewById(R.id.sendtobtn);
            mdatecard = itemView.findViewById(R.id.datecard);
            mattachmenticon = itemView.findViewById(R.id.attachmenticon);

            mdeletebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation panel is shared, so its OK and cancel listeners are rebound
                    // on each press and OK acts on the row whose delete was tapped last.
                    final RelativeLayout mscreen = MessageSeeActivity.mdeletescreen;
                    mscreen.setVisibility(View.VISIBLE);
                    mscreen.findViewById(R.id.deletecancelbtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mscreen.setVisibility(View.GONE);
                        }
                    });
                    mscreen.findViewById(R.id.deleteokbtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position is read when OK is pressed, so it refers to the row's
                            // index at that moment, not when the panel opened.
                            deleteMessage(mList.get(getAdapterPosition()).getMsgid() + "", getAdapterPosition());
                            mscreen.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    }

    /**
     * GETs the recipient list for one message. A success of 1 with a "list" array is grouped into
     * Classclass entries and shown on the send-to panel; anything else shows the failed toast.
     */
    public void fetchlist(final String url, final String msgtype){
        final ProgressDialog pd = MessageSeeActivity.pd; pd.show();
        StringRequest mfetchdetailsrequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if(jsonObject.getInt("success")==1){

                                // Here we go for list
                                JSONArray jsonArray = jsonObject.getJSONArray("list");
                                HashMap<String, ArrayList<Studentforexpand>> hashMap = new HashMap<>();

                                // An empty list ends here with a toast, and the send-to panel is
                                // not opened.
                                if(jsonArray.length() ==0){
                                            pd.cancel();
                                            Toast.makeText(mcontext,"Message not sent to anyone",Toast.LENGTH_SHORT).show();
                                            return;
                                }

                                // Teacher notices produce a single group, "Teachers List", built
                                // from each entry's "accountname".
                                if(msgtype.equals("noticeteacher")){

                                    ArrayList<Studentforexpand> studentforexpandArrayList = new ArrayList<>();

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject innerobject = jsonArray.getJSONObject(i);
                                        studentforexpandArrayList.add(new Studentforexpand(innerobject.getString("accountname")));
                                    }

                                    hashMap.put("Teachers List",studentforexpandArrayList);

                                }else{

                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject innerobject = jsonArray.getJSONObject(i);

                                        // Other types group entries by their "class" field. For
                                        // entries (5A, a), (5A, b) and (6B, c), the result is two
                                        // groups: 5A holding a and b, and 6B holding c.
                                        if(hashMap.containsKey(innerobject.getString("class"))){
                                            hashMap.get(innerobject.getString("class")).add(new Studentforexpand(innerobject.getString("name")));
                                        }else{
                                            ArrayList<Studentforexpand> sarrayList = new ArrayList<>();
                                            sarrayList.add(new Studentforexpand(innerobject.getString("name")));
                                            hashMap.put(innerobject.getString("class"),sarrayList);
                                        }

                                    }
                                }

                                // In fetch list section we got class and student data. lets add in lists

                                final ArrayList<Classclass> mclassList = new ArrayList<>();

                                // HashMap iteration order is unspecified, so the groups need not
                                // appear in the order the classes came from the server.
                                for (Map.Entry<String, ArrayList<Studentforexpand>> entry : hashMap.entrySet()) {
                                    mclassList.add(new Classclass(entry.getKey(), entry.getValue()));
                                }

                                // lets add data to datamodel , adapter
                                final RecyclerView msendtolistrview = MessageSeeActivity.msendtoscreen.findViewById(R.id.sendtolistrview);

                                // Each fetch builds a new adapter, replacing whatever the send-to
                                // list showed before.
                                final SendtolistAdapter msendtolistadapter = new SendtolistAdapter(mclassList);
                                msendtolistrview.setAdapter(msendtolistadapter);
                                msendtolistrview.setLayoutManager(new LinearLayoutManager(mcontext));

                                if(mclassList.size()>0){
                                    // Group 0's click handler is invoked as though the user had
                                    // tapped the first group.
                                    msendtolistadapter.onGroupClick(0);
                                }

                                // opening screen


                                MessageSeeActivity.msendtoscreen.setVisibility(View.VISIBLE);



                                pd.cancel();
                            }else{
                                functionhelper.failedtoast(mcontext);
                                pd.cancel();
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                            functionhelper.failedtoast(mcontext);
                            pd.cancel();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        functionhelper.failedtoast(mcontext);
                        pd.cancel();
                    }
                });

        MySingletonQueue.getInstance(mcontext).addToRequestQueue(mfetchdetailsrequest);
    }

    /**
     * POSTs the message id with posttype "message" to the delete URL. On success, the item is
     * removed from the list and the row is animated out.
     */
    private void deleteMessage(final String msgid, final int pos){
        MessageSeeActivity.pd.show();
        StringRequest mdeleterequest = new StringRequest(Request.Method.POST, functionhelper.getdeleteurl(mcontext),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if(jsonObject.getInt("success")==1){
                                functionhelper.successtoast(mcontext);
                                // remove shifts every later item down by one, and
                                // notifyItemRemoved tells RecyclerView about that same shift.
                                mList.remove(pos);
                                notifyItemRemoved(pos);
                                MessageSeeActivity.pd.cancel();
                            }else{
                                functionhelper.failedtoast(mcontext);
                                MessageSeeActivity.pd.cancel();
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                            functionhelper.failedtoast(mcontext);
                            MessageSeeActivity.pd.cancel();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        functionhelper.failedtoast(mcontext);
                        MessageSeeActivity.pd.cancel();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The id arrives already converted to a string by the caller.
                params.put("id", msgid);
                params.put("posttype","message");
                return params;
            }
        };

        MySingletonQueue.getInstance(mcontext).addToRequestQueue(mdeleterequest);
    }
    /**
     * mcontext must be an Activity here, because it is cast for the permission request.
     */
    private void checkforpermissionsanddownload(String mtempattachmenturl) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            if (ContextCompat.checkSelfPermission(mcontext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The request code is 1. Without the permission, the download does not start in
                // this method; the URL is stored in MessageSeeActivity's static field instead.
                ActivityCompat.requestPermissions((Activity) mcontext, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                MessageSeeActivity.mtempattachmenturl = mtempattachmenturl;
            }else{
                functionhelper.downloadAndOpenFile(mcontext,mtempattachmenturl);
            }
        } else { // Pre-Marshmallow
            // Below API 23, storage permission is granted at install time, so no runtime check is
            // needed.
            functionhelper.downloadAndOpenFile(mcontext,mtempattachmenturl);
        }
    }
}
