/*
 * Header row of the expandable class list: the class-name TextView is found once in the
 * constructor, and bind copies a Classclass group's title into it.
 */
package fenravik.com.admin.ViewHolders;

import android.view.View;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import fenravik.com.admin.R;
import fenravik.com.admin.data.Classclass;

public class ClassclassViewHolder extends GroupViewHolder
{

    private TextView mtextview;

    public ClassclassViewHolder(View itemView) {
        super(itemView);
        mtextview=itemView.findViewById(R.id.classname);
    }
    public void bind(Classclass classclass)
    {
        mtextview.setText(classclass.getTitle());
    }
}
