/*
 * Lists students with photo, id and name, plus call and message buttons for rows that have a
 * contact number, when the stored contact permission allows it. When the adapter is built with
 * enableclick 1, tapping a row shows StudentActivity's shared options panel and rebinds each panel
 * button to that student. The buttons open the messages, permissions, report card, fees, profile
 * or attendance screens, hiding the panel first. Row and contact handlers look the student up by
 * adapter position at click time, so after changelist swaps in a new list they act on the new
 * data.
 */
package fenravik.com.admin.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import fenravik.com.admin.AttendanceActivity;
import fenravik.com.admin.FeesActivity;
import fenravik.com.admin.MessageSeeActivity;
import fenravik.com.admin.R;
import fenravik.com.admin.StudentActivity;
import fenravik.com.admin.StudentPermissionActivity;
import fenravik.com.admin.StudentProfileActivity;
import fenravik.com.admin.WebpageActivity;
import fenravik.com.admin.data.Student;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.HeadViewHolder> {
    /**
     * The constructor overwrites this, so the adapter shares the caller's list until changelist
     * replaces it.
     */
    ArrayList<Student> mList = new ArrayList<>();
    Context mcontext;
    /**
     * Only the value 1 attaches the row tap handler. Holders read it when they are created.
     */
    int enableclick ;
    SharedPreferences prefs;
    public StudentAdapter(ArrayList<Student> mlist, Context context, int enableclick) {
        this.mList = mlist;
        this.mcontext = context;
        this.enableclick = enableclick;
        // Read once here and reused in onBindViewHolder for the contact-number permission.
        prefs = mcontext.getSharedPreferences("profile", Context.MODE_PRIVATE);
    }
    public class HeadViewHolder extends RecyclerView.ViewHolder {
        TextView mstudentname;
        CircleImageView mstudentphoto;
        ImageView mphonecall,mwhatsappmessage;
        public HeadViewHolder(View v) {
            super(v);
            mstudentname = v.findViewById(R.id.teachername);
            mstudentphoto = v.findViewById(R.id.teacherimage);
            mphonecall  = v.findViewById(R.id.phonecall);
            mwhatsappmessage = v.findViewById(R.id.whatsappmessage);
            // HeadViewHolder is an inner class, so it sees the adapter's enableclick. With any
            // other value, tapping a row does nothing.
            if(enableclick==1) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            // The panel is a static view held by StudentActivity and shared by
                            // every row, so StudentActivity must have set it before any row is
                            // tapped.
                            StudentActivity.mstuoptionscreen.setVisibility(View.VISIBLE);
                            if (view != null) {
                                 InputMethodManager  imm = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                 // hide soft keyboard
                                 imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                            // Captured once when the row is tapped, so every panel button acts on
                            // this student even if the list is scrolled or refreshed meanwhile.
                            final Student mstudent = mList.get(getAdapterPosition());
                            // setOnClickListener replaces the listener left by an earlier tap, so
                            // each panel button always targets the student tapped last.
                            StudentActivity.mstuoptionscreen.findViewById(R.id.myannouncements).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent gotomessageseeactivity  = new Intent(mcontext, MessageSeeActivity.class);
                                    // The id becomes a string by appending an empty string, the
                                    // same form every panel button uses for accountid.
                                    gotomessageseeactivity.putExtra("accountid",mstudent.getStudentid()+"");
                                    gotomessageseeactivity.putExtra("viewingtype","student");
                                    gotomessageseeactivity.putExtra("flag","showforme");
                                    // Each panel action hides the shared panel before starting its
                                    // screen, so the panel is not left open on return.
                                    StudentActivity.mstuoptionscreen.setVisibility(View.GONE);
                                    mcontext.startActivity(gotomessageseeactivity);
                                }
                            });
                            StudentActivity.mstuoptionscreen.findViewById(R.id.studentpermissionbtn).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent gotostudentpermissionactivity  = new Intent(mcontext, StudentPermissionActivity.class);
                                    gotostudentpermissionactivity.putExtra("accountid",mstudent.getStudentid()+"");
                                    gotostudentpermissionactivity.putExtra("photopermission",mstudent.getPhotopermission());
                                    // Status is turned into a string like the id, while
                                    // photopermission is passed in its own type.
                                    gotostudentpermissionactivity.putExtra("status",mstudent.getStatus()+"");
                                    StudentActivity.mstuoptionscreen.setVisibility(View.GONE);
                                    mcontext.startActivity(gotostudentpermissionactivity);
                                }
                            });
                            StudentActivity.mstuoptionscreen.findViewById(R.id.reportcard).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent gotowebpageactivity  = new Intent(mcontext, WebpageActivity.class);
                                    // The page address is the configured domain plus
                                    // studentreportcard.php, with the server name and student id
                                    // added as query parameters.
                                    gotowebpageactivity.putExtra("redirecturl", variableinfo.getdomain(mcontext)+"studentreportcard.php?servername="+variableinfo.getsServerName(mcontext)+"&studentid="+mstudent.getStudentid());
                                    gotowebpageactivity.putExtra("activityname","Report Card");
                                    StudentActivity.mstuoptionscreen.setVisibility(View.GONE);
                                    mcontext.startActivity(gotowebpageactivity);
                                }
                            });
                            StudentActivity.mstuoptionscreen.findViewById(R.id.stufeebtn).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    SharedPreferences prefs = mcontext.getSharedPreferences("profile", Context.MODE_PRIVATE);
                                    // A missing machine key defaults to 0, which opens the native
                                    // FeesActivity. Any other stored value opens the fee card web
                                    // page in WebpageActivity instead.
                                    if(prefs.getString("machine","0").equals("0")) {
                                        Intent gotofeeactivity = new Intent(mcontext,FeesActivity.class);
                                        gotofeeactivity.putExtra("accountid",mstudent.getStudentid()+"");
                                        StudentActivity.mstuoptionscreen.setVisibility(View.GONE);
                                        mcontext.startActivity(gotofeeactivity);
                                    }else{
                                        Intent gotototalfeeactivity  = new Intent(mcontext, WebpageActivity.class);
                                        // Built the same way as the report card address, with
                                        // studentfeecard.php as the page.
                                        gotototalfeeactivity.putExtra("redirecturl", variableinfo.getdomain(mcontext)+"studentfeecard.php?servername="+variableinfo.getsServerName(mcontext)+"&studentid="+mstudent.getStudentid());
                                        gotototalfeeactivity.putExtra("activityname","Fees");
                                        StudentActivity.mstuoptionscreen.setVisibility(View.GONE);
                                        mcontext.startActivity(gotototalfeeactivity);
                                    }
                                }
                            });
                            StudentActivity.mstuoptionscreen.findViewById(R.id.stuprofilebtn).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent gotostudentprofileactivity = new Intent(mcontext,StudentProfileActivity.class);
                                    gotostudentprofileactivity.putExtra("accountid",mstudent.getStudentid()+"");
                                    StudentActivity.mstuoptionscreen.setVisibility(View.GONE);
                                    mcontext.startActivity(gotostudentprofileactivity);
                                }
                            });
                            StudentActivity.mstuoptionscreen.findViewById(R.id.stuattendancebtn).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent gotoattendanceactivity = new Intent(mcontext,AttendanceActivity.class);
                                    gotoattendanceactivity.putExtra("accountid",mstudent.getStudentid()+"");
                                    StudentActivity.mstuoptionscreen.setVisibility(View.GONE);
                                    mcontext.startActivity(gotoattendanceactivity);
                                }
                            });
                        }
                    });
            }
        }
    }
    @Override
    public HeadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tactivitylistitem, parent, false);
        HeadViewHolder holder = new HeadViewHolder(v);
        holder.mphonecall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:"+mList.get(holder.getAdapterPosition()).getContactno()));
                // resolveActivity returns null when no app handles dialing. The tap is then
                // ignored instead of throwing ActivityNotFoundException.
                if (callIntent.resolveActivity(mcontext.getPackageManager()) != null) {
                    mcontext.startActivity(callIntent);
                }
            }
        });
        holder.mwhatsappmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The contact number is read at the current adapter position, so a recycled
                    // holder messages the student it now shows.
                    functionhelper.whatsappmessage(mcontext,mList.get(holder.getAdapterPosition()).getContactno());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(HeadViewHolder holder, int position) {
        Student mstudent = mList.get(position);
        // The id and the name are shown on two lines in one TextView.
        holder.mstudentname.setText(mstudent.getStudentid()+"\n"+mstudent.getName());
        // override makes Glide decode the photo at 158 by 158 pixels rather than at the view's
        // measured size.
        Glide.with(mcontext).asBitmap().load(mstudent.getPhoto()).override(158,158).into(holder.mstudentphoto);
        // Both contact buttons appear only when the number is non-null and non-empty and
        // contactnopermission is anything other than N. A missing key defaults to Y, so the
        // buttons show. For example, an empty number gives GONE whatever the permission is.
        if(mstudent.getContactno()!=null && !mstudent.getContactno().equals("") && !prefs.getString("contactnopermission","Y").equals("N") ) {
            holder.mwhatsappmessage.setVisibility(View.VISIBLE);
            holder.mphonecall.setVisibility(View.VISIBLE);
        }else {
            holder.mwhatsappmessage.setVisibility(View.GONE);
            holder.mphonecall.setVisibility(View.GONE);
        }
        // A notificationflag of 1 gives black text. Any other value, such as 0, gives the errorred
        // color.
        if(mstudent.getNotificationflag()==1)
            holder.mstudentname.setTextColor(ContextCompat.getColor(mcontext,R.color.black));
        else
            holder.mstudentname.setTextColor(ContextCompat.getColor(mcontext,R.color.errorred));

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }



    /**
     * Swaps the list reference and redraws every row. After this the adapter no longer touches the
     * old list object.
     */
    public void changelist(ArrayList<Student> mlist){
        this.mList = mlist ;
        this.notifyDataSetChanged();
    }
}
