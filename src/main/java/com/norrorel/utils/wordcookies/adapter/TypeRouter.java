package com.norrorel.utils.wordcookies.adapter;

/**
 * Maps item classes to view-type indexes, and each index to its ItemBinder.
 */
public interface TypeRouter {
    ItemBinder getBinder(int i);

    <T extends ItemBinder> T findBinder(Class<?> cls);

    int indexOf(Class<?> cls);

    void register(Class<?> cls, ItemBinder itemBinder);
}
