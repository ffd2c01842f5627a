/*
 * Keeps up to 50 objects under string keys in a synchronized, access-ordered map. When a put
 * pushes the size past 50, it evicts the least recently read or written entry.
 */
package com.cj.cache;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 线程安全的LRU缓存
 * 改写LinkedHashMap（按访问顺序排序），在取出数据时促其置尾，
 * 超过maxSize时淘汰最久未使用的条目
 */
public class LRUCache 
{
    //map的最大缓存数量
    private final static int maxSize = 50;
    //用于实现LRU的Map
    private Map mCache = null;

    public LRUCache()
    {
        // The third argument (true) selects access order, so each get moves its entry to the tail
        // and the head is always the least recently used; because get reorders the map, reads need
        // the synchronized wrapper too.
        mCache = Collections.synchronizedMap( new LinkedHashMap( maxSize, 0.75f, true )
        {
            //重写removeEldestEntry方法，当前CACHE的尺寸大于maxSize值时就删除最久未访问的条目
            protected boolean removeEldestEntry( Map.Entry eldest )
            {
                // Called after each put; returning true drops the head, so the size settles back
                // at maxSize.
                return size() > maxSize;
            }
        } );
    }

    //取缓存的大小，用于测试
    public int getSize()
    {
        return mCache.size();
    }

    public void put( String key, Object value )
    {
        mCache.put( key, value );
    }
    public Object get( String key )
    {
        return mCache.get( key );
    }

    public void remove( String key )
    {
        mCache.remove( key );
    }
    public void clear()
    {
        mCache.clear();
    }
    
    public static void main( String[] args )
    {
        LRUCache myLru = new LRUCache();
        myLru.put( "1", "o1" );
        myLru.put( "2", "o2" );
        System.out.println( myLru.get( "1" ) );

        // Trace: after get("1") the order is 2, 1; the 60 puts bring 62 entries, evicting 2, 1 and
        // n1 to n10, so the next line prints 50:null.
        for ( int loop = 1; loop <= 60; loop++ )
        {
            myLru.put( "n" + loop, "replace" );
        }
        //超过maxSize后1已被淘汰
        System.out.println( myLru.getSize() + ":" + myLru.get( "1" ) );


        myLru.clear();
        System.out.println( myLru.getSize() + ":" + myLru.get( "1" ) );
    }
}
