/*
 * Prints the cached string for key from the LRUCache under lru_ plus id. When the cache or key is
 * missing, it falls back to the tag body but never stores it. doStartTag tries the cache and only
 * buffers the body on a miss, and doAfterBody captures that body. doEndTag trims the result and
 * outputs it to the page or to the res page variable, then resets its attributes.
 */
package com.cj.cache;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <p>Title: 读取LRU缓存内容（无缓存时解析标签体）并输出的客制标签</p>
 */
public class LRUGetCacheTag extends BodyTagSupport
{
    //页面缓存还是session级的缓存
    private String scope = "session";
    //缓存的ID，用于区分不同的缓存组
    private String id = null;
    //数据存取的key
    private String key = null;
    //输出到页面变量的名称，为null时直接输出
    private String res = null;

    private String sBody = null;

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
        // This lookup never creates a cache, so until another tag has built and filled one, every
        // request is a miss that renders the body.
        LRUCache lrCache = this.getCache( scope, id );

        //缓存中已有key对应的内容时使用缓存，跳过标签体；输出统一在doEndTag中处理
        if ( lrCache != null && ( sBody = ( String )lrCache.get( key ) ) != null )
            return SKIP_BODY;

        //返回EVAL_BODY_BUFFERED表示缓存还为null
        return EVAL_BODY_BUFFERED;
    }

    //标签体解析完成后（未使用缓存时），取出内容
    public int doAfterBody()
    {
        BodyContent tagBody = this.getBodyContent();

        if ( tagBody != null )
        {
            sBody = tagBody.getString();
            //清空标签体内容，输出则在doEndTag中
            tagBody.clearBody();
        }

        return SKIP_BODY;
    }

    public int doEndTag() throws JspException
    {
        if ( sBody == null )
            sBody = "";
        else
            sBody = sBody.trim();

        if ( res != null )
            pageContext.setAttribute( res, sBody, PageContext.PAGE_SCOPE );
        else
        {
            // A write failure is rethrown as a JspException carrying only the cause's toString
            // text, so the page stops at this tag.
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
     * scope resets to session so the next reuse starts from the declared defaults.
     */
    private void dropData(){
        id = null;
        scope = "session";
        key = null;
        res = null;
        sBody = null;
    }

    //按scope从session或application中取缓存
    private LRUCache getCache( String scope, String id )
    {
        if ( "session".equals( scope ) )
            return ( LRUCache )pageContext.getAttribute( LRU + id, PageContext.SESSION_SCOPE );
        else
            return ( LRUCache )pageContext.getAttribute( LRU + id, PageContext.APPLICATION_SCOPE );
    }
}
