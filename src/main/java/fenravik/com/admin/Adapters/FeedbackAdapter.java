/*
 * Lists feedback entries with sender type and name, date, weekday, relative time, subject,
 * description and an attachment icon. Tapping a row fills a detail screen held in
 * FeedbackActivity.mopenedscreen and makes it visible. On that screen the share, comments button
 * and comments switch are hidden. If the entry has an attachment, tapping it downloads and opens
 * the file. When storage permission is still needed, the download link is kept in
 * FeedbackActivity.mtempattachmenturl while the activity receives the permission result.
 */
package fenravik.com.admin.Adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import fenravik.com.admin.FeedbackActivity;
import fenravik.com.admin.R;
import fenravik.com.admin.data.Feedback;
import fenravik.com.admin.helpingclasses.functionhelper;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.HeadViewHolder> {

    ArrayList<Feedback> mList = new ArrayList<Feedback>();
    Context mcontext;

    public FeedbackAdapter(ArrayList<Feedback> mList, Context context) {
        this.mList = mList;
        this.mcontext = context;
    }

    @Override
    public HeadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.feedbacklistiem, parent, false);
        // The click listener is attached once when the holder is created. It reads the position at
        // click time, so it opens whichever entry the recycled holder now shows.
        final HeadViewHolder holder = new HeadViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final RelativeLayout mopenedscreen = FeedbackActivity.mopenedscreen;
                final LinearLayout mopenedattachmentlayout = mopenedscreen.findViewById(R.id.openedattachmentlayout);

                mopenedscreen.findViewById(R.id.sharehomeworkbtn).setVisibility(View.INVISIBLE);

                final Feedback mfeedback = mList.get(holder.getAdapterPosition());

                final String attachmenturl = mfeedback.getAttachment();

                // The detail screen is shared by all rows, so the attachment layout is both hidden
                // and re-shown here. Otherwise an earlier entry's state would carry over.
                if (attachmenturl == null || attachmenturl.equals("")) {

                    mopenedattachmentlayout.setVisibility(View.GONE);

                } else {
                    ((TextView) mopenedscreen.findViewById(R.id.openedfilename)).setText(attachmenturl.substring(attachmenturl.lastIndexOf('/') + 1));

                    // The listener is replaced on each open so it downloads this entry's link and
                    // not the previous one.
                    mopenedattachmentlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkforpermissionsanddownload(attachmenturl);
                        }
                    });
                    mopenedattachmentlayout.setVisibility(View.VISIBLE);
                }


                ((TextView) mopenedscreen.findViewById(R.id.openedheading)).setText(mfeedback.getSubject());

                ((TextView) mopenedscreen.findViewById(R.id.openedbody)).setText(mfeedback.getDescription());

                ((TextView) mopenedscreen.findViewById(R.id.openedpostedby)).setText(mfeedback.getPostedby());

                ((TextView) mopenedscreen.findViewById(R.id.openeddate)).setText(functionhelper.FormatchangeDate2(mfeedback.getDateposted()));


                // The comment controls are hidden on every open because this list does not use
                // them on the shared screen.
                mopenedscreen.findViewById(R.id.commentsbtn).setVisibility(View.GONE);
                mopenedscreen.findViewById(R.id.commentsswitch).setVisibility(View.GONE);

                // Closing uses INVISIBLE, like the share button above, so the screen keeps its
                // place in the layout.
                mopenedscreen.findViewById(R.id.closehomeworkbtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mopenedscreen.setVisibility(View.INVISIBLE);
                    }
                });

                mopenedscreen.setVisibility(View.VISIBLE);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(FeedbackAdapter.HeadViewHolder holder, int position) {
        final Feedback mfeedback = mList.get(position);

        // Sender type and name are joined with ": " in one text view.
        holder.mfeedbackpostedby.setText(mfeedback.getApptype() + ": " + mfeedback.getPostedby());

        holder.mfeedbackdate.setText(functionhelper.FormatchangeDate(mfeedback.getDateposted()));

        // Concatenating with "" turns a null subject into the text "null" instead of passing null
        // to setText.
        holder.mfeedbacksubject.setText(mfeedback.getSubject()+"");

        holder.mfeedbackdescription.setText(mfeedback.getDescription());

        holder.mfeedbackday.setText(functionhelper.FormatchangeDay(mList.get(position).getDateposted()));
        holder.mfeedbacktimeago.setText(functionhelper.DateToTime(mList.get(position).getDateposted()));

        // Both branches set the icon's visibility so a recycled row never keeps a previous entry's
        // icon.
        if(mList.get(position).getAttachment()==null || mList.get(position).getAttachment().equals("")){
            holder.mattachmenticon.setVisibility(View.GONE);
        }else
            holder.mattachmenticon.setVisibility(View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * From Android 6 onward, write storage permission is checked at run time, and mcontext is cast
     * to Activity to request it with request code 1. The request runs asynchronously, so this
     * method stores the link and returns without downloading. When permission is already granted,
     * or on older versions where it is granted at install, the file is downloaded at once.
     */
    private void checkforpermissionsanddownload(String mtempattachmenturl) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mcontext, Manifest.permission.WRITE_EXTERNAL_STORAGE) //check if storage permission is granted or not
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) mcontext,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
                FeedbackActivity.mtempattachmenturl = mtempattachmenturl;
            } else {
                functionhelper.downloadAndOpenFile(mcontext, mtempattachmenturl);
            }
        } else {
            functionhelper.downloadAndOpenFile(mcontext, mtempattachmenturl);
        }

    }


    /**
     * Only the appended range is announced; for example, with 10 entries and 5 new ones, positions
     * 10 to 14 are reported as inserted.
     */
    public void addAll(List<Feedback> newlist) {
        int oldlistsize = mList.size();
        mList.addAll(newlist);
        notifyItemRangeInserted(oldlistsize, newlist.size());
    }

    public class HeadViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder and reused on every bind.
         */
        TextView mfeedbackdate, mfeedbackpostedby, mfeedbacksubject, mfeedbackdescription, mfeedbacktimeago, mfeedbackday;
        ImageView mattachmenticon;
        public HeadViewHolder(View itemView) {
            super(itemView);

            mfeedbackdate = itemView.findViewById(R.id.feedbackdate);
            mfeedbackpostedby = itemView.findViewById(R.id.feedbackpostedby);
            mfeedbacksubject = itemView.findViewById(R.id.feedbacksubject);
            mfeedbackdescription = itemView.findViewById(R.id.feedbackdescription);
            mfeedbacktimeago = itemView.findViewById(R.id.feedbacktimeago);
            mfeedbackday = itemView.findViewById(R.id.feedbackday);
            mattachmenticon=itemView.findViewById(R.id.attachmenticon);
        }
    }

}
