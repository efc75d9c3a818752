/*
 * Parcelable record of a folder or file entry, made of a name, a number string, a URL string and
 * an isFile flag. writeToParcel writes the four values in a fixed order. The nested Creator reads
 * them back in that same order and turns the stored int back into a boolean, so the instance
 * survives a trip through a Parcel. equals, hashCode and toString all cover the same four fields.
 */
package app.media.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class MyFolderModel implements Parcelable {
    /**
     * Android finds the unmarshaller through this public static field named CREATOR, so renaming
     * or removing it stops instances from being read back from a Parcel.
     */
    public static final Creator CREATOR = new Creator();

    private final String nameFolder;

    private String numberFolder;

    private String urlFolder;

    private final boolean isFile;

    public static class Creator implements android.os.Parcelable.Creator<MyFolderModel> {
        public final MyFolderModel createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Reads must follow writeToParcel's order: name, number, URL, then an int where any
            // nonzero value means isFile. If a null string is read, the constructor's checks throw
            // instead of producing an object.
            return new MyFolderModel(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt() != 0);
        }

        public final MyFolderModel[] newArray(int size) {
            return new MyFolderModel[size];
        }
    }

    /**
     * All three strings must be non-null, and the checks throw before any field is assigned.
     */
    public MyFolderModel(String nameFolder, String numberFolder, String urlFolder, boolean isFile) {
        Intrinsics.checkNotNullParameter(nameFolder, "nameFolder");
        Intrinsics.checkNotNullParameter(numberFolder, "numberFolder");
        Intrinsics.checkNotNullParameter(urlFolder, "urlFolder");
        this.nameFolder = nameFolder;
        this.numberFolder = numberFolder;
        this.urlFolder = urlFolder;
        this.isFile = isFile;
    }

    public final String getNameFolder() {
        return this.nameFolder;
    }

    public final String getNumberFolder() {
        return this.numberFolder;
    }

    public final String getUrlFolder() {
        return this.urlFolder;
    }

    public final boolean isFile() {
        return this.isFile;
    }

    /**
     * Zero means the parcelled contents contain no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MyFolderModel)) {
            return false;
        }
        MyFolderModel myFolderModel = (MyFolderModel) obj;
        return Intrinsics.areEqual(this.nameFolder, myFolderModel.nameFolder) && Intrinsics.areEqual(this.numberFolder, myFolderModel.numberFolder) && Intrinsics.areEqual(this.urlFolder, myFolderModel.urlFolder) && this.isFile == myFolderModel.isFile;
    }

    public int hashCode() {
        // Combines the three string hashes and isFile (1 or 0) with multiplier 31, following the
        // field order used by equals.
        return (((((this.nameFolder.hashCode() * 31) + this.numberFolder.hashCode()) * 31) + this.urlFolder.hashCode()) * 31) + (this.isFile ? 1 : 0);
    }

    public String toString() {
        return "MyFolderModel(nameFolder=" + this.nameFolder + ", numberFolder=" + this.numberFolder + ", urlFolder=" + this.urlFolder + ", isFile=" + this.isFile + ')';
    }

    /**
     * This order is the layout that Creator.createFromParcel reads, so any added field must go at
     * the same position on both sides.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "out");
        parcel.writeString(this.nameFolder);
        parcel.writeString(this.numberFolder);
        parcel.writeString(this.urlFolder);
        parcel.writeInt(this.isFile ? 1 : 0);
    }
}
