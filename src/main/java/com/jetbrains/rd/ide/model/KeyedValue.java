package com.jetbrains.rd.ide.model;

public interface KeyedValue {
    long mix(long value);
    
    void setTag(long tag);
    
    void link(KeyedValue delegate);
    
    boolean lessOrEqual(KeyedValue keyedValue);
    
    int[] getShifts();
}
