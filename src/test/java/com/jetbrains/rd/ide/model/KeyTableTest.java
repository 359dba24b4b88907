package com.jetbrains.rd.ide.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyTableTest {
    // A key with bit 27 set has an index past the built-in count; keys n << 9 differ in the bits that equals compares.
    private static final long PAST = 1L << 27;
    
    // intern(second, third) after intern(first, second): the value made for first.
    private static KeyedValue joined(final long first, final long second, final long third) {
        KeyTable.intern(first, second, null);
        return KeyTable.intern(second, third, null);
    }
    
    @Test
    public void mixReadsTheSelectedEntryThenMixesTheKeyIn() {
        final KeyedValue value = KeyTable.intern(101L << 9, 102L << 9, this);
        final KeyedValue entry = KeyTable.lookupOrAdd(1L);
        final long before = entry.mix(0L);
        assertEquals(before, value.mix(1L));
        assertNotEquals(before, entry.mix(0L));
    }
    
    @Test(expected = IllegalArgumentException.class)
    public void internRefusesAFirstKeyThatIsNotPositive() {
        KeyTable.intern(0L, 103L << 9, this);
    }
    
    @Test
    public void internGivesTheValueTheFirstKeyWasJoinedUnder() {
        final KeyedValue value = joined(PAST | 111L << 9, 112L << 9, 113L << 9);
        assertEquals(KeyTable.lookupOrAdd(PAST | 111L << 9), value);
        final KeyedValue builder = KeyTable.intern(114L << 9, 115L << 9, this);
        assertTrue(builder instanceof TreeBuilder);
        assertSame(builder, KeyTable.intern(116L << 9, 117L << 9, this));
    }
    
    @Test
    public void linkChainsValuesAndTagIsMixedIn() {
        final KeyedValue value = joined(121L << 9, 122L << 9, 123L << 9);
        final KeyedValue second = joined(124L << 9, 125L << 9, 126L << 9);
        final KeyedValue third = joined(127L << 9, 128L << 9, 129L << 9);
        value.link(second);
        value.link(third);
        value.link(value);
        // A link back into the chain is refused, as a link to itself is; the builder is shared by every caller.
        final KeyedValue builder = KeyTable.intern(137L << 9, 138L << 9, this);
        third.link(value);
        third.link(builder);
        builder.link(value);
        final long secondBefore = second.mix(0L);
        final long thirdBefore = third.mix(0L);
        value.mix(1L << 13);
        assertNotEquals(secondBefore, second.mix(0L));
        assertNotEquals(thirdBefore, third.mix(0L));
        value.setTag(1L << 13);
        final long tagged = value.mix(0L);
        assertNotEquals(tagged, value.mix(0L));
    }
    
    @Test
    public void lockIsOneSharedObject() {
        assertSame(KeyTable.getLock(), KeyTable.getLock());
    }
    
    @Test
    public void valuesAreOrderedByTopBitsAndComparedByBits() {
        final KeyedValue low = joined(PAST, 131L << 9, 132L << 9);
        final KeyedValue high = joined(PAST | 1L << 8, 133L << 9, 134L << 9);
        assertTrue(low.lessOrEqual(high));
        assertFalse(high.lessOrEqual(low));
        assertTrue(low.lessOrEqual(low));
        assertEquals(KeyTable.lookupOrAdd(PAST), low);
        assertEquals(KeyTable.lookupOrAdd(PAST).hashCode(), low.hashCode());
        assertNotEquals(KeyTable.lookupOrAdd(PAST | 1L << 13), low);
        final KeyedValue builder = KeyTable.intern(135L << 9, 136L << 9, this);
        assertNotEquals(builder, low);
        assertArrayEquals(builder.getShifts(), low.getShifts());
    }
    
    @Test
    public void lookupOrAddGivesABuiltInEntryBelowTheCountElseANewOne() {
        KeyTable.intern(141L << 9, 142L << 9, this);
        assertSame(KeyTable.lookupOrAdd(2L), KeyTable.lookupOrAdd(3L));
        final KeyedValue added = KeyTable.lookupOrAdd(-1L);
        assertNotSame(added, KeyTable.lookupOrAdd(-1L));
        assertEquals(0xFFFFFFFFFFFFL, added.mix(0L));
    }
}
