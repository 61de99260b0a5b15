package fenravik.com.admin.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A quiz question. The options are for MCQ questions; correctoption is 1 to 4 (1 or 2
 * for true/false). selectedoption is the answer tapped on this device: -1 until then, and
 * never read from the server.
 */
public class Quizque {
    @SerializedName("ques")
    @Expose
    private String ques;
    @SerializedName("option1")
    @Expose
    private String option1;
    @SerializedName("option2")
    @Expose
    private String option2;
    @SerializedName("option3")
    @Expose
    private String option3;
    @SerializedName("option4")
    @Expose
    private String option4;
    @SerializedName("correctoption")
    @Expose
    private int correctoption;
    private transient int selectedoption = -1;

    public String getQues() {
        return ques;
    }

    public String getOption1() {
        return option1;
    }

    public String getOption2() {
        return option2;
    }

    public String getOption3() {
        return option3;
    }

    public String getOption4() {
        return option4;
    }

    public int getCorrectoption() {
        return correctoption;
    }

    public int getSelectedoption() {
        return selectedoption;
    }

    public void setSelectedoption(int selectedoption) {
        this.selectedoption = selectedoption;
    }
}
