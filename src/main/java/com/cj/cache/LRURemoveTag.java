/*
 * Deletes one key from the LRUCache stored under lru_ plus id in session or application scope when
 * cond is true. Other entries and their order are left as they are. The lookup never creates a
 * cache, so a missing cache or key changes nothing; after the end tag all attributes return to
 * their defaults.
 */
package com.cj.cache;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <p>Title: 从LRU缓存中删除指定key的客制标签</p>
 */
public class LRURemoveTag extends BodyTagSupport {
    //页面缓存还是session级的缓存
    private String scope = "session";
    //缓存的ID，用于区分不同的缓存组
    private String id = null;
    //要删除的数据的key
    private String key = null;
    //为true时才删除
    private boolean cond = true;
    private static final String LRU = "lru_";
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

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setPageContext(PageContext pageContext) {
        this.pageContext = pageContext;
    }

    //根据cond从缓存中删除key对应的内容
    public int doEndTag() throws JspException {
        if (cond) {
            LRUCache lrCache = getCache(scope, id);
            if (lrCache != null) {
                // A later caching tag with the same id and key will miss, re-render its body and
                // store it again.
                lrCache.remove(key);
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
     * cond returns to true, so a reused handler removes the key unless the next tag sets cond
     * again.
     */
    private void dropData() {
        id = null;
        scope = "session";
        key = null;
        cond = true;
    }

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
