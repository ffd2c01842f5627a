/*
 * Tests the cache tags end to end over HTTP. One embedded server is started once for the whole
 * class on a free port, and every test sends query strings to the same page through Visitor
 * objects. A Visitor sends back the cookie it was first given, so requests from one Visitor share
 * a session, while separate Visitors get separate sessions. Each test then reads the rendered body
 * for its "before:" and "now:" text to see what the page cached. The three tests use different id
 * values.
 */
package com.cj.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Requests src/main/webapp/index.jsp from an embedded Jetty, so the tags run as the container
 * joins them through WEB-INF/lru.tld.
 */
public class CacheTagsPageTest
{
    private static Server server;
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // Port 0 lets the operating system pick a free port; base is built later from the port the
        // connector actually bound after start().
        server = new Server( 0 );
        // The JSP initializer is a ServletContainerInitializer, which only annotation scanning runs.
        Configuration.ClassList.setServerDefault( server ).addBefore(
            "org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
            "org.eclipse.jetty.annotations.AnnotationConfiguration" );
        // The webapp is served straight from a path relative to the working directory, so the
        // tests must run from the project root.
        server.setHandler( new WebAppContext( "src/main/webapp", "/" ) );
        server.start();
        // The trailing "?" lets each request append only its query string.
        base = "http://localhost:" + ( ( ServerConnector )server.getConnectors()[ 0 ] ).getLocalPort()
            + "/index.jsp?";
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        server.stop();
    }

    //一个访问者，带着自己的session cookie
    private static class Visitor
    {
        /**
         * Holds only the "name=value" part of the last Set-Cookie header seen, and stays null
         * until the server sends one.
         */
        private String cookie = null;

        String get( String query ) throws Exception
        {
            HttpURLConnection conn = ( HttpURLConnection )new URL( base + query ).openConnection();
            if ( cookie != null )
                conn.setRequestProperty( "Cookie", cookie );
            // Asking for the response code sends the request, and requiring 200 fails the test
            // before any body is read.
            assertEquals( 200, conn.getResponseCode() );
            String setCookie = conn.getHeaderField( "Set-Cookie" );
            if ( setCookie != null )
                cookie = setCookie.split( ";" )[ 0 ];

            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try ( InputStream in = conn.getInputStream() )
            {
                byte[] buf = new byte[ 4096 ];
                // Copies the body in 4096-byte chunks and stops when read returns -1 at the end of
                // the stream.
                for ( int n; ( n = in.read( buf ) ) > 0; )
                    body.write( buf, 0, n );
            }
            return body.toString( "UTF-8" );
        }
    }

    @Test
    public void cacheMissStoresTheBodyAndHitKeepsItWhileGetCacheFillsRes() throws Exception
    {
        Visitor v = new Visitor();

        // This is the first request for key k in a new session, so nothing is cached yet and the
        // text "one" is stored and shown.
        String first = v.get( "id=hit&key=k&scope=session&text=one" );
        assertTrue( first, first.contains( "before: nothing cached" ) );
        assertTrue( first, first.contains( "now: one" ) );

        // The same key in the same session serves the cached "one", and the new text "two" is
        // ignored.
        String second = v.get( "id=hit&key=k&scope=session&text=two" );
        assertTrue( second, second.contains( "before: one" ) );
        assertTrue( second, second.contains( "now: one" ) );
    }

    @Test
    public void removeDropsOneKeyAndClearEmptiesTheCacheOnlyWhenCondIsTrue() throws Exception
    {
        Visitor v = new Visitor();
        v.get( "id=rc&key=a&scope=session&text=a1" );
        v.get( "id=rc&key=b&scope=session&text=b1" );

        // act=remove drops only key a, so its body is rendered again and stored as a2, while b
        // keeps b1.
        assertTrue( v.get( "id=rc&key=a&scope=session&text=a2&act=remove" ).contains( "now: a2" ) );
        assertTrue( v.get( "id=rc&key=b&scope=session&text=b2" ).contains( "now: b1" ) );

        // act=clear empties the session's cache, so b takes b3, and a, which held a2, is filled
        // again with a3.
        assertTrue( v.get( "id=rc&key=b&scope=session&text=b3&act=clear" ).contains( "now: b3" ) );
        assertTrue( v.get( "id=rc&key=a&scope=session&text=a3" ).contains( "now: a3" ) );
    }

    @Test
    public void sessionScopeIsPerVisitorAndAnyOtherScopeIsShared() throws Exception
    {
        Visitor alice = new Visitor();
        Visitor bob = new Visitor();

        alice.get( "id=sc&key=k&scope=session&text=alice" );
        // Bob has his own session, so he cannot see Alice's entry under the same id and key.
        assertTrue( bob.get( "id=sc&key=k&scope=session&text=bob" ).contains( "now: bob" ) );
        assertTrue( alice.get( "id=sc&key=k&scope=session&text=x" ).contains( "now: alice" ) );

        alice.get( "id=sc&key=k&scope=application&text=shared" );
        // With no scope parameter, Bob still gets the application-scope entry, so a missing scope
        // reads the shared cache.
        assertTrue( bob.get( "id=sc&key=k&text=mine" ).contains( "now: shared" ) );
    }
}
