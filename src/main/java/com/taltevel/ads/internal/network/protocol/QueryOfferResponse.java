package com.taltevel.ads.internal.network.protocol;

/**
 * The answer to an offer query, kept as its fields.
 */
public final class QueryOfferResponse extends FieldMessage {
}
