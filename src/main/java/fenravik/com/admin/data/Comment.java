package fenravik.com.admin.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A comment on an announcement or online class, as the comments list sends it.
 * attachment is an image URL, or empty or "null" when there is none.
 */
public class Comment {
    @SerializedName("accountname")
    @Expose
    private String accountname;
    @SerializedName("comment")
    @Expose
    private String comment;
    @SerializedName("accounttype")
    @Expose
    private String accounttype;
    @SerializedName("time")
    @Expose
    private String time;
    @SerializedName("attachment")
    @Expose
    private String attachment;

    public String getAccountname() {
        return accountname;
    }

    public String getComment() {
        return comment;
    }

    public String getAccounttype() {
        return accounttype;
    }

    public String getTime() {
        return time;
    }

    public String getAttachment() {
        return attachment;
    }
}
