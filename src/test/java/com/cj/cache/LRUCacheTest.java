/*
 * Tests LRUCache directly, without a container: its limit of 50 entries, eviction of the least
 * recently used entry where a get counts as a use, and the remove and clear operations.
 */
package com.cj.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LRUCacheTest
{
    @Test
    public void the51stKeyEvictsTheLeastRecentlyUsedEntryAndGetRefreshes()
    {
        LRUCache cache = new LRUCache();
        for ( int loop = 1; loop <= 50; loop++ )
            cache.put( "k" + loop, "v" + loop );

        // k1 is read and so becomes the most recently used; k2 is now the eldest.
        assertEquals( "v1", cache.get( "k1" ) );
        // The 51st distinct key takes the size past 50 and evicts k2, because the read of k1 made
        // k2 the least recently used.
        cache.put( "k51", "v51" );

        assertEquals( 50, cache.getSize() );
        assertNull( cache.get( "k2" ) );
        assertEquals( "v1", cache.get( "k1" ) );
        assertEquals( "v51", cache.get( "k51" ) );
    }

    @Test
    public void removeDropsOneKeyAndClearEmptiesTheCache()
    {
        LRUCache cache = new LRUCache();
        cache.put( "a", "1" );
        cache.put( "b", "2" );

        cache.remove( "a" );
        assertNull( cache.get( "a" ) );
        assertEquals( "2", cache.get( "b" ) );

        cache.clear();
        assertEquals( 0, cache.getSize() );
        assertNull( cache.get( "b" ) );
    }
}
