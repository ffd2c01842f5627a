/*
 * Outputs the rendered body of a JSP tag and caches it in an LRUCache stored under lru_ plus id in
 * the session or application, so later hits on the same key skip evaluating the body. doStartTag
 * finds or creates the cache, then either loads a hit into sBody or asks for a buffered body. On a
 * miss, doAfterBody captures that body and stores it. doEndTag trims sBody, writes it to the page
 * or to the page variable named by res, then resets every attribute.
 */
package com.cj.cache;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <p>Title: 能缓存内容（任意嵌套复杂度）并输出的客制标签（LRU）</p>
 */
public class LRUCacheTag extends BodyTagSupport
{
    //页面缓存还是session级的缓存
    private String scope = "session";
    //缓存的ID，用于区分不同的缓存组
    private String id = null;
    //数据存取的key如：select_1
    private String key = null;
    //输出到页面变量的名称，为null时直接输出
    private String res = null;
    //标签内容
    private String sBody = null;
    //缓存对象
    LRUCache cache = null;
    private final static String LRU = "lru_";
    private PageContext pageContext;

    public void setRes( String res ) { this.res = res; }
    public String getRes() { return res; }

    public void setId( String id ) { this.id = id; }
    public String getId() { return id; }

    public void setScope( String scope ) { this.scope = scope; }
    public String getScope() { return scope; }

    public void setKey( String key ) { this.key = key; }
    public String getKey() { return key; }

    public void setPageContext( PageContext pageContext ) { this.pageContext = pageContext; }

    //标签起始判断标签是缓存还是新标签
    public int doStartTag()
    {
        // A null cache only comes from a session-scoped page with no session; the body is then
        // rendered but never stored.
        cache = this.getCache( scope, id );

        //缓存中已有key对应的内容时使用缓存，跳过标签体；输出统一在doEndTag中处理
        if ( cache != null && ( sBody = ( String )cache.get( key ) ) != null )
            return SKIP_BODY;

        //返回EVAL_BODY_BUFFERED表示缓存还为null
        return EVAL_BODY_BUFFERED;
    }

    //标签体解析完成后（未使用缓存时），存入缓存
    public int doAfterBody()
    {
        BodyContent tagBody = this.getBodyContent();

        if ( tagBody != null )
        {
            // The body is stored untrimmed; doEndTag trims on every output, so a hit and a miss
            // print the same text.
            sBody = tagBody.getString();
            //清空标签体内容，输出则在doEndTag中
            tagBody.clearBody();

            if( cache != null )
                cache.put( key, sBody );
        }

        // SKIP_BODY ends after one pass, so the body is evaluated once per miss.
        return SKIP_BODY;
    }

    public int doEndTag() throws JspException
    {
        // A miss with no body content leaves sBody null, which is output as an empty string.
        if ( sBody == null )
            sBody = "";
        else
            sBody = sBody.trim();

        if ( res != null )
            pageContext.setAttribute( res, sBody, PageContext.PAGE_SCOPE );
        else
        {
            try { pageContext.getOut().write( sBody ); }
            catch ( Exception er ) { throw new JspException( er.toString() ); }
        }

        //清空临时变量
        dropData();

        return EVAL_PAGE;
    }

    //销毁
    public void release() { dropData(); }

    /**
     * Restores the attribute defaults, with scope back to session, so a reused handler does not
     * carry over the previous tag's id, key or res.
     */
    private void dropData(){
        id = null;
        scope = "session";
        key = null;
        res = null;
        sBody = null;
        cache = null;
    }

    //判断是session级还是application级，同时创建缓存类
    private LRUCache getCache( String scope, String id )
    {
        LRUCache lrCache ;

        //使用session级
        if ( "session".equals( scope ) )
        {
            //判断session是否存在
            HttpSession mySession = pageContext.getSession();
            if ( mySession == null )
                return null;

            //考虑到JSP为多线程则有必要同步到session
            synchronized ( mySession )
            {
                //看缓存类是否存在，在session中以id为缓存类的数据的缓存类，格式为：lru_id值
                lrCache = ( LRUCache )pageContext.getAttribute( LRU + id, PageContext.SESSION_SCOPE );

                //判断缓存类是否存在，如若不存在新建一个并存在到session中
                if ( lrCache == null )
                {
                    lrCache = new LRUCache();

                    pageContext.setAttribute( LRU + id, lrCache, PageContext.SESSION_SCOPE );
                }
            }

            return lrCache;
        }
        else
        {
            //使用application级，同步到application
            ServletContext myApp = pageContext.getServletContext();
            // Any scope other than session, including an unknown value, uses the application-wide
            // cache shared by all users.
            synchronized ( myApp )
            {
                //看缓存类是否存在，在application中以id为缓存类的数据的缓存类，格式为：lru_id值
                lrCache = ( LRUCache )pageContext.getAttribute( LRU + id, PageContext.APPLICATION_SCOPE );

                //判断缓存类是否存在，如若不存在新建一个并存在到application中
                if ( lrCache == null )
                {
                    lrCache = new LRUCache();

                    pageContext.setAttribute( LRU + id, lrCache, PageContext.APPLICATION_SCOPE );
                }
            }

            return lrCache;
        }
    }
}
