package com.norrorel.utils.wordcookies.billing.checkout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Simple implementation of a {@link PurchaseStore} which exists in memory only.
 */
final class PurchaseCache implements PurchaseStore {

	/**
	 * Not synchronized, so concurrent use needs outside locking.
	 */
	private final Map<PurchaseKey, PurchaseRecord> entries;

	/**
	 * Constructs a new {@link PurchaseCache}.
	 */
	PurchaseCache() {
		entries = new HashMap<PurchaseKey, PurchaseRecord>();
	}

	@Override
	public final PurchaseRecord get( final PurchaseKey key ) {
		return entries.get( key );
	}

	@Override
	public final void put( final PurchaseKey key, final PurchaseRecord value ) {
		entries.put( key, value );
	}

	@Override
	public final void remove( final PurchaseKey key ) {
		entries.remove( key );
	}

	@Override
	public final void removeByCode( final int requestCode ) {
		// Removes through the iterator, because removing from the map while iterating would throw
		// ConcurrentModificationException.
		final Iterator<Map.Entry<PurchaseKey, PurchaseRecord>> iter = entries
				.entrySet().iterator();
		while ( iter.hasNext() ) {
			if ( iter.next().getKey().code == requestCode ) {
				iter.remove();
			}
		}
	}
}
