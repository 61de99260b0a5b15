/*
 * Feeds a two-level expandable list in which each group row is a class and each child row a
 * student. It uses the expandable RecyclerView library, which tracks which groups are open and
 * maps flat positions to a group and a child index. Group rows inflate the class item layout and
 * child rows the student layout, and binding hands the typed item to each holder's bind method.
 */
package fenravik.com.admin.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

import fenravik.com.admin.R;
import fenravik.com.admin.ViewHolders.ClassclassViewHolder;
import fenravik.com.admin.ViewHolders.StudentViewHolder;
import fenravik.com.admin.data.Classclass;
import fenravik.com.admin.data.Studentforexpand;

public class SendtolistAdapter extends ExpandableRecyclerViewAdapter<ClassclassViewHolder, StudentViewHolder> {
    public  SendtolistAdapter(List<? extends ExpandableGroup> groups){
        super(groups);
    }

    @Override
    public ClassclassViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.classclasslistitem, parent, false);
        return  new ClassclassViewHolder(v);
    }
    @Override
    public StudentViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.studentexpandlistitem, parent, false);
        return  new StudentViewHolder(v);
    }
    @Override
    public void onBindChildViewHolder(StudentViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        // These casts require every group given to the constructor to be a Classclass and each of
        // its items a Studentforexpand. Any other type throws ClassCastException when the row is
        // bound.
        holder.bind((Studentforexpand)group.getItems().get(childIndex));
    }
    @Override
    public void onBindGroupViewHolder(ClassclassViewHolder holder, int flatPosition, ExpandableGroup group) {
        holder.bind((Classclass)group);
    }
}
