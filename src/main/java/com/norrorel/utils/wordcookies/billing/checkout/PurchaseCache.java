/*
 * An in-memory Checkout cache that stores entries in a HashMap keyed by cache key, so nothing
 * survives the process. Lookups, inserts and removals go straight to the map, and init has nothing
 * to load.
 */
package com.norrorel.utils.wordcookies.billing.checkout;

import org.solovyev.android.checkout.Cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Simple implementation of a {@link Cache} which exists in memory only.
 */
final class PurchaseCache implements Cache {

	private final Map<Key, Entry> entries;

	/**
	 * Constructs a new {@link PurchaseCache}.
	 */
	PurchaseCache() {
		entries = new HashMap<Key, Entry>();
	}

	@Override
	public final Entry get( final Key key ) {
		return entries.get( key );
	}

	@Override
	public final void put( final Key key, final Entry value ) {
		entries.put( key, value );
	}

	@Override
	public final void init() {
	}

	@Override
	public final void remove( final Key key ) {
		entries.remove( key );
	}

	@Override
	public final void removeAll( final int requestCode ) {
		final Iterator<Map.Entry<Key, Entry>> iter = entries
				.entrySet().iterator();
		while ( iter.hasNext() ) {
			// Removes entries whose key type equals the request code, through the iterator so the
			// map can be changed during the walk without a ConcurrentModificationException.
			if ( iter.next().getKey().type == requestCode ) {
				iter.remove();
			}
		}
	}

	@Override
	public final void clear() {
		entries.clear();
	}
}
