/*
 * Gson model for a banner post, filled field by field from the JSON keys named in each
 * SerializedName. Its numeric visible flag is flipped in place by toggleVisibility.
 */
package fenravik.com.admin.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Banner {

    @SerializedName("bannerid")
    @Expose
    private Integer bannerid;
    @SerializedName("companyid")
    @Expose
    private Integer companyid;
    @SerializedName("accountid")
    @Expose
    private Integer accountid;
    @SerializedName("heading")
    @Expose
    private String heading;
    @SerializedName("attachment")
    @Expose
    private String attachment;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * Used as a flag by toggleVisibility, where 0 is one state and every other value counts as the
     * other.
     */
    @SerializedName("visible")
    @Expose
    private Integer visible;
    /**
     * datexpiry and postdate stay raw strings, so any comparison against the current date needs
     * parsing by the caller.
     */
    @SerializedName("datexpiry")
    @Expose
    private String datexpiry;
    @SerializedName("postdate")
    @Expose
    private String postdate;
    /**
     * classesfor is one raw string; any list it may encode is not split here.
     */
    @SerializedName("classesfor")
    @Expose
    private String classesfor;

    public Integer getBannerid() {
        return bannerid;
    }

    public void setBannerid(Integer bannerid) {
        this.bannerid = bannerid;
    }

    public Integer getCompanyid() {
        return companyid;
    }

    public void setCompanyid(Integer companyid) {
        this.companyid = companyid;
    }

    public Integer getAccountid() {
        return accountid;
    }

    public void setAccountid(Integer accountid) {
        this.accountid = accountid;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getVisible() {
        return visible;
    }

    public void setVisible(Integer visible) {
        this.visible = visible;
    }

    public String getDatexpiry() {
        return datexpiry;
    }

    public void setDatexpiry(String datexpiry) {
        this.datexpiry = datexpiry;
    }

    public String getPostdate() {
        return postdate;
    }

    public void setPostdate(String postdate) {
        this.postdate = postdate;
    }

    public void setClassesfor(String classesfor)
    {
        this.classesfor=classesfor;
    }

    public String getClassesfor()
    {
        return this.classesfor;
    }

    /**
     * 0 becomes 1 and anything else becomes 0, so 1 gives 0 and 2 also gives 0. A null visible
     * throws NullPointerException when it is unboxed for the comparison.
     */
    public void toggleVisibility()
    {
        if(visible==0)
            visible=1;
        else
            visible=0;
    }
}
