/*
 * Lists buses in a RecyclerView, each row showing the bus number, registration, and the driver's
 * and conductor's names and mobile numbers. Row buttons call or WhatsApp the driver or conductor
 * through functionhelper, or open a bus-tracking web page in WebpageActivity. All click listeners
 * are attached once per holder in onCreateViewHolder and find their row with getAdapterPosition at
 * click time, so onBindViewHolder only sets text.
 */
package fenravik.com.admin.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fenravik.com.admin.R;
import fenravik.com.admin.WebpageActivity;
import fenravik.com.admin.data.Businfo;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class TransportinfoAdapter extends RecyclerView.Adapter<TransportinfoAdapter.HeadViewHolder> {
    /**
     * The empty list here is replaced by the constructor argument, so the adapter shares the
     * caller's list rather than holding its own.
     */
    ArrayList<Businfo> mList = new ArrayList<>();
    Context mcontext;

    public TransportinfoAdapter(ArrayList<Businfo> list, Context context) {
        mList = list;
        mcontext = context;
    }
        @NonNull
    @Override
    public HeadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transportlistitem, parent, false);
        HeadViewHolder holder =  new HeadViewHolder(itemView);

        holder.mtrackbusbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on every click because a recycled holder may now be showing a different
                // bus.
                int pos = holder.getAdapterPosition();

                Intent intent = new Intent(mcontext, WebpageActivity.class);
                // Joins the stored domain and server name with this bus's id and number. For
                // example, domain D, server S, bus id 4 and bus no 12 give D followed by
                // "trackbus.php?servername=S&busid=4&busno=12".
                intent.putExtra("redirecturl", variableinfo.getdomain(mcontext) + "trackbus.php?servername=" + variableinfo.getsServerName(mcontext) + "&busid=" + mList.get(pos).getBusid()+ "&busno=" + mList.get(pos).getBusno());
                // Passed along under "activityname" together with the URL to WebpageActivity.
                intent.putExtra("activityname", "Track Bus");
                mcontext.startActivity(intent);
            }
        });

        // The four contact buttons pair the driver or the conductor with a call or a WhatsApp
        // message. Each reads its number from the row's current Businfo when tapped.
        holder.mdriverphonecall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functionhelper.phonecall(mcontext, mList.get(holder.getAdapterPosition()).getDrivermobile());
            }
        });
        holder.mconductorphonecall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functionhelper.phonecall(mcontext, mList.get(holder.getAdapterPosition()).getConductormobile());
            }
        });
        holder.mcounductorwhatsappmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functionhelper.whatsappmessage(mcontext, mList.get(holder.getAdapterPosition()).getConductormobile());
            }
        });
        holder.mdriverwhatsappmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functionhelper.whatsappmessage(mcontext, mList.get(holder.getAdapterPosition()).getDrivermobile());
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull HeadViewHolder holder, int position) {
        // Only text is set here; the buttons need no per-row setup because their listeners find
        // the row when tapped.
        holder.mbusno.setText(mList.get(position).getBusno());
        holder.mregno.setText(mList.get(position).getBusregnno());
        holder.mdrivername.setText(mList.get(position).getDrivername());
        holder.mdrivermobile.setText(mList.get(position).getDrivermobile());
        holder.mconductorname.setText(mList.get(position).getConductorname());
        holder.mconductormobile.setText(mList.get(position).getConductormobile());

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    public class HeadViewHolder extends RecyclerView.ViewHolder{
        TextView mbusno;
        TextView mregno;
        TextView mdrivername;
        TextView mdrivermobile;
        TextView mconductorname;
        TextView mconductormobile;
        ImageView mdriverphonecall;
        ImageView mdriverwhatsappmessage;
        ImageView mconductorphonecall;
        ImageView mcounductorwhatsappmessage;

        /**
         * The track action is a TextView that acts as a button.
         */
        TextView mtrackbusbutton;
        public HeadViewHolder(@NonNull View itemview) {
            super(itemview);
            mbusno = itemview.findViewById(R.id.busno);
            mregno = itemview.findViewById(R.id.busregno);
            mdrivername = itemview.findViewById(R.id.drivername);
            mdrivermobile = itemview.findViewById(R.id.drivermobile);
            mconductorname = itemview.findViewById(R.id.conductorname);
            mconductormobile = itemview.findViewById(R.id.conductormobile);
            mdriverphonecall = itemview.findViewById(R.id.driverphonecall);
            mdriverwhatsappmessage = itemview.findViewById(R.id.driverwhatsappmessage);
            mconductorphonecall = itemview.findViewById(R.id.conductorphonecall);
            mcounductorwhatsappmessage = itemview.findViewById(R.id.conductorwhatsappmessage);
            mtrackbusbutton = itemview.findViewById(R.id.trackbusbutton);
        }
    }
}
