/*
 * Lists fee vouchers one row each, showing voucher id, date, months paid and seven money amounts.
 * Each amount is shown with a rupee-sign prefix or left blank when no value is present. Rows have
 * no click handling, and the adapter keeps the caller's list without offering methods to change
 * it.
 */
package fenravik.com.admin.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import fenravik.com.admin.R;
import fenravik.com.admin.data.Feevoucher;

public class FeeVoucherAdapter extends RecyclerView.Adapter<FeeVoucherAdapter.HeadViewHolder> {

    /**
     * The empty initializer is discarded because the constructor assigns the caller's list, so
     * changes to that list show up only after the caller notifies the adapter.
     */
    ArrayList<Feevoucher> mList = new ArrayList<Feevoucher>();
    Context mcontext;

    public FeeVoucherAdapter(ArrayList<Feevoucher> mList, Context context) {
        this.mList = mList;
        this.mcontext = context;
    }

    @Override
    public HeadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.feelistitem, parent, false);
        return new HeadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HeadViewHolder holder, int position) {
        // These three values are set directly with no blank check, so they are expected to be
        // present for every voucher.
        holder.midnumber.setText(mList.get(position).getVoucherid());
        holder.mdate.setText(mList.get(position).getDate());
        holder.mpaidformonths.setText(mList.get(position).getMonths());

        // The old balance is left blank when missing, empty or the literal text "null". The other
        // amounts are left blank when null or empty, so a recycled row shows none of the last one's.
        if(mList.get(position).getOldbalance()!=null && !mList.get(position).getOldbalance().equals("")&& !mList.get(position).getOldbalance().equals("null")){
            // The rupee sign and a space go before the raw text; for example, an old balance of
            // "500" shows as "₹ 500". The number itself is not reformatted.
            holder.moldbalance.setText("\u20B9 "+mList.get(position).getOldbalance());
        }else{
            holder.moldbalance.setText("");
        }
        // Unlike the old balance, these amounts do not treat the text "null" as missing, so that
        // text would be shown after the currency sign.
        if(mList.get(position).getLatefees()!=null && !mList.get(position).getLatefees().equals(""))
            holder.mlatefees.setText("\u20B9 "+mList.get(position).getLatefees());
        else
            holder.mlatefees.setText("");
        if(mList.get(position).getTotalamt()!=null && !mList.get(position).getTotalamt().equals(""))
            holder.mtotalamount.setText("\u20B9 "+mList.get(position).getTotalamt());
        else
            holder.mtotalamount.setText("");
        if(mList.get(position).getConcessionamt()!=null && !mList.get(position).getConcessionamt().equals(""))
            holder.mconcessionamount.setText("\u20B9 "+mList.get(position).getConcessionamt());
        else
            holder.mconcessionamount.setText("");
        if(mList.get(position).getNetfees()!=null && !mList.get(position).getNetfees().equals(""))
            holder.mnetfees.setText("\u20B9 "+mList.get(position).getNetfees());
        else
            holder.mnetfees.setText("");
        if(mList.get(position).getReceiptamt()!=null && !mList.get(position).getReceiptamt().equals(""))
            holder.mrecievedfees.setText("\u20B9 "+mList.get(position).getReceiptamt());
        else
            holder.mrecievedfees.setText("");
        if(mList.get(position).getBalanceamt()!=null && !mList.get(position).getBalanceamt().equals(""))
            holder.mbalanceamount.setText("\u20B9 "+mList.get(position).getBalanceamt());
        else
            holder.mbalanceamount.setText("");

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class HeadViewHolder extends RecyclerView.ViewHolder {
        /**
         * Ten text views, one for each value bound in onBindViewHolder.
         */
        TextView midnumber, mdate, mpaidformonths, moldbalance, mlatefees, mtotalamount, mconcessionamount, mnetfees, mrecievedfees, mbalanceamount;

        /**
         * All views are looked up once per holder, so binding only sets text.
         */
        public HeadViewHolder(View itemView) {
            super(itemView);


            midnumber = itemView.findViewById(R.id.vidnumber);
            mdate = itemView.findViewById(R.id.vdate);
            mpaidformonths = itemView.findViewById(R.id.vpaidformonths);
            moldbalance = itemView.findViewById(R.id.voldbalance);
            mlatefees = itemView.findViewById(R.id.vlatefees);
            mtotalamount = itemView.findViewById(R.id.vtotalamount);
            mconcessionamount = itemView.findViewById(R.id.vconcessionamount);
            mnetfees = itemView.findViewById(R.id.vnetfees);
            mrecievedfees = itemView.findViewById(R.id.vrecievedfees);
            mbalanceamount = itemView.findViewById(R.id.vbalanceamount);

        }
    }
}
