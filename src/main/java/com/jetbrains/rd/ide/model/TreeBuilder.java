package com.jetbrains.rd.ide.model;

import java.util.HashMap;

class TreeBuilder implements KeyedValue {
    private HashMap parents;
    KeyedValue delegate;
    private long tag;
    private static TreeBuilder instance;
    
    static {
        TreeBuilder.instance = new TreeBuilder();
    }
    
    private TreeBuilder() {
        this.parents = new HashMap();
        KeyTable.reset(this);
    }
    
    static void check(final boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }
    
    static KeyedValue join(final KeyedValue first, final KeyedValue second) {
        final KeyedValue parent = (KeyedValue)TreeBuilder.instance.parents.get(first);
        TreeBuilder.instance.parents.put(second, first);
        if (parent == null) {
            return TreeBuilder.instance;
        }
        return parent;
    }
    
    void refresh() {
        KeyTable.initTables(this);
    }
    
    void complete() {
    }
    
    @Override
    public long mix(final long value) {
        final long result = KeyTable.lookupOrAdd(value).mix(value ^ this.tag);
        if (this.delegate != null) {
            this.delegate.mix(value);
        }
        return result;
    }
    
    @Override
    public void setTag(final long tag) {
        this.tag = tag;
    }
    
    @Override
    public void link(final KeyedValue delegate) {
        if (!KeyTable.leadsTo(delegate, this)) {
            if (this.delegate == null) {
                this.delegate = delegate;
            }
            else {
                this.delegate.link(delegate);
            }
        }
    }
    
    @Override
    public boolean lessOrEqual(final KeyedValue keyedValue) {
        return true;
    }
    
    @Override
    public int[] getShifts() {
        return KeyTable.shiftTable;
    }
}
