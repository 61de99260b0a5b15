/*
 * Holds one teacher's record as Gson reads it from JSON. Each field is filled from the key named
 * in its annotation, and getters are the only way to read it. Nothing sets a field after parsing.
 */
package fenravik.com.admin.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A teacher of the school, as the teachers list sends it: the same keys as the login's
 * teacherinfo, plus notificationflag (1 when the teacher gets notifications).
 */
public class TeacherDetails {
    /**
     * The id is a string, so a JSON number here is read as its digits and compared as text.
     */
    @SerializedName("accountid")
    @Expose
    private String accountid;
    @SerializedName("accountname")
    @Expose
    private String accountname;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("photo")
    @Expose
    private String photo;
    @SerializedName("birthday")
    @Expose
    private String birthday;
    @SerializedName("anniversary")
    @Expose
    private String anniversary;
    @SerializedName("address1")
    @Expose
    private String address1;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("state")
    @Expose
    private String state;
    /**
     * Read as an int, unlike the string fields. 1 means the teacher gets notifications.
     */
    @SerializedName("notificationflag")
    @Expose
    private int notificationflag;

    /**
     * As with every getter here, this returns null when the key was absent from the JSON.
     */
    public String getAccountid() {
        return accountid;
    }

    public String getAccountname() {
        return accountname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhoto() {
        return photo;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAnniversary() {
        return anniversary;
    }

    public String getAddress1() {
        return address1;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public int getNotificationflag() {
        return notificationflag;
    }
}
