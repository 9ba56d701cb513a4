/*
 * Keeps two parallel lists, classes and their binders, where a class's position in one list is its
 * binder's position in the other. That position also serves as the RecyclerView view type. indexOf
 * returns -1 when neither an exact class nor any supertype is registered.
 */
package com.norrorel.utils.wordcookies.adapter;

import java.util.ArrayList;

public final class TypeRegistry implements TypeRouter {
    private ArrayList<Class<?>> registeredTypes = null;
    private ArrayList<ItemBinder> binders = null;

    public TypeRegistry() {
        this.registeredTypes = new ArrayList();
        this.binders = new ArrayList();
    }

    @Override
    public final void register(Class<?> type, ItemBinder itemBinder) {
        if (this.registeredTypes.contains(type)) {
            // Registering a class again replaces its binder in place, so its index and view type
            // stay unchanged.
            this.binders.set(this.registeredTypes.indexOf(type), itemBinder);
            return;
        }
        this.registeredTypes.add(type);
        this.binders.add(itemBinder);
    }

    // Exact match first, then the first registered supertype.
    @Override
    public final int indexOf(Class<?> type) {
        int index = this.registeredTypes.indexOf(type);
        if (index < 0) {
            for (int i = 0; i < this.registeredTypes.size(); i++) {
                // For example, with Object registered at index 0 and String not registered, a
                // String item resolves to index 0; once String itself is registered, the exact
                // match wins.
                if (this.registeredTypes.get(i).isAssignableFrom(type)) {
                    return i;
                }
            }
        }
        return index;
    }

    @Override
    public final ItemBinder getBinder(int type) {
        return this.binders.get(type);
    }

    @Override
    public final <T extends ItemBinder> T findBinder(Class<?> type) {
        return (T) getBinder(indexOf(type));
    }
}
