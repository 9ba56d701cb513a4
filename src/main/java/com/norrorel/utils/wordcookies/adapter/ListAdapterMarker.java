package com.norrorel.utils.wordcookies.adapter;

/**
 * The game's marker for its list adapters.
 */
public interface ListAdapterMarker {
}
