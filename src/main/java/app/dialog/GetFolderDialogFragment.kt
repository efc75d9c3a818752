/*
 * Shows a full-screen picker over external storage that lists one directory at a time, keeps a
 * breadcrumb row of opened folders, and reports the chosen path through FolderCallback before
 * dismissing. The argument KEY_GET_FILE switches between file-only mode, where tapping a file
 * returns it, and folder mode, where the Choose button or a folder with no subfolders returns a
 * folder. Every navigation step rebuilds the shared folders list, sorts it folders-first and
 * notifies MyFolderAdapter. parentPaths works as a stack for Back, and pathCurrent tracks the
 * folder shown. Coroutines run on the main dispatcher under a job made in onViewCreated and
 * cancelled in onDestroyView.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.FolderTitleAdapter
import adapter.MyFolderAdapter
import app.listener.FolderClickListener
import app.media.model.MyFolderModel
import app.media.model.MyTitleModel
import com.valledex.musicplayer.R
import java.io.File
import java.text.DecimalFormat
import kotlin.coroutines.CoroutineContext
import kotlin.math.log10
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GetFolderDialogFragment (contextFolder: Context? = null, folderCallBackData: FolderCallback? = null) : DialogFragment(), FolderClickListener,
    FolderTitleAdapter.OnFolderClickListener, CoroutineScope {
    /**
     * Created in onViewCreated, so launch and coroutineContext must not be used before the view
     * exists.
     */
    private lateinit var job: Job
    /**
     * A callback passed to the constructor wins; onAttach only fills it from the host activity
     * when it is still null.
     */
    private var callback: FolderCallback? = folderCallBackData
    /**
     * True in file-only mode, read from the KEY_GET_FILE argument in setupDialog; false when the
     * argument is absent.
     */
    private var fileOnlyMode: Boolean = false
    /**
     * Backing list of MyFolderAdapter, which holds this same instance, so every listing edits it
     * in place and then notifies the adapter.
     */
    private val folders = mutableListOf<MyFolderModel>()
    private val myFolderAdapter =
        MyFolderAdapter(folders, this)
    /**
     * Breadcrumb entries, one per opened folder in order, shown horizontally by
     * folderTitleAdapter.
     */
    private val myTitleModels = mutableListOf<MyTitleModel>()
    private val folderTitleAdapter = FolderTitleAdapter(myTitleModels, this)
    /**
     * Stack of parent directories: each opened folder pushes its parent, and Back pops the top one
     * and lists it.
     */
    private val parentPaths = mutableListOf<String>()
    /**
     * Path the Choose button returns, and the path shown when nothing has been opened yet.
     */
    private var pathCurrent: String= "/storage/emulated/0"
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * onFolderSelected gets isFile true only when a file is picked in file-only mode, and false
     * for a folder.
     */
    interface FolderCallback {
        fun onCancel()
        fun onFolderSelected(folderPath: String, isFile: Boolean)
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return FolderBackPressDialog(requireActivity(), theme)
    }
    inner class FolderBackPressDialog(activity: FragmentActivity, theme: Int) :
        Dialog(activity, theme) {

        /**
         * Back goes up one level by popping the last breadcrumb and the top parent path. When no
         * parent is left, the dialog closes. This listing always shows both files and folders,
         * whatever the mode.
         */
        override fun onBackPressed() {
            launch {
                folders.clear()
                if (myTitleModels.isNotEmpty()) {
                    myTitleModels.removeLast()
                    // After removeLast the old last index equals the new size, so that is the
                    // position to report as removed.
                    folderTitleAdapter.notifyItemRemoved(myTitleModels.size)
                }
                if (parentPaths.size > 0) {
                    val path = parentPaths[parentPaths.size - 1]
                    File(path).listFiles()?.forEach { file ->
                        if (file.isFile) {
                            val myFolder = MyFolderModel(
                                file.name,
                                formatSize(file.length()),
                                file.absolutePath,
                                true
                            )
                            folders.add(myFolder)
                        } else {
                            val folderFiles = file.listFiles()
                            val numOfFiles = folderFiles?.size ?: 0
                            val myFolder =
                                MyFolderModel(file.name, numOfFiles.toString(), file.absolutePath, false)
                            folders.add(myFolder)
                        }
                    }
                    parentPaths.removeLast()
                    pathCurrent = path
                    // Folders first, then by name
                    folders.sortWith(compareBy({ it.isFile }, { it.nameFolder }))
                    myFolderAdapter.notifyDataSetChanged()
                } else dismiss()
            }
        }

    }
    /**
     * An empty file shows as "0KB".
     */
    private fun formatSize(lengthFile: Long): String {
        return formatBytes(lengthFile)
    }

    private fun formatBytes(bytes: Long): String {
        if (bytes <= 0) return "0KB"
        val units = arrayOf("B", "kB", "MB", "GB", "TB")
        // The unit index is floor(log base 1024 of bytes). For example, 1536 bytes gives
        // log10(1536)/log10(1024) ≈ 1.06, so index 1; 1536/1024 = 1.5, which is formatted as "1.5
        // kB".
        val digitGroups = (log10(java.lang.Double.valueOf(bytes.toDouble())) / log10(
            1024.0
        )).toInt()
        return (DecimalFormat(
            "#,##0.#"
        ).format(bytes / 1024.0.pow(digitGroups.toDouble())).toString() + " " + units[digitGroups])
    }

    /**
     * Entries of the external storage root; an unreadable root gives an empty list instead of
     * null.
     */
    private fun listRootFiles(): List<File> {
        val rootFiles = mutableListOf<File>()
        rootFiles.addAll(File(Environment.getExternalStorageDirectory().toString()).listFiles() ?: arrayOf())
        return rootFiles
    }

    /**
     * Folder-mode navigation. If the directory has at least one subfolder, its entries replace the
     * list and its parent is pushed. If it has none, because it is empty or holds only files, the
     * directory itself is returned as the selection and the dialog closes.
     */
    private fun openFolder(file: File) {
        if (file.isDirectory) {
            folders.clear()
            val listFolder = mutableListOf<MyFolderModel>()
            var count = 0
            file.listFiles()?.forEach { fileItem ->
                if (fileItem.isDirectory) {
                    // Only subdirectories are counted; this count decides between showing the
                    // folder and selecting it.
                    count += 1
                    val folderFiles = fileItem.listFiles()
                    val numOfFiles = folderFiles?.size ?: 0
                    val myFolder = MyFolderModel(
                        fileItem.name,
                        numOfFiles.toString(),
                        fileItem.absolutePath,
                        false
                    )
                    listFolder.add(myFolder)
                } else {
                    val archives = fileItem.listFiles()
                    val myFile = MyFolderModel(
                        fileItem.name,
                        formatSize(fileItem.length()),
                        fileItem.absolutePath,
                        true
                    )
                    listFolder.add(myFile)
                }
            }
            // Set before the branch, so pathCurrent is updated even when the folder ends up
            // selected.
            pathCurrent=file.absolutePath
            if (count > 0) {
                folders.addAll(listFolder)
                file.parent?.let { parentPaths.add(it) }
                folders.sortWith(compareBy({ it.isFile }, { it.nameFolder }))
                myFolderAdapter.notifyDataSetChanged()
            }
            else{
                callback?.onFolderSelected(file.absolutePath,false)
                dismiss()
            }
        }
    }

    /**
     * Handles a tap on a list row. In file-only mode a directory is listed with files and folders
     * and a file is returned. In folder mode the work goes to openFolder.
     */
    private fun selectTargetFolder(url: String) {
        launch {
            val file = File(url)
            val title = MyTitleModel(file.name, file.absolutePath)
            // Only a folder that is opened gets a breadcrumb.
            if (file.isDirectory) {
                myTitleModels.add(title)
                folderTitleAdapter.notifyItemInserted(myTitleModels.size - 1)
            }
            if (fileOnlyMode) {
                if (file.isDirectory) {
                    folders.clear()
                    file.listFiles()?.forEach { file ->
                        if (file.isFile) {
                            val myFolder = MyFolderModel(
                                file.name,
                                formatSize(file.length()),
                                file.absolutePath,
                                true
                            )
                            folders.add(myFolder)
                        } else {
                            val folderFiles = file.listFiles()
                            val numOfFiles = folderFiles?.size ?: 0
                            val myFolder =
                                MyFolderModel(file.name, numOfFiles.toString(), file.absolutePath, false)
                            folders.add(myFolder)
                        }
                    }
                    file.parent?.let { parentPaths.add(it) }
                    folders.sortWith(compareBy({ it.isFile }, { it.nameFolder }))
                    myFolderAdapter.notifyDataSetChanged()
                } else if (file.isFile) {
                    callback?.onFolderSelected(file.absolutePath, true)
                    dismiss()
                }
            } else openFolder(file)
        }
    }

    /**
     * Stretches the dialog window to the full screen width and height.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            resources.displayMetrics.widthPixels,
            resources.displayMetrics.heightPixels
        )
    }

    /**
     * Wires the Cancel and Choose buttons, reads the storage root on the IO dispatcher, then sorts
     * the entries and attaches both RecyclerViews back on the main thread.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        job = Job()

        launch{
            val choosePath = view.findViewById<TextView>(R.id.tvChoosePath)
            val tvCacel = view.findViewById<TextView>(R.id.tvCancel)
            tvCacel.setOnClickListener {
                dismiss()
            }
            if (fileOnlyMode) {
                // The Choose button is hidden in file-only mode, where only a tapped file can end
                // the dialog.
                choosePath.visibility = View.GONE
            } else {
                choosePath.visibility = View.VISIBLE
            }
            choosePath.setOnClickListener {
                // pathCurrent follows openFolder and Back, so this returns the folder shown in
                // folder mode, or the initial storage path.
                callback?.onFolderSelected(pathCurrent, false)
                dismiss()
            }
            withContext(Dispatchers.IO) {
                // Only the file reads run on IO; sorting and adapter setup wait until withContext
                // returns on the main thread.
                val rootFiles = listRootFiles()
                for (file in rootFiles) {
                    if (file.isFile) {
                        val myFolder = MyFolderModel(
                            file.name,
                            formatSize(file.length()),
                            file.absolutePath,
                            true
                        )
                        folders.add(myFolder)
                    } else {
                        val folderFiles = file.listFiles()
                        val numOfFiles = folderFiles?.size ?: 0
                        val myFolder =
                            MyFolderModel(file.name, numOfFiles.toString(), file.absolutePath, false)
                        folders.add(myFolder)
                    }
                }
            }
            callback?.onCancel()
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.rvFolder)
            folders.sortWith(compareBy({ it.isFile }, { it.nameFolder }))
            recyclerView.adapter = myFolderAdapter
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            val txtTitle = view.findViewById<TextView>(R.id.tvTitle)
            txtTitle.visibility = View.GONE
            val recyclerViewTitle = requireView().findViewById<RecyclerView>(R.id.rvTitle)
            recyclerViewTitle.adapter = folderTitleAdapter
            recyclerViewTitle.layoutManager = LinearLayoutManager(
                recyclerViewTitle.context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            val txtInternalStorage = requireView().findViewById<TextView>(R.id.tvInternalStorage)
            // Jumps to the storage root with position -1, which clears every breadcrumb. It then
            // drops the one parent path that onFolderClick pushed, so Back from the root closes
            // the dialog.
            txtInternalStorage.setOnClickListener {
                onFolderClick("/storage/emulated/0", -1)
                parentPaths.removeLast()
            }
        }

    }

    /**
     * Handles a breadcrumb tap. Titles up to and including position are kept: with [A, B, C] and
     * position 1, the list becomes [A, B]. The parent-path history is reset, so Back can then go
     * up one level only.
     */
    override fun onFolderClick(url: String, position: Int) {
        val file = File(url)
        val myTitleClone = mutableListOf<MyTitleModel>()
        myTitleClone.addAll(myTitleModels)
        myTitleModels.clear()
        myTitleClone.forEachIndexed { index, myTitle ->
            if (index <= position) myTitleModels.add(myTitle)
        }
        folderTitleAdapter.notifyDataSetChanged()
        parentPaths.clear()
        if (fileOnlyMode) {
            if (file.isDirectory) {
                folders.clear()
                file.listFiles()?.forEach { file ->
                    if (file.isFile) {
                        val myFolder = MyFolderModel(
                            file.name,
                            formatSize(file.length()),
                            file.absolutePath,
                            true
                        )
                        folders.add(myFolder)
                    } else {
                        val folderFiles = file.listFiles()
                        val numOfFiles = folderFiles?.size ?: 0
                        val myFolder =
                            MyFolderModel(file.name, numOfFiles.toString(), file.absolutePath, false)
                        folders.add(myFolder)
                    }
                }
                file.parent?.let { parentPaths.add(it) }
                folders.sortWith(compareBy({ it.isFile }, { it.nameFolder }))
                myFolderAdapter.notifyDataSetChanged()
            } else if (file.isFile) {
                callback?.onFolderSelected(file.absolutePath, true)
                dismiss()
            }
        } else {
            openFolder(file)
        }
    }


    @SuppressLint("RestrictedApi")
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val bundle = arguments;
        bundle?.let {
            fileOnlyMode = it.getBoolean("KEY_GET_FILE")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A dialog that the system made again answers the activity that shows it.
        if (callback == null) callback = context as? FolderCallback
    }
    override fun onDestroyView() {
        // Cancels any pending listing coroutine, such as one started by Back, so it does not touch
        // views after they are destroyed.
        job.cancel()
        super.onDestroyView()
    }
    /**
     * Row tap from MyFolderAdapter, passing the tapped entry's path on to selectTargetFolder.
     */
    override fun onFolderClick(index: Int, myFolders: List<MyFolderModel>) {
        selectTargetFolder(myFolders[index].urlFolder)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_custom_get_folder,container)
    }
}
