<%@ page contentType="text/plain; charset=UTF-8" trimDirectiveWhitespaces="true" %><%@ taglib prefix="lru" uri="http://cj.com/cache" %>
<lru:remove id="${param.id}" key="${param.key}" scope="${param.scope}" cond="${param.act == 'remove'}"/>
<lru:clear id="${param.id}" scope="${param.scope}" cond="${param.act == 'clear'}"/>
<lru:getCache id="${param.id}" key="${param.key}" scope="${param.scope}" res="before">nothing cached</lru:getCache>
before: <%= before %>
now: <lru:cache id="${param.id}" key="${param.key}" scope="${param.scope}">${param.text}</lru:cache>
