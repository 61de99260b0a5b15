/*
 * Holds a section name and a checked flag in a plain mutable holder, with no logic beyond its
 * accessors.
 */
package fenravik.com.admin.data;

public class PermittedSection {
    String sectionname;
    boolean checked;

    public PermittedSection(String sectionname, boolean checked) {
        this.sectionname = sectionname;
        this.checked = checked;
    }

    public String getSectionname() {
        return sectionname;
    }

    public void setSectionname(String sectionname) {
        this.sectionname = sectionname;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
