/*
 * Shows a list of MainscreenOption entries as menu tiles, each with the option's name, a
 * left-to-right gradient background built from its two color strings, and an icon. Options whose
 * mode is "online" load their icon from a URL with Glide, and a tap opens WebpageActivity with the
 * option's redirect URL and activity name. Every other option shows a bundled drawable tinted with
 * the gradient start color, and a tap opens a screen chosen by matching the option's display name.
 * The caller supplies the list and the Context, and the adapter keeps references to both.
 */
package fenravik.com.admin.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import fenravik.com.admin.AlbumActivity;
import fenravik.com.admin.AttendanceReportActivity;
import fenravik.com.admin.FeeCollectionActivity;
import fenravik.com.admin.FeedbackActivity;
import fenravik.com.admin.HolidaysActivity;
import fenravik.com.admin.MainActivity;
import fenravik.com.admin.MarkAttendanceActivity;
import fenravik.com.admin.MessageSeeActivity;
import fenravik.com.admin.OnlineClassesActivity;
import fenravik.com.admin.QuizSeeActivity;
import fenravik.com.admin.R;
import fenravik.com.admin.StudentActivity;
import fenravik.com.admin.TeacherActivity;
import fenravik.com.admin.TransportActivity;
import fenravik.com.admin.WebpageActivity;
import fenravik.com.admin.data.MainscreenOption;
import fenravik.com.admin.helpingclasses.variableinfo;

public class MainScreenOptionsAdapter extends RecyclerView.Adapter<MainScreenOptionsAdapter.HeadViewHolder>{
    /**
     * The empty default is replaced in the constructor by the caller's list.
     */
    ArrayList<MainscreenOption> mList =new ArrayList<>();
    /**
     * Used both by Glide and to launch activities; the intents carry no new-task flag, so
     * launching relies on this being an Activity context.
     */
    Context mcontext;

    /**
     * Looks up the icon, name and row container once per inflated row, so binding only sets values
     * on them.
     */
    public class HeadViewHolder extends RecyclerView.ViewHolder {
        ImageView moptioniconview;
        TextView moptionameview;
        LinearLayout moptionlistitem;

        public HeadViewHolder(View itemView) {
            super(itemView);
            moptioniconview=itemView.findViewById(R.id.optionicon);
            moptionameview=itemView.findViewById(R.id.optionname);
            moptionlistitem=itemView.findViewById(R.id.optionlistitem);
        }
    }
    /**
     * Keeps the caller's list instance, so later edits to it appear after a notify call.
     */
    public MainScreenOptionsAdapter(ArrayList<MainscreenOption> mList,Context mcontext) {
        super();
        this.mList=mList;
        this.mcontext=mcontext;
    }

    @NonNull
    @Override
    public HeadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.mainscreenoptionlistitem, parent, false);

        return new HeadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HeadViewHolder holder, int position) {

        // Declared final so the click listeners created below can capture this option.
        final MainscreenOption moption = mList.get(position);
        holder.moptionameview.setText(moption.getOptionname());
       // Color.parseColor throws IllegalArgumentException for strings it cannot parse, so both
       // gradient colors must be in a form such as "#RRGGBB" or "#AARRGGBB".
       GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,new int[]{Color.
               parseColor(moption.getGradientstartcolor()),
                Color.parseColor(moption.getGradientendcolor())

        });
       holder.moptionlistitem.setBackground(gradientDrawable);
       // This is an exact, case-sensitive match, and the mode must not be null; any other value,
       // such as "Online", takes the offline branch.
       if(moption.getOptionmode().equals("online")){

           // Holders are reused, so a tint left from an earlier offline binding is cleared before
           // the remote icon is shown.
           holder.moptioniconview.setColorFilter(null);
           Glide.with(mcontext).asBitmap().load(moption.getIconurl()).into( holder.moptioniconview);
           // The listener is set again on every bind, so a recycled holder never keeps the
           // previous option's action.
           holder.itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   Intent intent =new Intent(mcontext, WebpageActivity.class);
                   intent.putExtra("redirecturl",moption.getRedirecturl());
                   intent.putExtra("activityname",moption.getActivityname());
                   mcontext.startActivity(intent);
               }
           });
       }
       else{
           holder.moptioniconview.setImageResource(moption.getOfflineicondrawable());
           // SRC_ATOP with the gradient start color tints the icon to match the start of its
           // tile's background.
           holder.moptioniconview.setColorFilter(Color.parseColor(moption.getGradientstartcolor()),
                   PorterDuff.Mode.SRC_ATOP);
           holder.itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {

                   // Dispatch depends on exact display names, so renaming an option in the data
                   // breaks its navigation, and a name with no match does nothing when tapped.
                   if(moption.getOptionname().equals("Student Activities")){
                       Intent intent =new Intent(mcontext, StudentActivity.class);
                       mcontext.startActivity(intent);
                   }
                   else if(moption.getOptionname().equals("Teacher Activities")){
                       Intent intent =new Intent(mcontext, TeacherActivity.class);
                       mcontext.startActivity(intent);
                   }
                   else if(moption.getOptionname().equals("Transport")){
                       Intent intent =new Intent(mcontext, TransportActivity.class);
                       mcontext.startActivity(intent);
                   }
                   else if(moption.getOptionname().equals("Announcements")){


                       // Announcements pass the logged-in account id and type from the static
                       // variableinfo fields, plus the "showbyme" flag.
                       Intent intent =new Intent(mcontext, MessageSeeActivity.class);
                       intent.putExtra("accountid",variableinfo.accountid);
                       intent.putExtra("viewingtype",variableinfo.accounttype);
                       intent.putExtra("flag","showbyme");
                       mcontext.startActivity(intent);
                   }
                   else if(moption.getOptionname().equals("Feedbacks")){
                       Intent intent =new Intent(mcontext, FeedbackActivity.class);
                       mcontext.startActivity(intent);
                   }
                   else if(moption.getOptionname().equals("Mark Attendance")){
                       Intent intent =new Intent(mcontext, MarkAttendanceActivity.class);
                       mcontext.startActivity(intent);
                   }
                   else if(moption.getOptionname().equals("Gallery")){
                       // Gallery and Events open the same AlbumActivity and differ only in the
                       // flag, "albums" or "events".
                       Intent intent =new Intent(mcontext, AlbumActivity.class);
                       intent.putExtra("flag","albums");
                       mcontext.startActivity(intent);
                   }
                   else if(moption.getOptionname().equals("Events")){
                       Intent intent =new Intent(mcontext, AlbumActivity.class);
                       intent.putExtra("flag","events");
                       mcontext.startActivity(intent);
                   }
                   else if(moption.getOptionname().equals("Quiz")){
                       Intent intent =new Intent(mcontext, QuizSeeActivity.class);
                       mcontext.startActivity(intent);
                   }
                   else if(moption.getOptionname().equals("Attendance Report")){
                       Intent intent =new Intent(mcontext, AttendanceReportActivity.class);
                       // The session year is read from MainActivity's static spinner at tap time,
                       // so a spinner with no selection makes toString throw.
                       intent.putExtra("sessionyear",MainActivity.msessionspinner.getSelectedItem().
                               toString());
                       mcontext.startActivity(intent);
                   }
                   else if(moption.getOptionname().equals("Fees Collection")){
                       Intent intent =new Intent(mcontext, FeeCollectionActivity.class);
                       mcontext.startActivity(intent);
                   }
                   else if(moption.getOptionname().equals("Holidays")){
                       Intent intent =new Intent(mcontext, HolidaysActivity.class);
                       mcontext.startActivity(intent);
                   }
                   else if(moption.getOptionname().equals("Online Classes")){

                       // Online Classes passes the same account id and type as Announcements but
                       // no flag.
                       Intent intent =new Intent(mcontext, OnlineClassesActivity.class);
                       intent.putExtra("accountid",variableinfo.accountid);
                       intent.putExtra("viewingtype",variableinfo.accounttype);
                       mcontext.startActivity(intent);
                   }


               }
           });
       }


    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


}
