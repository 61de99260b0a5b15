/*
 * Gson model for one fee voucher, carrying its id, date, months covered and each money amount as
 * read from the JSON.
 */
package fenravik.com.admin.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Feevoucher {

    /**
     * Every field, amounts included, is a String kept exactly as sent. The class does no
     * arithmetic, so callers must parse values before adding or comparing them; "1500" and "200"
     * would concatenate rather than sum.
     */
    @SerializedName("voucherid")
    @Expose
    private String voucherid;
    @SerializedName("date")
    @Expose
    private String date;
    /**
     * months stays one raw string and is not split into separate months here.
     */
    @SerializedName("months")
    @Expose
    private String months;
    @SerializedName("oldbalance")
    @Expose
    private String oldbalance;
    @SerializedName("latefees")
    @Expose
    private String latefees;
    @SerializedName("totalamt")
    @Expose
    private String totalamt;
    /**
     * Concession, net, receipt and balance amounts are independent fields; nothing here checks
     * that they agree with each other.
     */
    @SerializedName("concessionamt")
    @Expose
    private String concessionamt;
    @SerializedName("netfees")
    @Expose
    private String netfees;
    @SerializedName("receiptamt")
    @Expose
    private String receiptamt;
    @SerializedName("balanceamt")
    @Expose
    private String balanceamt;

    public String getVoucherid() {
        return voucherid;
    }

    public void setVoucherid(String voucherid) {
        this.voucherid = voucherid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMonths() {
        return months;
    }

    public void setMonths(String months) {
        this.months = months;
    }

    public String getOldbalance() {
        return oldbalance;
    }

    public void setOldbalance(String oldbalance) {
        this.oldbalance = oldbalance;
    }

    public String getLatefees() {
        return latefees;
    }

    public void setLatefees(String latefees) {
        this.latefees = latefees;
    }

    public String getTotalamt() {
        return totalamt;
    }

    public void setTotalamt(String totalamt) {
        this.totalamt = totalamt;
    }

    public String getConcessionamt() {
        return concessionamt;
    }

    public void setConcessionamt(String concessionamt) {
        this.concessionamt = concessionamt;
    }

    public String getNetfees() {
        return netfees;
    }

    public void setNetfees(String netfees) {
        this.netfees = netfees;
    }

    public String getReceiptamt() {
        return receiptamt;
    }

    public void setReceiptamt(String receiptamt) {
        this.receiptamt = receiptamt;
    }

    public String getBalanceamt() {
        return balanceamt;
    }

    public void setBalanceamt(String balanceamt) {
        this.balanceamt = balanceamt;
    }

}
