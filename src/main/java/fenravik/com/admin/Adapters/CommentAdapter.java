/*
 * Shows comments, each with author name, text, account type, a time, a one-letter initial badge
 * colored by account type, and an optional attachment thumbnail. Tapping a thumbnail loads the
 * same image into the full-size PhotoView given to the constructor and makes that view visible;
 * nothing in this class hides it again. The list starts empty and grows only through updatelist,
 * which appends and notifies the inserted range.
 */
package fenravik.com.admin.Adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

import fenravik.com.admin.R;
import fenravik.com.admin.data.Comment;
import fenravik.com.admin.helpingclasses.functionhelper;

public class CommentAdapter
        extends RecyclerView.Adapter<CommentAdapter.HeadViewHolder> {

    /**
     * Owned by the adapter and empty at construction; updatelist is the only method that fills it.
     */
    ArrayList<Comment> mList = new ArrayList<>();

    Context mcontext;
    PhotoView mphotobig;

    public CommentAdapter(Context con, PhotoView photobig){
        mcontext = con;
        mphotobig = photobig;
    }

    @Override
    public HeadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listitem = LayoutInflater.from(parent.getContext()).inflate(R.layout.commentslistitem, parent, false);
        return new HeadViewHolder(listitem);
    }

    @Override
    public void onBindViewHolder(@NonNull final HeadViewHolder holder, int position) {
        final Comment mcomment = mList.get(position);
        holder.mcommentby.setText(mcomment.getAccountname());
        holder.mcommenttext.setText(mcomment.getComment());
        holder.maccounttype.setText(mcomment.getAccounttype());

        // The badge background is cast to GradientDrawable, so the layout must give it a shape
        // drawable; its color is set in the switch below.
        GradientDrawable bgShape1 =
                (GradientDrawable) holder.mcommentbyshortname.getBackground();

        // The initial is the first character of the author name, e.g. "Teacher" gives "T";
        // substring(0,1) needs a non-empty name.
        holder.mcommentbyshortname.setText(mcomment.getAccountname().substring(0,1));

        holder.mcommenttime.setText(functionhelper.FormatchangeDatetotime(mcomment.getTime()));

        // An attachment counts as present only if it is non-null, non-empty and not the literal
        // text "null".
        if(mcomment.getAttachment()!=null&&
                !mcomment.getAttachment().equals("")&&
                !mcomment.getAttachment().equals("null")){


            Glide.with(mcontext)
                    .load(mcomment.getAttachment())
                    .into(holder.mattachmenticon);

            // The listener is set on every bind, so it captures the comment currently bound to
            // this row.
            holder.mattachmenticon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Glide.with(mcontext)
                            .load(mcomment.getAttachment())
                            .into(mphotobig);
                    mphotobig.setVisibility(View.VISIBLE);
                }
            });

            holder.mattachmenticon.setVisibility(View.VISIBLE);
        } else {
            holder.mattachmenticon.setVisibility(View.GONE);
        }

        // Matches exactly and case-sensitively: "Admin" and "Teacher" get their own colors, and
        // anything else, e.g. "admin", gets the student color. The type must not be null, since a
        // switch on a null String throws.
        switch(mcomment.getAccounttype()){
            case "Admin":
                // Coloring Background
                bgShape1.setColor(ContextCompat.getColor(mcontext,R.color.adminaccountcolor));
                holder.maccounttype.setTextColor(ContextCompat.getColor(mcontext,R.color.adminaccountcolor));

                break;
            case "Teacher":
                bgShape1.setColor(ContextCompat.getColor(mcontext,R.color.teacheraccountcolor));
                holder.maccounttype.setTextColor(ContextCompat.getColor(mcontext,R.color.teacheraccountcolor));
                break;
            default:
                bgShape1.setColor(ContextCompat.getColor(mcontext,R.color.studentaccountcolor));
                holder.maccounttype.setTextColor(ContextCompat.getColor(mcontext,R.color.studentaccountcolor));

                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class HeadViewHolder extends RecyclerView.ViewHolder{
        TextView mcommentbyshortname;
        TextView mcommentby;
        TextView mcommenttext;
        TextView maccounttype;
        TextView mcommenttime;
        ImageView mattachmenticon;

        public HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            mcommentbyshortname= itemView.findViewById(R.id.commentbyshortname);
            mcommentby= itemView.findViewById(R.id.commentby);
            mcommenttext= itemView.findViewById(R.id.commenttext);
            maccounttype= itemView.findViewById(R.id.accounttype);
            mcommenttime = itemView.findViewById(R.id.commenttime);
            mattachmenticon= itemView.findViewById(R.id.attachmenticon);
        }
    }

    /**
     * Appends first, then computes the start index from the new size; e.g. with 4 existing
     * comments and 3 new ones the size becomes 7, the start is 4, and positions 4 to 6 are
     * notified. An empty argument notifies zero items.
     */
    public void updatelist(ArrayList<Comment> comments){
        mList.addAll(comments);
        int startpos=mList.size()-comments.size();
        notifyItemRangeInserted(startpos,comments.size());
    }
}
