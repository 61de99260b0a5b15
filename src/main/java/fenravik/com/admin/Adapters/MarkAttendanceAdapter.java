/*
 * Shows one row per student with the roll number, name and a one-letter attendance code, plus a
 * reason field that is visible only for "L". Tapping the code moves N or L to P, P to A and A to
 * L, then rewrites a shared totals TextView from static counters on MarkAttendance and rebinds
 * that row. Typed reason text is stored on the row's item with each change. Listeners are attached
 * once per holder in onCreateViewHolder and find their item by adapter position when they fire, so
 * they follow the holder through recycling.
 */
package fenravik.com.admin.Adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fenravik.com.admin.R;
import fenravik.com.admin.data.MarkAttendance;

public class MarkAttendanceAdapter extends RecyclerView.Adapter<MarkAttendanceAdapter.HeadViewHolder>{
    ArrayList<MarkAttendance> mList =new ArrayList<>();
    Context mcontext;
    /**
     * This TextView sits outside the list and shows the totals, for example "Present:3  Absent:1
     * Leave:0", and is rewritten by both notify methods.
     */
    TextView mtotalcountsview;

    public class HeadViewHolder extends RecyclerView.ViewHolder {
        TextView attendancevalue,studentname,rollno;
        EditText reasonview;

        public HeadViewHolder(View itemView) {
            super(itemView);
            rollno=itemView.findViewById(R.id.rollno);
            studentname=itemView.findViewById(R.id.studentname);
            attendancevalue=itemView.findViewById(R.id.attendancevalue);
            reasonview=itemView.findViewById(R.id.reasonview);
        }
    }
    public MarkAttendanceAdapter(ArrayList<MarkAttendance> mList,Context mcontext,
                                 TextView totalcountsview) {
        super();
        this.mList=mList;
        this.mcontext=mcontext;
        this.mtotalcountsview=totalcountsview;
    }

    @NonNull
    @Override
    public HeadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.markattendancelistitem, parent, false);

        final HeadViewHolder headViewHolder = new HeadViewHolder(view);


        // Attached once per holder rather than per bind, so the row is found by position at click
        // time instead of being captured.
        headViewHolder.attendancevalue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position=headViewHolder.getAdapterPosition();
                MarkAttendance markAttendance=mList.get(position);
                // Traced cycle: starting from N, taps give P, A, L, P, A, and so on; N is never
                // reached again, and a code outside N/P/A/L is left unchanged.
                if(markAttendance.getAttendancevaluefinal().equals("N")
                        ||markAttendance.getAttendancevaluefinal().equals("L")
                ){
                    markAttendance.setAttendancevaluefinal("P");
                    // The totals text is refreshed before the row is rebound; the counts come from
                    // MarkAttendance's static getters, read after the setter above.
                    notifychange(position);
                }
                else if(markAttendance.getAttendancevaluefinal().equals("P")){
                        markAttendance.setAttendancevaluefinal("A");
                    notifychange(position);

                }
                else if(markAttendance.getAttendancevaluefinal().equals("A")){
                    markAttendance.setAttendancevaluefinal("L");
                    notifychange(position);

                }
            }
        });
        // Bind calls setText on this field for leave rows, which also fires onTextChanged and
        // writes the same text back to the item.
        headViewHolder.reasonview.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Each keystroke overwrites the leave reason of the item at the holder's
                    // current position.
                    mList.get(headViewHolder.getAdapterPosition()).setLeavereasonfinal(charSequence.
                            toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return headViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull HeadViewHolder holder, int position) {

        final MarkAttendance markAttendance = mList.get(position);
        // Appending "" makes a String, so the CharSequence overload of setText is used rather than
        // the one taking a string-resource id.
        holder.rollno.setText(markAttendance.getRollno()+"");
        holder.studentname.setText(markAttendance.getStudentname());
        holder.attendancevalue.setText(markAttendance.getAttendancevaluefinal());

        // Hidden by default on each bind so a recycled holder that showed a leave row does not
        // keep its reason field visible.
        holder.reasonview.setVisibility(View.GONE);

        if(markAttendance.getAttendancevaluefinal().equals("P")){
            holder.attendancevalue.setBackgroundColor(ContextCompat.getColor(
                    mcontext, R.color.present));
        }
        else if(markAttendance.getAttendancevaluefinal().equals("A")){
            holder.attendancevalue.setBackgroundColor(ContextCompat.getColor(
                    mcontext,R.color.absent));
        }
        else if(markAttendance.getAttendancevaluefinal().equals("L")){
            // Restores the saved reason before the field is shown, so text typed earlier survives
            // scrolling.
            holder.reasonview.setText(markAttendance.getLeavereasonfinal());
            holder.reasonview.setVisibility(View.VISIBLE);
            holder.attendancevalue.setBackgroundColor(ContextCompat.getColor(
                    mcontext,R.color.leave));
        }
        else if(markAttendance.getAttendancevaluefinal().equals("N")){
            holder.attendancevalue.setBackgroundColor(ContextCompat.getColor(
                    mcontext,R.color.black));
        }


    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
    /**
     * Used after a single tap: refreshes the totals text, then rebinds only the changed row.
     */
    private void notifychange(int position){
        mtotalcountsview.setText("Present:"+ MarkAttendance.getTotalpresent() + "  " +
                "Absent:"+ MarkAttendance.getTotalabsent() + "  " +
                "Leave:"+ MarkAttendance.getTotalleave());

        notifyItemChanged(position);

    }
    /**
     * For changes to the whole list: refreshes the same totals text, then rebinds every row.
     */
    public void notifylistchange(){
        mtotalcountsview.setText("Present:"+ MarkAttendance.getTotalpresent() + "  " +
                "Absent:"+ MarkAttendance.getTotalabsent() + "  " +
                "Leave:"+ MarkAttendance.getTotalleave());

        notifyDataSetChanged();
    }
    /**
     * Returns the adapter's own list instance, so the caller reads the edited codes and reasons
     * directly.
     */
    public ArrayList<MarkAttendance> getmList(){
        return mList;
    }

}
