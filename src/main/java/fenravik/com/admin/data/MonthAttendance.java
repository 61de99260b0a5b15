package fenravik.com.admin.data;

import java.util.HashMap;
import java.util.Map;

/**
 * One student's attendance for a month: the value of each day that has a record, keyed by the
 * day of the month (1 to 31).
 */
public class MonthAttendance {
    private String studentid;
    private String studentname;
    private Map<Integer, String> datemap = new HashMap<>();

    public void setStudentid(String studentid) {
        this.studentid = studentid;
    }

    public String getStudentname() {
        return studentname;
    }

    public void setStudentname(String studentname) {
        this.studentname = studentname;
    }

    public Map<Integer, String> getDatemap() {
        return datemap;
    }

    public void setDatemap(Map<Integer, String> datemap) {
        this.datemap = datemap;
    }
}
