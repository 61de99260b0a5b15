package fenravik.com.admin.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A school event, as the events list sends it. eventdate is "yyyy-MM-dd"; the ids are kept as
 * strings (a JSON number is read as its digits).
 */
public class Event {
    @SerializedName("eventid")
    @Expose
    private String eventid;
    @SerializedName("heading")
    @Expose
    private String heading;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("eventdate")
    @Expose
    private String eventdate;
    @SerializedName("imageurl")
    @Expose
    private String imageurl;
    @SerializedName("creatorid")
    @Expose
    private String creatorid;

    public String getEventid() {
        return eventid;
    }

    public String getHeading() {
        return heading;
    }

    public String getDescription() {
        return description;
    }

    public String getEventdate() {
        return eventdate;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getCreatorid() {
        return creatorid;
    }
}
