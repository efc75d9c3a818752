/*
 * Shows a list of folders and files as RecyclerView rows, one row per MyFolderModel.
 * onCreateViewHolder inflates the row layout, and onBindViewHolder passes the model at that
 * position to the holder's bind. bind uses Glide to choose the row icon. Folders get a folder
 * drawable. For files, image types show the file itself, cropped, while audio, video and other
 * types get fixed icons. Tapping a row reports its position and the whole list to the
 * FolderClickListener.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valledex.musicplayer.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import app.listener.FolderClickListener
import app.media.model.MyFolderModel

class MyFolderAdapter(myFolders: List<MyFolderModel>, private val btnFolderOnClick: FolderClickListener) :
    RecyclerView.Adapter<MyFolderAdapter.FolderViewHolder>() {

    /**
     * Gets the MIME type from the URL's extension. For an unknown extension the platform lookup
     * returns null, and Kotlin's toString turns that into the text "null". That value splits to
     * ["null"], so bind falls to the unknown-file icon.
     */
    private fun mimeTypeOf(url: String): String {
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension).toString()
    }

    private var myFolders = myFolders

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        holder.bind(myFolders[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder {
        return FolderViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_recyclerview_myfolder,
                parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return myFolders.size
    }

    inner class FolderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private var nameFolder = view.findViewById<TextView>(R.id.textName)
        private val numberFolder = view.findViewById<TextView>(R.id.textNumber)
        private var imgFolder = view.findViewById<ImageView>(R.id.imageFolder)

        fun bind(model: MyFolderModel) {
            when {
                model.isFile -> {
                    var request: RequestBuilder<*>
                    // The icon depends on the top-level part of the MIME type, e.g. "image" in "image/png"
                    val mimeType = mimeTypeOf(model.urlFolder.replace(" ", "")).split("/").toTypedArray()
                    when (mimeType[0]) {
                        "image" -> {
                            request = Glide.with(itemView.context).load(model.urlFolder).centerCrop()
                        }
                        "audio" -> {
                            request = Glide.with(itemView.context).load(R.drawable.ic_file_audio)
                        }
                        "video" -> {
                            request = Glide.with(itemView.context).load(R.drawable.ic_file_video)
                        }
                        else -> request = Glide.with(itemView.context).load(R.drawable.ic_file_unknown)
                    }
                    // Each file branch only builds a request, and this shared step adds the white
                    // placeholder and starts the load into the row's image view.
                    request.placeholder(R.color.white_perfect).into(imgFolder)
                }
                else -> Glide.with(itemView.context).load(ContextCompat.getDrawable(itemView.context, R.drawable.ic_folder)).placeholder(R.color.white_perfect).into(imgFolder)
            }
            nameFolder.text = model.nameFolder
            numberFolder.text = model.numberFolder
            itemView.setOnClickListener {
                // adapterPosition is read when the click happens, not when the row is bound, so it
                // reflects the row's current place in the list.
                btnFolderOnClick.onFolderClick(adapterPosition, myFolders)
            }
        }
    }
}
