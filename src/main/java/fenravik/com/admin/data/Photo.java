package fenravik.com.admin.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A photo or video of an album. type "v" is a video whose url is a YouTube link
 * with "v=" or a short link; any other type is an image url. Both ids are strings, compared with strings.
 */
public class Photo {
    @SerializedName("photoid")
    @Expose
    private String photoid;
    @SerializedName("creatorid")
    @Expose
    private String creatorid;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("url")
    @Expose
    private String url;

    public String getPhotoid() {
        return photoid;
    }

    public String getCreatorid() {
        return creatorid;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
