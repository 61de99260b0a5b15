/*
 * Gson model for one student record, bound to server JSON keys through @SerializedName and marked
 * for Gson's expose-only mode. It has only getters and setters and enforces no rules of its own.
 */
package fenravik.com.admin.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Student {
    /**
     * Integer fields stay null when their key is absent, so unboxing them without a check can
     * throw NullPointerException.
     */
    @SerializedName("studentid")
    @Expose
    private Integer studentid;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("contactno")
    @Expose
    private String contactno;
    @SerializedName("photo")
    @Expose
    private String photo;
    @SerializedName("notificationflag")
    @Expose
    private Integer notificationflag;
    @SerializedName("photopermission")
    @Expose
    private Integer photopermission;
    /**
     * Kept as the raw string from the server, with no validation in this class.
     */
    @SerializedName("status")
    @Expose
    private String status;

    public Integer getStudentid() {
        return studentid;
    }

    public void setStudentid(Integer studentid) {
        this.studentid = studentid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContactno() {
        return contactno;
    }

    public void setContactno(String contactno) {
        this.contactno = contactno;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Integer getNotificationflag() {
        return notificationflag;
    }


    public Integer getPhotopermission() {
        return photopermission;
    }

    public void setPhotopermission(Integer photopermission) {
        this.photopermission = photopermission;
    }
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
    public void setNotificationflag(Integer notificationflag) {
        this.notificationflag = notificationflag;
    }
}
