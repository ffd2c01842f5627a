/*
 * Declares a new String scripting variable named by the res attribute and available after the end
 * tag, matching doEndTag storing the trimmed body under that name in page scope; without res, none
 * is declared.
 */
package com.cj.cache;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * <p>Title: 参数操作类，声明res属性指定的String页面变量</p>
 */
public class LRUstrVariable extends TagExtraInfo
{
    public LRUstrVariable(){
        super();
    }

    public VariableInfo[ ] getVariableInfo( TagData data )
    {
        String sId = data.getAttributeString( "res" );

        if ( sId == null )
            return null;

        return new VariableInfo[] { new VariableInfo( sId, "java.lang.String", true,
            VariableInfo.AT_END ) };
    }
}
