/*
 * Child row under a class header: the student-name TextView is looked up once when the holder is
 * built, and bind writes the Studentforexpand's public name field into it.
 */
package fenravik.com.admin.ViewHolders;

import android.view.View;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

import fenravik.com.admin.R;
import fenravik.com.admin.data.Studentforexpand;

public class StudentViewHolder extends ChildViewHolder {
    private TextView mtextview;
    public StudentViewHolder(View itemView) {
        super(itemView);
        mtextview=itemView.findViewById(R.id.studentname);
    }
    public void bind(Studentforexpand studentforexpand)
    {
        mtextview.setText(studentforexpand.name);
    }
}
