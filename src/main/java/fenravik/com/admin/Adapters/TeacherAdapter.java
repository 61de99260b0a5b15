/*
 * Shows teachers in a RecyclerView, one row per TeacherDetails, with a photo, the id and name, and
 * call and WhatsApp buttons when a mobile number exists. Tapping a row makes visible an options
 * panel that the host screen passes in, and points that panel's four buttons at the tapped
 * teacher. Each button then hides the panel and opens a profile, messages, online classes or
 * permissions screen, passing the teacher's data as extras. The list is held by reference, and
 * changelist can swap it and redraw every row.
 */
package fenravik.com.admin.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import fenravik.com.admin.MessageSeeActivity;
import fenravik.com.admin.OnlineClassesActivity;
import fenravik.com.admin.R;
import fenravik.com.admin.TeacherPermissionActivity;
import fenravik.com.admin.TeacherProfileActivity;
import fenravik.com.admin.data.TeacherDetails;
import fenravik.com.admin.helpingclasses.functionhelper;

public class TeacherAdapter extends RecyclerView.Adapter<TeacherAdapter.HeadViewHolder> {
    ArrayList<TeacherDetails> mList;
    Context mcontext;
    /**
     * Options panel owned by the host layout and shared by all rows; the adapter only toggles its
     * visibility and replaces its button listeners.
     */
    RelativeLayout mteacheroptionsscreen;

    public TeacherAdapter(ArrayList<TeacherDetails> list, Context context,  RelativeLayout teacheroptionsscreen){
        mList = list;
        mcontext = context;
        mteacheroptionsscreen = teacheroptionsscreen;


    }
    @NonNull
    @Override
    public HeadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.tactivitylistitem, parent, false);
        HeadViewHolder holder = new HeadViewHolder(itemview);

        //Call button
        holder.mphonecall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);

                // The position is read when the button is clicked, not when the holder is created,
                // because RecyclerView reuses this holder for other rows while scrolling.
                intent.setData(Uri.parse("tel:" + mList.get(holder.getAdapterPosition()).getMobile()));

                // resolveActivity returns null when no installed app handles dialling; starting
                // the intent then would throw ActivityNotFoundException.
                if (intent.resolveActivity(mcontext.getPackageManager()) != null) {
                    mcontext.startActivity(intent);
                }
            }
        });
        //message button
        holder.mwhatsappmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same mobile number as the call button, resolved from the row's current
                // position.
                functionhelper.whatsappmessage(mcontext, mList.get(holder.getAdapterPosition()).getMobile());
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull HeadViewHolder holder, int position) {
        TeacherDetails currentitem = mList.get(position);
        Glide.with(mcontext).asBitmap().load(currentitem.getPhoto()).into(holder.mteacherimage);
        // Two lines in one TextView, for example account id 17 and name "Name" show as "17" above
        // "Name".
        holder.mteachername.setText(currentitem.getAccountid() +"\n" +currentitem.getAccountname());
        // Both contact buttons are shown or hidden together, hidden for a null or empty mobile.
        // The else branch matters because a recycled row may still have them visible from an
        // earlier teacher.
        if (currentitem.getMobile() != null && !currentitem.getMobile().equals("")) {
            holder.mwhatsappmessage.setVisibility(View.VISIBLE);
            holder.mphonecall.setVisibility(View.VISIBLE);
        } else {
            holder.mwhatsappmessage.setVisibility(View.GONE);
            holder.mphonecall.setVisibility(View.GONE);
        }

        // A notification flag of 1 gives black text; any other value, 0 included, gives the error
        // red. Both branches set a colour so a recycled row never keeps the previous teacher's
        // colour.
        if(currentitem.getNotificationflag() == 1 ){
            holder.mteachername.setTextColor(ContextCompat.getColor(mcontext, R.color.black));

        }
        else{
            holder.mteachername.setTextColor(ContextCompat.getColor(mcontext, R.color.errorred));
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * Holds one row's views and also sets up the row tap that opens the shared options panel.
     */
    public class HeadViewHolder extends RecyclerView.ViewHolder{
        TextView mteachername;
        CircleImageView mteacherimage;
        ImageView mphonecall;
        ImageView mwhatsappmessage;

        public HeadViewHolder(View itemview){
            super(itemview);
            mteachername = itemview.findViewById(R.id.teachername);
            mteacherimage = itemview.findViewById(R.id.teacherimage);
            mphonecall = itemview.findViewById(R.id.phonecall);
            mwhatsappmessage = itemview.findViewById(R.id.whatsappmessage);

            itemview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View itemview) {
                    mteacheroptionsscreen.setVisibility(View.VISIBLE);
                    // pos is captured once per tap. The four listeners below read mList at this
                    // index when pressed, and each tap replaces the panel's listeners, so the
                    // panel always acts on the last teacher tapped.
                    final int pos = getAdapterPosition();

                    // Hides any open soft keyboard using the tapped row's window token before the
                    // panel is used.
                    if (itemview != null) {
                        InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(itemview.getWindowToken(), 0);
                    }

                    //view teacher profile
                    mteacheroptionsscreen.findViewById(R.id.teacherprofilebtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mcontext, TeacherProfileActivity.class);
                            intent.putExtra("name", mList.get(pos).getAccountname());
                            // Prefixing an empty string makes the extra a String, so "id" is
                            // stored as text whatever type getAccountid returns.
                            intent.putExtra("id", ""+mList.get(pos).getAccountid());
                            intent.putExtra("mobile", mList.get(pos).getMobile());
                            intent.putExtra("photo", mList.get(pos).getPhoto());
                            intent.putExtra("birthday", mList.get(pos).getBirthday());
                            intent.putExtra("anniversary", mList.get(pos).getAnniversary());
                            // Joins the non-null parts with " ,". With address1 "A", a null city
                            // and state "S" the result is "A ,S". With only city "C" it is " ,C",
                            // because the separator is added even when address1 was null.
                            String address = "";
                            if (mList.get(pos).getAddress1() != null)
                                address = mList.get(pos).getAddress1();
                            if (mList.get(pos).getCity() != null)
                                address = address + " ," + mList.get(pos).getCity();
                            if (mList.get(pos).getState() != null)
                                address = address + " ," + mList.get(pos).getState();

                            intent.putExtra("address", address);

                            // The panel is hidden before the new screen starts, so it is not still
                            // open when the user comes back.
                            mteacheroptionsscreen.setVisibility(View.GONE);

                            mcontext.startActivity(intent);
                        }
                    });

                    //view messages
                    mteacheroptionsscreen.findViewById(R.id.teacherannouncementsbtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mcontext, MessageSeeActivity.class);
                            // The receiving screen gets the teacher id as text plus two fixed
                            // strings, "teacher" and "showbyme".
                            intent.putExtra("accountid", ""+mList.get(pos).getAccountid());
                            intent.putExtra("viewingtype", "teacher");
                            intent.putExtra("flag", "showbyme");

                            mteacheroptionsscreen.setVisibility(View.GONE);

                            mcontext.startActivity(intent);
                        }
                    });
                    //view online class schedule
                    mteacheroptionsscreen.findViewById(R.id.teacheronlineclassesbtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mcontext, OnlineClassesActivity.class);
                            // Same id-as-text pattern as the other panel buttons, with only the
                            // viewing type added.
                            intent.putExtra("accountid", ""+mList.get(pos).getAccountid());
                            intent.putExtra("viewingtype", "teacher");

                            mteacheroptionsscreen.setVisibility(View.GONE);

                            mcontext.startActivity(intent);
                        }
                    });

                    //view teacher permissions
                    mteacheroptionsscreen.findViewById(R.id.teacherpermissionbtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mcontext, TeacherPermissionActivity.class);
                            // Permissions get only the account id; the panel is hidden before
                            // starting, as with the other buttons.
                            intent.putExtra("accountid", ""+mList.get(pos).getAccountid());
                            mteacheroptionsscreen.setVisibility(View.GONE);

                            mcontext.startActivity(intent);
                        }
                    });

                }
            });
        }
    }


    /**
     * Keeps the caller's list by reference rather than copying it. notifyDataSetChanged rebinds
     * every visible row because no finer change information is given.
     */
    public void changelist(ArrayList<TeacherDetails> list){
        mList = list;
        notifyDataSetChanged();
    }


}
