/*
 * Holds one student's attendance row and keeps class-wide tallies of present, absent and leave
 * marks in static counters that every instance shares. The Parcel constructor sets each row's
 * final mark and leave reason from the initial ones and adds the row to the tally.
 * setAttendancevaluefinal then moves the row from its old bucket to its new one. The public
 * constructor zeroes the counters, so the tallies only cover rows built from a Parcel since the
 * last such call.
 */
package fenravik.com.admin.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MarkAttendance implements Parcelable{
    private int rollno;
    private String studentid;
    private String studentname;
    private String attendancevalueinitial;
    private String attendancevaluefinal;
    /**
     * Static, so one count spans all rows; only the marks "P", "A" and "L" are counted and any
     * other value is ignored.
     */
    private static int totalpresent;
    private static int totalabsent;
    private static int totalleave;
    private String leavereasoninitial="";
    private String leavereasonfinal="";



    /**
     * Resets all three shared counters to zero and does not add this row to them, so creating any
     * row this way clears the tallies built from earlier rows.
     */
    public MarkAttendance(int rollno,String studentid,String studentname,String attendancevalueinitial,String leavereasoninitial) {
        this.rollno = rollno;
        this.studentid = studentid;
        this.studentname = studentname;
        this.attendancevalueinitial=attendancevalueinitial;
        this.attendancevaluefinal=attendancevalueinitial;
        totalpresent=0;
        totalabsent=0;
        totalleave=0;
        this.leavereasoninitial=leavereasoninitial;
    }
    public static final Creator<MarkAttendance> CREATOR = new Creator<MarkAttendance>() {
        @Override
        public MarkAttendance createFromParcel(Parcel in) {
            return new MarkAttendance(in);
        }

        @Override
        public MarkAttendance[] newArray(int size) {
            return new MarkAttendance[size];
        }
    };
    /**
     * Reads fields in the same order that writeToParcel writes them. attendancevalueinitial must
     * be non-null or the equals checks throw, and each row read here adds one to the counter that
     * matches its mark.
     */
    public MarkAttendance(Parcel in)
    {
        this.rollno=in.readInt();
        this.studentid=in.readString();
        this.studentname=in.readString();
        this.attendancevalueinitial=in.readString();
        this.leavereasoninitial=in.readString();
        this.attendancevaluefinal=this.attendancevalueinitial;
        this.leavereasonfinal=this.leavereasoninitial;
        if(this.attendancevalueinitial.equals("P"))
        {
            totalpresent++;
        }
        else if(this.attendancevalueinitial.equals("A"))
        {
            totalabsent++;
        }
        else if(this.attendancevalueinitial.equals("L"))
        {
            totalleave++;
        }
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.rollno);
        dest.writeString(this.studentid);
        dest.writeString(this.studentname);
        dest.writeString(this.attendancevalueinitial);
        dest.writeString(this.leavereasoninitial);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public int getRollno() {
        return rollno;
    }

    public void setRollno(int rollno) {
        this.rollno = rollno;
    }

    public String getStudentid() {
        return studentid;
    }

    public void setStudentid(String studentid) {
        this.studentid = studentid;
    }

    public String getStudentname() {
        return studentname;
    }

    public void setStudentname(String studentname) {
        this.studentname = studentname;
    }

    public String getAttendancevaluefinal() {
        return attendancevaluefinal;
    }

    /**
     * Keeps the tallies consistent by undoing the old mark before counting the new one; e.g. with
     * totalpresent 5 and totalabsent 2, changing "P" to "A" gives 4 and 3. Both the old and the
     * new value must be non-null.
     */
    public void setAttendancevaluefinal(String attendancevaluefinal) {
        if(this.attendancevaluefinal.equals("P"))
        {
           totalpresent--;
        }
        else if(this.attendancevaluefinal.equals("A"))
        {
            totalabsent--;
        }
        else if(this.attendancevaluefinal.equals("L"))
        {
            totalleave--;
        }
        this.attendancevaluefinal = attendancevaluefinal;
        if(this.attendancevaluefinal.equals("P"))
        {
            totalpresent++;
        }
        else if(this.attendancevaluefinal.equals("A"))
        {
            totalabsent++;
        }
        else if(this.attendancevaluefinal.equals("L"))
        {
            totalleave++;
        }
    }

    public static int getTotalpresent() {
        return totalpresent;
    }

    public static int getTotalabsent() {
        return totalabsent;
    }

    public static int getTotalleave() {
        return totalleave;
    }

    public String  getAttendancevalueinitial() {
        return attendancevalueinitial;
    }


    public String getLeavereasoninitial() {
        return leavereasoninitial;
    }

    public String getLeavereasonfinal() {
        return leavereasonfinal;
    }

    public void setLeavereasonfinal(String leavereasonfinal) {
        this.leavereasonfinal = leavereasonfinal;
    }
}
