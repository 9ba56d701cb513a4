/*
 * Maps primitive int keys to values without boxing the keys, using a power-of-two bucket array
 * with chained entries. get and put pick a bucket by masking the key with capacity minus one. put
 * prepends new entries and doubles the table once the entry count passes three quarters of
 * capacity. The iterator walks buckets in index order and each chain in link order. clone copies
 * every bucket chain so the copy's structure can change independently, while the stored values
 * stay shared.
 */
package com.norrorel.utils.wordcookies.sound;

import java.util.Iterator;

public final class IntHashMap<T> implements Cloneable, Iterable<IntHashMap.Entry<T>>
{
    /**
     * Kept a power of two so that capacity - 1 works as a bit mask; it starts at 1 and the
     * constructor doubles it up to 16.
     */
    private int capacity = 1;
    private Entry<T>[] table;
    private int mask;
    private int size;
    /**
     * Resize point at 75% of capacity, e.g. 12 for the initial 16 buckets.
     */
    private int threshold;

    public final Object clone()
            throws CloneNotSupportedException
    {
        return deepCopy();
    }

    public IntHashMap()
    {
        this((byte) 0);
    }

    /**
     * The byte argument is not read; it only gives this constructor a signature distinct from the
     * public one.
     */
    private IntHashMap(byte ignored)
    {
        while (this.capacity < 16) {
            this.capacity <<= 1;
        }
        this.threshold = (int)(this.capacity * 0.75F);
        this.table = new Entry[this.capacity];
        this.mask = (this.capacity - 1);
    }

    private IntHashMap<T> deepCopy()
    {
        try
        {
            // super.clone copies capacity, mask, size and threshold but shares the table array, so
            // a fresh table of copied chains is put in its place.
            IntHashMap copy = (IntHashMap)super.clone();
            Entry[] newTable = new Entry[this.table.length];
            for (int i = -1 + this.table.length; i >= 0; i--) {
                if (this.table[i] != null) {
                    newTable[i] = this.table[i].copy();
                }
            }
            copy.table = newTable;
            return copy;
        }
        catch (CloneNotSupportedException e) {}
        return null;
    }

    public final T get(int key)
    {
        // Masking keeps any key in range: -1 & 15 = 15 and 17 & 15 = 1, so keys 1 and 17 share a
        // bucket and are told apart by the chain walk.
        int i = key & this.mask;
        Entry entry = this.table[i];
        while (entry != null) {
            if (entry.key == key) {
                return (T) entry.value;
            }
            entry = entry.next;
        }
        return null;
    }

    public final T put(int key, T value)
    {
        int i = key & this.mask;
        for (Entry<T> entry = this.table[i]; entry != null; entry = entry.next) {
            if (entry.key == key)
            {
                T oldValue = entry.value;
                entry.value = value;
                return oldValue;
            }
        }
        // New entries go at the head of the chain, so the newest key in a bucket is found first.
        this.table[i] = new Entry(key, value, this.table[i]);
        // The post-increment compares the count before this insert, so with threshold 12 the 13th
        // distinct key triggers growth to 32 buckets (threshold 24, mask 31); replacing an
        // existing key returns above and never counts.
        if (this.size++ >= this.threshold)
        {
            // Double the table and move every chain into it
            int newCapacity = 2 * this.capacity;
            Entry[] newTable = new Entry[newCapacity];
            Entry<T>[] oldTable = this.table;
            int newMask = newCapacity - 1;
            for (int m = 0; m < oldTable.length; m++)
            {
                Entry<T> entry = oldTable[m];
                if (entry == null) {
                    continue;
                }
                oldTable[m] = null;
                for (;;)
                {
                    Entry<T> next = entry.next;
                    // Each entry is re-bucketed with the wider mask, e.g. keys 1 and 17 split into
                    // buckets 1 and 17 of a 32-slot table; prepending reverses each chain's order.
                    int bucket = entry.key & newMask;
                    entry.next = newTable[bucket];
                    newTable[bucket] = entry;
                    if (next == null) {
                        break;
                    }
                    entry = next;
                }
            }
            this.table = newTable;
            this.capacity = newCapacity;
            this.threshold = ((int) (newCapacity * 0.75F));
            this.mask = (-1 + this.capacity);
        }

        // Reached only when the key was absent.
        return null;
    }

    public final Iterator<Entry<T>> iterator()
    {
        return new EntryIterator();
    }

    final class EntryIterator implements Iterator
    {
        private IntHashMap map;
        private int index = 0;
        private int count = 0;
        private IntHashMap.Entry<T> current;

        @Override
        public final Object next()
        {
            // count stops the walk after size entries; while count < size an entry remains in a
            // later bucket, so the do-while below finds one before passing the end of the table.
            if (this.count >= this.map.size) {
                throw new IllegalStateException("No more elements!");
            }
            // The current chain is finished before moving on to the next bucket.
            if (this.current != null)
            {
                IntHashMap.Entry<T> e = this.current;
                this.current = this.current.next;
                this.count = (1 + this.count);
                return e;
            }
            do
            {
                // index is advanced before reading because the current bucket was already taken,
                // either by the constructor or by a previous advance.
                this.index = (1 + this.index);
                this.current = this.map.table[this.index];
            } while (this.current == null);
            IntHashMap.Entry<T> e = this.current;
            this.current = this.current.next;
            this.count = (1 + this.count);

            return e;
        }

        @Override
        public final boolean hasNext()
        {
            return this.count < this.map.size;
        }

        /**
         * Entries cannot be removed through the iterator; this call has no effect.
         */
        @Override
        public final void remove()
        {
        }

        public EntryIterator()
        {
            this.map = IntHashMap.this;
            // Bucket 0 is loaded up front, so next only advances index once this chain is used up.
            this.current = IntHashMap.this.table[0];
        }
    }

    public final static class Entry<T> implements Cloneable
    {
        final int key;
        T value;
        Entry<T> next;

        public final Object clone()
                throws CloneNotSupportedException
        {
            return copy();
        }

        Entry(int key, T value, Entry<T> next)
        {
            this.key = key;
            this.value = value;
            this.next = next;
        }

        public final String toString()
        {
            return this.key + " => " + this.value;
        }

        public final Entry<T> copy()
        {
            try
            {
                Entry copy = (Entry)super.clone();
                // The rest of the chain is copied recursively, so recursion depth equals the chain
                // length; the value reference is shared, not copied.
                copy.next = (this.next != null ? this.next.copy() : null);
                return copy;
            }
            catch (CloneNotSupportedException e) {}
            return null;
        }
    }
}
