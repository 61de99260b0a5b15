/*
 * Shows the files queued for upload in a RecyclerView, each row with a thumbnail or a generic file
 * icon, the file name and an upload status. The status comes from each UploadingFile's uploaded
 * flag together with the static AddPhotosActivity.inprogress value. Rows change only when
 * RecyclerView rebinds them, for example after a notify call. For the photo file type, every bind
 * decodes the image from its content URI and shrinks it with functionhelper.getsmallbitmap.
 */
package fenravik.com.admin.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;

import fenravik.com.admin.AddPhotosActivity;
import fenravik.com.admin.R;
import fenravik.com.admin.data.UploadingFile;
import fenravik.com.admin.helpingclasses.functionhelper;

public class UploadingAdapter extends RecyclerView.Adapter<UploadingAdapter.HeadViewHolder> {

    ArrayList<UploadingFile> mList = new ArrayList<>();
    Context mcontext;
    /**
     * Compared with "photo" to choose between a thumbnail and the file icon; any other value gives
     * the icon. It must not be null because equals is called on it.
     */
    String filetype;
    public UploadingAdapter(ArrayList<UploadingFile> list, Context context, String filetype){
        mList = list;
        mcontext = context;
        this.filetype = filetype;
    }

    @NonNull
    @Override
    public HeadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.uploadfilelistitem, parent, false);
        return new HeadViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull HeadViewHolder holder, int position) {

        // 1 shows the done icon and hides the progress bar. A value other than 0 or 1 matches
        // neither branch, so the status views keep whatever state the recycled row last had.
        int upload = mList.get(position).getUploaded();

        if(upload == 1){
            holder.mdoneicon.setVisibility(View.VISIBLE);
            holder.mdoneicon.setBackgroundResource(R.drawable.icon_done);
            holder.mprogressbar.setVisibility(View.GONE);
        }
        else if(upload == 0){
            //Not uploaded yet: error icon when inprogress is 3, otherwise the progress bar
            if(AddPhotosActivity.inprogress == 3){
                holder.mdoneicon.setVisibility(View.VISIBLE);
                holder.mdoneicon.setBackgroundResource(R.drawable.icon_error);
                holder.mprogressbar.setVisibility(View.GONE);
            }
            else {
                holder.mdoneicon.setVisibility(View.GONE);
                holder.mprogressbar.setVisibility(View.VISIBLE);
            }
        }

            // The file name is set for every row, whatever the file type or upload status.
            holder.mfilename.setText(mList.get(position).getFilename());
        if(filetype.equals("photo")) {
            try {
                // getBitmap decodes the whole image before getsmallbitmap shrinks it. If an
                // IOException occurs, the image is cleared so a recycled row shows no other file's.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(mcontext.getContentResolver(), mList.get(position).getMuri());
                // The full decoded bitmap is replaced by the reduced copy before it is shown.
                bitmap = functionhelper.getsmallbitmap(bitmap, 50);
                holder.mimage.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
                holder.mimage.setImageBitmap(null);
            }
        }
        else{
            // Non-photo rows get a file-icon background tinted errorred instead of a bitmap.
            holder.mimage.setBackground(ContextCompat.getDrawable(mcontext, R.drawable.icon_file));
            holder.mimage.setBackgroundTintList(mcontext.getResources().getColorStateList(R.color.errorred));

        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds the thumbnail, name, progress bar and status icon for one queued file.
     */
    public class HeadViewHolder extends RecyclerView.ViewHolder{
        ImageView mimage;
        TextView mfilename;
        ProgressBar mprogressbar;
        ImageView mdoneicon;
        public HeadViewHolder(View itemview){
            super(itemview);
            mimage = itemview.findViewById(R.id.uploadingimage);
            mfilename = itemview.findViewById(R.id.uploadingfilename);
            mprogressbar = itemview.findViewById(R.id.uploadingprogress);
            mdoneicon = itemview.findViewById(R.id.doneicon);

        }
    }
}
