/*
 * Lookup contract shared by the adapter and the registry: register class and binder pairs, map a
 * class to an index, and map an index to a binder.
 */
package com.norrorel.utils.wordcookies.adapter;

public interface TypeRouter {
    ItemBinder getBinder(int type);

    <T extends ItemBinder> T findBinder(Class<?> type);

    int indexOf(Class<?> type);

    void register(Class<?> type, ItemBinder binder);
}
