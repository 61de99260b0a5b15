/*
 * Gson model for one bus entry: its id, number and registration, plus the driver's and conductor's
 * names and mobile numbers, each read from the JSON key its SerializedName gives.
 */
package fenravik.com.admin.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Businfo {
    /**
     * busid is the only numeric field and is boxed, so it is null when the key is absent.
     */
    @SerializedName("busid")
    @Expose
    private Integer busid;

    /**
     * busno and busregnno come from separate keys and both stay strings.
     */
    @SerializedName("busno")
    @Expose
    private String busno;

    @SerializedName("busregnno")
    @Expose
    private String busregnno;

    @SerializedName("drivername")
    @Expose
    private String drivername;

    /**
     * Mobile numbers are kept as strings, so leading zeros or a plus sign survive exactly as sent.
     */
    @SerializedName("drivermobile")
    @Expose
    private String drivermobile;

    @SerializedName("conductorname")
    @Expose
    private String conductorname;

    @SerializedName("conductormobile")
    @Expose
    private String conductormobile;

    public Integer getBusid() {
        return busid;
    }

    public void setBusid(Integer busid) {
        this.busid = busid;
    }

    public String getBusno() {
        return busno;
    }

    public void setBusno(String busno) {
        this.busno = busno;
    }

    public String getBusregnno() {
        return busregnno;
    }

    public void setBusregnno(String busregnno) {
        this.busregnno = busregnno;
    }

    public String getDrivername() {
        return drivername;
    }

    public void setDrivername(String drivername) {
        this.drivername = drivername;
    }

    public String getDrivermobile() {
        return drivermobile;
    }

    public void setDrivermobile(String drivermobile) {
        this.drivermobile = drivermobile;
    }

    public String getConductorname() {
        return conductorname;
    }

    public void setConductorname(String conductorname) {
        this.conductorname = conductorname;
    }

    public String getConductormobile() {
        return conductormobile;
    }

    public void setConductormobile(String conductormobile) {
        this.conductormobile = conductormobile;
    }

}
