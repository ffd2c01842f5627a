/*
 * Empties, at the end tag, the LRUCache stored under lru_ plus id in session or application scope,
 * unless cond is false. It only looks the cache up and never creates one. Clearing a cache that no
 * caching tag has built yet does nothing.
 */
package com.cj.cache;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <p>Title: 清空LRU缓存的客制标签</p>
 */
public class LRUClearTag extends BodyTagSupport {
    //页面缓存还是session级的缓存
    private String scope = "session";
    //缓存的ID，用于区分不同的缓存组
    private String id = null;
    //为true时才清空缓存
    private boolean cond = true;
    private final static String LRU = "lru_";
    private PageContext pageContext;

    public void setCond(boolean cond) {
        this.cond = cond;
    }

    public boolean getCond() {
        return cond;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getScope() {
        return scope;
    }

    public void setPageContext(PageContext pageContext) {
        this.pageContext = pageContext;
    }

    //根据cond清空指定的缓存
    public int doEndTag() throws JspException {
        //cond为true且缓存存在时才进行清除操作
        if (cond) {
            LRUCache lrCache = getCache(scope, id);
            if (lrCache != null) {
                lrCache.clear();
            }
        }

        //清空临时变量
        dropData();

        return EVAL_PAGE;
    }

    //销毁
    public void release() {
        dropData();
    }

    /**
     * cond goes back to true, so a reused handler clears by default unless the next tag sets cond
     * again.
     */
    private void dropData() {
        id = null;
        scope = "session";
        cond = true;
    }

    /**
     * Any scope other than session reads the application attribute; a missing attribute returns
     * null, which doEndTag skips.
     */
    private LRUCache getCache(String scope, String id) {
        //按scope从session或application中取缓存
        if ("session".equals(scope)) {
            return (LRUCache) pageContext.getAttribute(LRU + id,
                PageContext.SESSION_SCOPE);
        } else {
            return (LRUCache) pageContext.getAttribute(LRU + id,
                PageContext.APPLICATION_SCOPE);
        }
    }
}
