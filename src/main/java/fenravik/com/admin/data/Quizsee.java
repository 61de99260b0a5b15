/*
 * Gson model for a quiz listing entry, mapping server JSON keys to fields with @SerializedName. It
 * has only accessors and no logic.
 */
package fenravik.com.admin.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Quizsee {

    @SerializedName("quizid")
    @Expose
    private Integer quizid;

    @SerializedName("dateposted")
    @Expose
    private String dateposted;

    @SerializedName("postedby")
    @Expose
    private String postedby;

    /**
     * The JSON key "class" is a Java keyword, so its value goes into _class. The accessors are
     * named getClass_ and setClass_ because Object.getClass() is final and cannot be redefined.
     */
    @SerializedName("class")
    @Expose
    private String _class;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("subject")
    @Expose
    private String subject;
    /**
     * Boxed, so a missing key leaves it null rather than 0.
     */
    @SerializedName("visibility")
    @Expose
    private Integer visibility;

    public Integer getQuizid() {
        return quizid;
    }

    public void setQuizid(Integer quizid) {
        this.quizid = quizid;
    }

    public String getDateposted() {
        return dateposted;
    }

    public void setDateposted(String dateposted) {
        this.dateposted = dateposted;
    }

    public String getPostedby() {
        return postedby;
    }

    public void setPostedby(String postedby) {
        this.postedby = postedby;
    }

    public String getClass_() {
        return _class;
    }

    public void setClass_(String _class) {
        this._class = _class;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Integer getVisibility() {
        return visibility;
    }

    public void setVisibility(Integer visibility) {
        this.visibility = visibility;
    }
}
