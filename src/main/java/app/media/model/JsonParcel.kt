/*
 * Parcelable models get their parcel code from one interface. writeToParcel stores the whole
 * object as a single Gson JSON string, and JsonCreator reads that string back into the class it
 * was built with.
 */
package app.media.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * The models travel in Bundles as Parcelables, written as the same JSON that the intent extras
 * carry.
 */
interface JsonParcel : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))
}

class JsonCreator<T>(private val type: Class<T>) : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel): T = Gson().fromJson(source.readString(), type)

    /**
     * Array.newInstance makes an array of the real element class, which the unchecked cast to
     * Array<T?> relies on.
     */
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int) = java.lang.reflect.Array.newInstance(type, size) as Array<T?>
}
