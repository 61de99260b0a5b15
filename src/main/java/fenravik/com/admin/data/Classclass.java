/*
 * Expandable group for one class: its title heads the group and its Studentforexpand list becomes
 * the child rows.
 */
package fenravik.com.admin.data;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.ArrayList;

public class Classclass extends ExpandableGroup<Studentforexpand>
 {
    public Classclass(String title, ArrayList<Studentforexpand> items) {
        super(title, items);
    }
}
