/*
 * Gson model for a scheduled live class. It holds who posted it, which classes it is for, its
 * subject, photo and attachment, its start and end times, a visibility flag, and the class id and
 * server used for the session.
 */
package fenravik.com.admin.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LiveClass {
    /**
     * classesid (Integer) and classid (String) are separate JSON keys and are easy to confuse.
     */
    @SerializedName("classesid")
    @Expose
    private Integer classesid;
    @SerializedName("companyid")
    @Expose
    private Integer companyid;
    @SerializedName("accountid")
    @Expose
    private Integer accountid;
    @SerializedName("subject")
    @Expose
    private String subject;
    @SerializedName("attachment")
    @Expose
    private String attachment;
    @SerializedName("accountname")
    @Expose
    private String accountname;
    @SerializedName("classesfor")
    @Expose
    private String classesfor;
    /**
     * A numeric flag flipped in place by toggleVisibility below.
     */
    @SerializedName("visible")
    @Expose
    private Integer visible;
    @SerializedName("posteddate")
    @Expose
    private String posteddate;
    @SerializedName("photo")
    @Expose
    private String photo;
    /**
     * Start and end times are boxed Long values, so an absent key gives null and unboxing it
     * throws; their unit is whatever the server sends.
     */
    @SerializedName("starttime")
    @Expose
    private Long starttime;
    @SerializedName("endtime")
    @Expose
    private Long endtime;
    @SerializedName("classid")
    @Expose
    private String classid;
    /**
     * liveserver is kept as a raw string next to classid.
     */
    @SerializedName("liveserver")
    @Expose
    private String liveserver;


    public String getLiveserver() {
        return liveserver;
    }

    public void setLiveserver(String liveserver) {
        this.liveserver = liveserver;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }
    public Integer getClassesid() {
        return classesid;
    }

    public void setClassesid(Integer classesid) {
        this.classesid = classesid;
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

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public String getClassesfor() {
        return classesfor;
    }

    public void setClassesfor(String classesfor) {
        this.classesfor = classesfor;
    }

    public Integer getVisible() {
        return visible;
    }

    public void setVisible(Integer visible) {
        this.visible = visible;
    }

    public String getPosteddate() {
        return posteddate;
    }

    public void setPosteddate(String posteddate) {
        this.posteddate = posteddate;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Long getStarttime() {
        return starttime;
    }

    public void setStarttime(Long starttime) {
        this.starttime = starttime;
    }

    public Long getEndtime() {
        return endtime;
    }

    public void setEndtime(Long endtime) {
        this.endtime = endtime;
    }

    /**
     * Only 1 becomes 0; every other value, including 0 or 2, becomes 1. This is the reverse
     * default of Banner.toggleVisibility, which turns non-zero values into 0. A null visible
     * throws NullPointerException.
     */
    public void toggleVisibility()
    {
        if(this.visible==1)
            this.visible=0;
        else
            this.visible=1;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

}
