/*
 * Gson model for an online class entry from the server, mapping each JSON key to a field via
 * @SerializedName. All fields are boxed numbers or strings, so any key missing from the response
 * leaves its field null. toggleVisibility flips the visible flag, and the change affects only this
 * object. The remaining members are plain accessors with no checks.
 */
package fenravik.com.admin.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OnlineClass {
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
    @SerializedName("accountname")
    @Expose
    private String accountname;
    @SerializedName("classesfor")
    @Expose
    private String classesfor;
    /**
     * toggleVisibility treats this as on only when it is exactly 1 and as off for every other
     * value.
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
     * Boxed like the other numeric fields, so it is null rather than 0 when the key is absent.
     */
    @SerializedName("nayabatch")
    @Expose
    private Integer nayabatch;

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
    public void setNayabatch(Integer nayabatch) {
        this.nayabatch=nayabatch;
    }
    public Integer getNayabatch() {
        return nayabatch;
    }
    /**
     * Turns 1 into 0 and any other value, including 0 or 2, into 1; unboxing a null visible throws
     * NullPointerException. Two calls starting from 0 give 1 and then 0.
     */
    public void toggleVisibility()
    {
        if(visible.intValue()==1) {
            visible=0;
        }
        else {
            visible=1;
        }
    }



}
