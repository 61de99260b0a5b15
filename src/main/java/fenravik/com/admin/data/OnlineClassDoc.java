/*
 * Gson model for a document attached to an online class, bound to server JSON keys with
 * @SerializedName. Two in-place toggles flip the visibility and comment flags. commentstatus and
 * countcomment have getters only, so apart from Gson the toggle is the only way this code changes
 * the status.
 */
package fenravik.com.admin.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OnlineClassDoc {
    @SerializedName("docsid")
    @Expose
    private Integer docsid;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("attachment")
    @Expose
    private String attachment;
    @SerializedName("visible")
    @Expose
    private Integer visible;
    @SerializedName("posteddate")
    @Expose
    private String posteddate;
    @SerializedName("commentstatus")
    @Expose
    private Integer commentstatus;
    @SerializedName("countcomment")
    @Expose
    private Integer countcomment;

    public Integer getDocsid() {
        return docsid;
    }

    public void setDocsid(Integer docsid) {
        this.docsid = docsid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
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

    public Integer getCommentstatus() {
        return commentstatus;
    }

    public Integer getCountcomment() {
        return countcomment;
    }

    /**
     * 1 becomes 0 and anything else becomes 1; a null visible throws on unboxing.
     */
    public void toggleVisibility()
    {
        if(visible.intValue()==1) {
            this.visible =0;
        }
        else {
            this.visible =1;
        }

    }
    /**
     * Uses the opposite test from toggleVisibility: 0 becomes 1 and anything else becomes 0. So a
     * commentstatus of 2 flips to 0 here, while a visible of 2 would flip to 1.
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
