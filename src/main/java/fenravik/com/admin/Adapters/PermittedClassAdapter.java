/*
 * Shows one row per permitted class, with a class checkbox and a checkbox for each section built
 * dynamically into sectionslayout. Each class keeps its count of checked sections in the first
 * slot of the array from getCheckedsections, and bind derives the class checkbox from that count.
 * Clicks edit the model and then rebind the row. getmList returns the same list, so the caller can
 * read the selections.
 */
package fenravik.com.admin.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fenravik.com.admin.R;
import fenravik.com.admin.data.PermittedClass;
import fenravik.com.admin.data.PermittedSection;

public class PermittedClassAdapter extends RecyclerView.Adapter<PermittedClassAdapter.HeadViewHolder> {
    ArrayList<PermittedClass> mList;
    Context mcontext;
    public PermittedClassAdapter(ArrayList<PermittedClass> list, Context context) {
        this.mList = list;
        this.mcontext = context;
    }

    public class HeadViewHolder extends RecyclerView.ViewHolder{
        CheckBox mclasscheckbox;
        LinearLayout msectionslayout;
        public HeadViewHolder(View itemView) {
            super(itemView);
            mclasscheckbox=itemView.findViewById(R.id.classcheckbox);
            msectionslayout=itemView.findViewById(R.id.sectionslayout);
        }
    }

    @NonNull
    @Override
    public HeadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.permittedclasslistitem,parent,false);
        return new HeadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HeadViewHolder holder, final int pos) {
        final PermittedClass mclass=mList.get(pos);
        final ArrayList<PermittedSection> msectionslist= mclass.getMsectionList();
        // A class counts as checked only when the counter equals the section count: 3 sections
        // with a counter of 3 is checked, and a counter of 2 is not. A class with no sections and
        // a counter of 0 also counts as checked.
        if(msectionslist.size()==mclass.getCheckedsections()[0]){
            mclass.setChecked(true);
        } else {
            mclass.setChecked(false);
        }
        holder.mclasscheckbox.setChecked(mclass.isChecked());
        holder.mclasscheckbox.setText(mclass.getClassname());
        holder.mclasscheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the class, copies its new state to every section, then rebinds the row.
                mclass.toggleCheck();
                for(int i=0;i<msectionslist.size();++i){
                    msectionslist.get(i).setChecked(mclass.isChecked());
                }
                notifyItemChanged(pos);
            }
        });
        // A recycled holder still carries the previous class's checkboxes, so they are removed
        // before this class's sections are added.
        holder.msectionslayout.removeAllViews();
        for(int i=0;i<msectionslist.size();++i){
            final PermittedSection msection= msectionslist.get(i);
            CheckBox mcheckbox=new CheckBox(mcontext);
            mcheckbox.setText(msection.getSectionname());
            mcheckbox.setChecked(msection.isChecked());
            mcheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The counter is adjusted from the state before the flip: with 2 of 3 checked,
                    // ticking the third raises it to 3, and the rebind then marks the class
                    // checked.
                    if(msection.isChecked()){
                        --mclass.getCheckedsections()[0];
                    } else {
                        ++mclass.getCheckedsections()[0];
                    }
                    msection.setChecked(!msection.isChecked());
                    notifyItemChanged(pos);
                }
            });
            holder.msectionslayout.addView(mcheckbox);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public ArrayList<PermittedClass> getmList(){
        return mList;
    }
}
