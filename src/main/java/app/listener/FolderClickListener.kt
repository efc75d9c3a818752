/*
 * Reports a tapped folder as its index in the given list.
 */
package app.listener

import app.media.model.MyFolderModel

fun interface FolderClickListener {
    fun onFolderClick(index: Int, myFolders: List<MyFolderModel>)
}
