/*
 * Gson model for one album record, with each field read from the JSON key named in its
 * SerializedName. Expose only matters when the Gson instance is set to skip fields that lack it.
 */
package fenravik.com.admin.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Album {
    /**
     * Boxed Integer, so a response without albumid leaves it null, and unboxing that to int throws
     * NullPointerException.
     */
    @SerializedName("albumid")
    @Expose
    private Integer albumid;
    @SerializedName("imageurl")
    @Expose
    private String imageurl;
    @SerializedName("heading")
    @Expose
    private String heading;
    @SerializedName("postedby")
    @Expose
    private String postedby;
    /**
     * dateposted is kept as the raw string sent; parsing or formatting is left to the caller.
     */
    @SerializedName("dateposted")
    @Expose
    private String dateposted;
    /**
     * creatorid is an Integer here, so equals against a String id is always false; convert one
     * side before comparing.
     */
    @SerializedName("creatorid")
    @Expose
    private Integer creatorid;

    public Integer getAlbumid() {
        return albumid;
    }

    public void setAlbumid(Integer albumid) {
        this.albumid = albumid;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getPostedby() {
        return postedby;
    }

    public void setPostedby(String postedby) {
        this.postedby = postedby;
    }

    public String getDateposted() {
        return dateposted;
    }

    public void setDateposted(String dateposted) {
        this.dateposted = dateposted;
    }

    public Integer getCreatorid() {
        return creatorid;
    }

    public void setCreatorid(Integer creatorid) {
        this.creatorid = creatorid;
    }

}
