/*
 * Lists the files picked for upload by name, each with a delete button that removes it from the
 * list locally, without sending any request. Because the adapter keeps the caller's list object,
 * removals are visible to whatever code later reads that list.
 */
package fenravik.com.admin.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fenravik.com.admin.R;
import fenravik.com.admin.data.UploadingFile;

public class SelectedFileAdapter extends RecyclerView.Adapter<SelectedFileAdapter.HeadViewHolder> {
    /**
     * The empty list created here is replaced by the constructor argument.
     */
    ArrayList<UploadingFile> mList = new ArrayList<>();
    Context mcontext;

    public SelectedFileAdapter(ArrayList<UploadingFile> list, Context context) {
        this.mList = list;
        this.mcontext = context;
    }
    public class HeadViewHolder extends RecyclerView.ViewHolder{
        TextView mselectedfilename;
        ImageView mdeletebtn;
        public HeadViewHolder(View itemView) {
            super(itemView);
            mselectedfilename=itemView.findViewById(R.id.selectedfilename);
            mdeletebtn=itemView.findViewById(R.id.deletebtn);
        }
    }

    @NonNull
    @Override
    public HeadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.selectedfilelistitem,parent,false);
        final HeadViewHolder viewHolder=new HeadViewHolder(view);
        // Attached once per holder; the position is read at click time, so after earlier removals
        // the button still targets the row it sits in.
        viewHolder.mdeletebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos=viewHolder.getAdapterPosition();
                // The list shrinks before notifyItemRemoved, so getItemCount matches the removal
                // being announced.
                mList.remove(pos);
                notifyItemRemoved(pos);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull HeadViewHolder holder, int position) {
        holder.mselectedfilename.setText(mList.get(position).getFilename());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
