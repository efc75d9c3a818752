/*
 * Supplies Gson with the generic type for reading an Album from JSON.
 */
package com.valledex.musicplayer.activities

import app.media.model.Album
import com.google.gson.reflect.TypeToken

class AlbumTypeToken : TypeToken<Album>()
