/*
 * Shows a list of UploadingFile entries as images, each row loading its URI into a square image
 * view with Glide and carrying a delete button. The adapter keeps the caller's list object, so
 * deleting a row removes the entry from that same list and the caller sees the change.
 */
package fenravik.com.admin.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import fenravik.com.admin.R;
import fenravik.com.admin.data.UploadingFile;
import fenravik.com.admin.helpingclasses.squareimageview;

public class SelectedPhotoAdapter extends RecyclerView.Adapter<SelectedPhotoAdapter.HeadViewHolder> {
    /**
     * The constructor replaces this with the caller's list, so the adapter works on that object
     * rather than a copy.
     */
    ArrayList<UploadingFile> mList = new ArrayList<>();
    Context mcontext;
    public  SelectedPhotoAdapter(ArrayList<UploadingFile> mList,Context context){
        this.mList = mList;
        this.mcontext = context;
    }
    public class HeadViewHolder extends RecyclerView.ViewHolder {
        squareimageview mphotoview;
        ImageView mdeletebtn;
        public HeadViewHolder(View v) {
            super(v);
            mphotoview = v.findViewById(R.id.photoview);
            mdeletebtn = v.findViewById(R.id.deletebtn);
        }
    }

    @Override
    public HeadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.photolistitem, parent, false);
        final HeadViewHolder holder  = new HeadViewHolder(v);
        holder.mdeletebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // The position is read at click time, not when the holder is created, because
                  // holders are recycled and earlier removals shift the rows after them.
                  int pos = holder.getAdapterPosition();
                  mList.remove(pos);
                  // Only this row is reported as gone, so RecyclerView animates the removal and
                  // moves the rows below up instead of redrawing everything.
                  notifyItemRemoved(pos);
            }
        });
        return holder;

    }

    @Override
    public void onBindViewHolder(HeadViewHolder holder, int position) {
        Glide.with(mcontext).load(mList.get(position).getMuri()).into(holder.mphotoview);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
