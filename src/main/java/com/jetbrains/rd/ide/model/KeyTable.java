package com.jetbrains.rd.ide.model;

import java.util.ArrayList;
import java.util.Vector;

public class KeyTable implements KeyedValue {
    private long bits;
    private int[] shifts;
    private KeyedValue delegate;
    private long tag;
    private long[] powers;
    private static long[] bitMasks;
    static int[] salts;
    private static int indexStartBit = 49;
    private static int cloneInterval;
    private static int maxDepth = 10;
    private static Vector extras;
    private static ArrayList cache;
    private static int cachedCount;
    private static Object lock;
    
    static {
        KeyTable.cloneInterval = 128;
        KeyTable.bitMasks = new long[64];
        long mask = 1L;
        for (int i = 0; i < 64; i++) {
            KeyTable.bitMasks[i] = mask;
            mask <<= 1;
        }
        KeyTable.lock = new Object();
        KeyTable.extras = new Vector();
        KeyTable.cache = new ArrayList();
        initialize();
        KeyTable.cachedCount = KeyTable.cache.size();
        sortCache();
    }
    
    public static Object getLock() {
        return KeyTable.lock;
    }
    
    public static KeyedValue intern(final long first, final long second, final Object extra) {
        TreeBuilder.check(first > 0L);
        final KeyedValue a = TreeBuilder.join(newNode(first), newNode(second));
        if (extra != null) {
            KeyTable.extras.add(extra);
        }
        return a;
    }
    
    static KeyedValue lookupOrAdd(final long key) {
        final int index = (int)extractBits(key, KeyTable.indexStartBit, 63, KeyTable.salts, KeyTable.bitMasks);
        if (index < KeyTable.cachedCount) {
            return (KeyedValue)KeyTable.cache.get(index);
        }
        if (KeyTable.cache.size() % KeyTable.cloneInterval == 0) {
            KeyTable.salts = (int[])KeyTable.salts.clone();
        }
        final KeyTable keyTable = new KeyTable(key);
        KeyTable.cache.add(keyTable);
        return keyTable;
    }
    
    private static KeyedValue newNode(final long key) {
        return new KeyTable(key);
    }
    
    static void reset(final TreeBuilder treeBuilder) {
        KeyTable.cachedCount = KeyTable.cache.size();
        sortCache();
        treeBuilder.refresh();
    }
    
    static void initTables(final TreeBuilder treeBuilder) {
        sortCache();
        final int[] table = new int[64];
        KeyTable.salts = table;
        table[0] = -19;
        table[1] = -58;
        table[2] = -29;
        table[3] = -37;
        table[4] = -54;
        table[5] = -43;
        table[6] = -54;
        table[7] = -55;
        table[8] = -48;
        table[9] = -27;
        table[10] = -31;
        table[11] = -2;
        table[12] = -6;
        table[13] = 2;
        table[14] = -1;
        table[15] = 1;
        table[16] = -27;
        table[17] = -12;
        table[18] = 6;
        table[19] = 19;
        table[20] = -12;
        table[21] = -12;
        table[22] = -15;
        table[23] = -29;
        table[24] = -1;
        table[25] = 1;
        table[26] = -35;
        table[27] = -36;
        table[28] = -19;
        table[29] = 12;
        table[30] = -4;
        table[31] = 29;
        table[32] = 12;
        table[33] = 12;
        table[34] = 4;
        table[35] = -16;
        table[36] = 27;
        table[37] = 15;
        table[38] = -8;
        table[39] = -18;
        table[40] = 37;
        table[41] = 31;
        table[42] = -8;
        table[43] = 27;
        table[44] = -9;
        table[45] = -9;
        table[46] = 8;
        table[47] = 19;
        table[48] = 43;
        table[49] = -6;
        table[50] = 8;
        table[51] = 16;
        table[52] = 29;
        table[53] = 9;
        table[54] = 9;
        table[55] = 6;
        table[56] = 48;
        table[57] = 18;
        table[58] = 54;
        table[59] = 58;
        table[60] = 54;
        table[61] = 35;
        table[62] = 55;
        table[63] = 36;
        treeBuilder.complete();
    }
    
    private KeyTable(final long bits) {
        this.bits = bits;
        this.shifts = KeyTable.salts;
        this.powers = KeyTable.bitMasks;
    }
    
    @Override
    public long mix(final long value) {
        final long prefix = this.bitRange(8, 55);
        this.bits ^= (value ^ this.tag);
        if (this.delegate != null) {
            this.delegate.mix(value);
        }
        return prefix;
    }
    
    @Override
    public void setTag(final long tag) {
        this.tag = tag;
    }
    
    @Override
    public void link(final KeyedValue delegate) {
        if (this != delegate) {
            if (this.delegate == null) {
                this.delegate = delegate;
            }
            else {
                this.delegate.link(delegate);
            }
        }
    }
    
    @Override
    public int hashCode() {
        return (int)this.prefix(8);
    }
    
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof KeyTable) {
            return this.prefix(56) == ((KeyTable)o).prefix(56);
        }
        return false;
    }
    
    @Override
    public boolean lessOrEqual(final KeyedValue keyedValue) {
        if (this == keyedValue) {
            return true;
        }
        if (keyedValue instanceof KeyTable) {
            return this.bitRange(56, 63) - ((KeyTable)keyedValue).bitRange(56, 63) <= 0L;
        }
        return true;
    }
    
    @Override
    public int[] getShifts() {
        return this.shifts;
    }
    
    private long prefix(final int count) {
        return this.bitRange(0, count - 1);
    }
    
    private long bitRange(final int from, final int to) {
        return extractBits(this.bits, from, to, this.shifts, this.powers);
    }
    
    // Moves each set bit by its entry in the shift table, then keeps only bits from..to of the result.
    private static long extractBits(final long value, final int from, final int to, final int[] shiftTable, final long[] masks) {
        long result = 0L;
        final int length = shiftTable.length;
        for (int i = 0; i < length; ++i) {
            long bit = value & KeyTable.bitMasks[i];
            final int shift = shiftTable[i];
            if (bit != 0L) {
                if (shift > 0) {
                    bit >>>= shift;
                }
                else if (shift < 0) {
                    bit <<= ~shift + 1;
                }
                result |= bit;
            }
        }
        final int width = 64;
        long range = result;
        final int leftShift = width - 1 - to;
        if (leftShift > 0) {
            range <<= leftShift;
        }
        final int rightShift = from + width - 1 - to;
        if (rightShift > 0) {
            range >>>= rightShift;
        }
        return range;
    }
    
    private static void sortCache() {
        mergeSort(0, KeyTable.cache.size() - 1, KeyTable.cache, new ArrayList(KeyTable.cache), 0);
    }
    
    // Sorting stops recursing below maxDepth; deeper ranges are only merged.
    private static void mergeSort(final int low, final int high, final ArrayList list, final ArrayList buffer, int depth) {
        if (low < high) {
            final int middle = low + (high - low) / 2;
            depth++;
            if (depth < KeyTable.maxDepth) {
                mergeSort(low, middle, list, buffer, depth);
                mergeSort(middle + 1, high, list, buffer, depth);
            }
            merge(low, middle, high, list, buffer);
        }
    }
    
    private static void merge(int low, final int middle, final int high, final ArrayList list, final ArrayList buffer) {
        int left = low;
        int right = middle + 1;
        for (int i = low; i <= high; i++) {
            buffer.set(i, list.get(i));
        }
        while (left <= middle && right <= high) {
            KeyedValue next;
            if (((KeyedValue)buffer.get(left)).lessOrEqual((KeyedValue)buffer.get(right))) {
                next = (KeyedValue)buffer.get(left++);
            }
            else {
                next = (KeyedValue)buffer.get(right++);
            }
            list.set(low, next);
            low++;
        }
        for (; left <= middle; left++) {
            list.set(low, buffer.get(left));
            low++;
        }
    }
}
