package com.taltevel.ads;

/**
 * The host's hook for client info; the SDK only keeps it.
 */
public interface ClientInfoCallBack {
}
