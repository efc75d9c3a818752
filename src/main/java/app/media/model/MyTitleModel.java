/*
 * Parcelable pair of a name string and a URL string. writeToParcel writes the name and then the
 * URL, and the nested Creator reads them back in that order, so the two sides must change
 * together. equals, hashCode and toString use both fields.
 */
package app.media.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class MyTitleModel implements Parcelable {
    /**
     * Android looks up this public static field named CREATOR when it reads an instance from a
     * Parcel.
     */
    public static final Creator CREATOR = new Creator();

    private final String nameFolder;

    private String urlFolder;

    public static class Creator implements android.os.Parcelable.Creator<MyTitleModel> {
        public final MyTitleModel createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // If the parcel yields a null string, the constructor's non-null checks throw instead
            // of creating an object.
            return new MyTitleModel(parcel.readString(), parcel.readString());
        }

        public final MyTitleModel[] newArray(int size) {
            return new MyTitleModel[size];
        }
    }

    /**
     * Both strings are required, and a null argument throws before either field is set.
     */
    public MyTitleModel(String nameFolder, String urlFolder) {
        Intrinsics.checkNotNullParameter(nameFolder, "nameFolder");
        Intrinsics.checkNotNullParameter(urlFolder, "urlFolder");
        this.nameFolder = nameFolder;
        this.urlFolder = urlFolder;
    }

    public final String getNameFolder() {
        return this.nameFolder;
    }

    public final String getUrlFolder() {
        return this.urlFolder;
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MyTitleModel)) {
            return false;
        }
        MyTitleModel myTitleModel = (MyTitleModel) obj;
        return Intrinsics.areEqual(this.nameFolder, myTitleModel.nameFolder) && Intrinsics.areEqual(this.urlFolder, myTitleModel.urlFolder);
    }

    public int hashCode() {
        // Mixes the name hash and the URL hash. For example, a name hash of 2 and a URL hash of 5
        // give 2*31+5 = 67.
        return (this.nameFolder.hashCode() * 31) + this.urlFolder.hashCode();
    }

    public String toString() {
        return "MyTitleModel(nameFolder=" + this.nameFolder + ", urlFolder=" + this.urlFolder + ')';
    }

    /**
     * Writes the name and then the URL with no marker between them, so the reader must expect
     * exactly this layout.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "out");
        parcel.writeString(this.nameFolder);
        parcel.writeString(this.urlFolder);
    }
}
