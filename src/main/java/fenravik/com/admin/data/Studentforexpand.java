/*
 * Parcelable wrapper around a single student name, so it can be passed in an Intent or Bundle.
 * writeToParcel and the Parcel constructor handle the one string in the same order, and that order
 * must stay matched if fields are added.
 */
package fenravik.com.admin.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Studentforexpand  implements Parcelable{
    public String name;

    public Studentforexpand(String name) {
        this.name=name;
    }

    protected Studentforexpand(Parcel in) {
        name = in.readString();
    }

    public static final Creator<Studentforexpand> CREATOR = new Creator<Studentforexpand>() {
        @Override
        public Studentforexpand createFromParcel(Parcel in) {
            return new Studentforexpand(in);
        }

        @Override
        public Studentforexpand[] newArray(int size) {
            return new Studentforexpand[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
