package com.valledex.musicplayer.activities;

import reflect.TypeTokenBase;

import java.util.HashMap;

/**
 * Keeps the full HashMap<Short, Integer> type for Gson, so saved keys and values load with those
 * types.
 */
public final class BandMapTypeToken extends TypeTokenBase<HashMap<Short, Integer>> {
    BandMapTypeToken() {
    }
}
