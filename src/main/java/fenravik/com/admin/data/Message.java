/*
 * Gson model for a message from the server, with each field bound to its JSON key through
 * @SerializedName. @Expose lets each field take part when Gson is set to include only exposed
 * fields. Apart from plain accessors, toggleCommentstatus flips the comment flag in place on this
 * object.
 */
package fenravik.com.admin.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Message
{
    /**
     * Boxed Integer fields stay null when the JSON has no such key, so callers need to check them
     * before unboxing.
     */
    @SerializedName("msgid")
    @Expose
    private Integer msgid;
    @SerializedName("msgheading")
    @Expose
    private String msgheading;
    @SerializedName("msgbody")
    @Expose
    private String msgbody;
    @SerializedName("msgtype")
    @Expose
    private String msgtype;
    @SerializedName("entrydate")
    @Expose
    private String entrydate;
    @SerializedName("postedby")
    @Expose
    private String postedby;
    @SerializedName("attachment")
    @Expose
    private String attachment;
    /**
     * Treated by toggleCommentstatus as a two-state flag where 0 is one state and every other
     * value is the other.
     */
    @SerializedName("commentstatus")
    @Expose
    private Integer commentstatus;
    @SerializedName("countcomment")
    @Expose
    private Integer countcomment;

    public Integer getMsgid() {
        return msgid;
    }

    public void setMsgid(Integer msgid) {
        this.msgid = msgid;
    }

    public String getMsgheading() {
        return msgheading;
    }

    public void setMsgheading(String msgheading) {
        this.msgheading = msgheading;
    }

    public String getMsgbody() {
        return msgbody;
    }

    public void setMsgbody(String msgbody) {
        this.msgbody = msgbody;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public String getEntrydate() {
        return entrydate;
    }

    public void setEntrydate(String entrydate) {
        this.entrydate = entrydate;
    }

    public String getPostedby() {
        return postedby;
    }

    public void setPostedby(String postedby) {
        this.postedby = postedby;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public Integer getCommentstatus() {
        return commentstatus;
    }

    public void setCommentstatus(Integer commentstatus) {
        this.commentstatus = commentstatus;
    }

    public Integer getCountcomment() {
        return countcomment;
    }

    public void setCountcomment(Integer countcomment) {
        this.countcomment = countcomment;
    }

    /**
     * Sets 1 when the flag is 0 and 0 for any other value, so a stray 2 becomes 0; a null flag
     * throws NullPointerException at intValue.
     */
    public void toggleCommentstatus()
    {
        if(commentstatus.intValue()==0) {
            this.commentstatus =1;
        }
        else {
            this.commentstatus =0;
        }

    }
}
