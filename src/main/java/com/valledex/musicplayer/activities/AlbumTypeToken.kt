package com.valledex.musicplayer.activities

import app.media.model.Album
import reflect.TypeTokenBase

/**
 * Supplies the Album type that Gson uses when parsing the album extra.
 */
class AlbumTypeToken : TypeTokenBase<Album>()
