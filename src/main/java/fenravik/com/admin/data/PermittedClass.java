/*
 * Pairs a class name with its list of sections and a checked flag. It reports how many sections
 * count as checked through a one-element array supplied by the caller.
 */
package fenravik.com.admin.data;

import java.util.ArrayList;

public class PermittedClass {
    String classname;
    boolean checked;
    /**
     * Shared by reference with the constructor's caller, so writes made in toggleCheck are visible
     * there; it needs at least one element.
     */
    int checkedsections[]=new int[1];
    ArrayList<PermittedSection> msectionList;

    public PermittedClass(String classname, int checkedsections[], ArrayList<PermittedSection> msectionList) {
        this.classname = classname;
        this.checkedsections = checkedsections;
        this.msectionList = msectionList;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public boolean isChecked() {
        return checked;
    }
    /**
     * Flips checked and writes either the full section count or zero into checkedsections[0]; e.g.
     * with 4 sections, checking stores 4 and unchecking stores 0. The sections' own flags are left
     * unchanged.
     */
    public void toggleCheck() {
        checked ^= true;
        if(checked) {
            checkedsections[0] = msectionList.size();
        }
        else {
            checkedsections[0] = 0;
        }
    }
    /**
     * Unlike toggleCheck, this leaves checkedsections untouched.
     */
    public void setChecked(boolean checkedClass) {
        this.checked= checkedClass;
    }

    public ArrayList<PermittedSection> getMsectionList() {
        return msectionList;
    }

    public void setMsectionList(ArrayList<PermittedSection> msectionList) {
        this.msectionList = msectionList;
    }

    public int[] getCheckedsections() {
        return checkedsections;
    }
}
