/*
 * Gson type token for reading saved band levels as HashMap<Short, Integer>.
 */
package com.valledex.musicplayer.activities;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class BandMapTypeToken extends TypeToken<HashMap<Short, Integer>> {
    public BandMapTypeToken() {
    }
}
