/*
 * Gson model for one feedback entry: who posted it and from which app type, its subject, text and
 * attachment, and the class and section it concerns.
 */
package fenravik.com.admin.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Feedback {
    @SerializedName("feedbackid")
    @Expose
    private Integer feedbackid;
    /**
     * postedbyid is the numeric id read from its own key, separate from the postedby text field.
     */
    @SerializedName("postedbyid")
    @Expose
    private Integer postedbyid;
    @SerializedName("postedby")
    @Expose
    private String postedby;
    @SerializedName("apptype")
    @Expose
    private String apptype;
    @SerializedName("subject")
    @Expose
    private String subject;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("attachment")
    @Expose
    private String attachment;
    /**
     * dateposted is kept as sent, with no date parsing here.
     */
    @SerializedName("dateposted")
    @Expose
    private String dateposted;
    /**
     * The JSON key is "class", which is a Java keyword, so the field is named _class and
     * SerializedName maps it back.
     */
    @SerializedName("class")
    @Expose
    private String _class;
    @SerializedName("section")
    @Expose
    private String section;


    public Integer getFeedbackid() {
        return feedbackid;
    }

    public void setFeedbackid(Integer feedbackid) {
        this.feedbackid = feedbackid;
    }

    public Integer getPostedbyid() {
        return postedbyid;
    }

    public void setPostedbyid(Integer postedbyid) {
        this.postedbyid = postedbyid;
    }

    public String getPostedby() {
        return postedby;
    }

    public void setPostedby(String postedby) {
        this.postedby = postedby;
    }

    public String getApptype() {
        return apptype;
    }

    public void setApptype(String apptype) {
        this.apptype = apptype;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getDateposted() {
        return dateposted;
    }

    public void setDateposted(String dateposted) {
        this.dateposted = dateposted;
    }

    /**
     * Named getClass_ because getClass is Object's final method and cannot be redeclared with this
     * meaning.
     */
    public String getClass_() {
        return _class;
    }

    public void setClass_(String classname) {
        this._class = classname;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }
}
