<%@ page session="false" contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/phone.jspf" %>
<%-- A shared-line manager's menu on the assistant's phone: no call filtering on a shared line.
     attributes: manager, status, dict, locale, uid --%>
<%
    com.cisco.ma.service.Manager mgr = (com.cisco.ma.service.Manager) request.getAttribute("manager");
    String status = (String) request.getAttribute("status");
    String uid = (String) request.getAttribute("uid");
    String select = x(maURL) + "?cmd=doPhoneAsstMgrMenuSelect&amp;mid=" + u(mgr.getUserID()) + "&amp;uid=" + u(uid) + "&amp;select=";
%>
<CiscoIPPhoneMenu>
<Title><%= x(mgr.getName()) %></Title>
<Prompt><%= x(status == null || status.length() == 0 ? dict.get("lblAsstMenuPrompt") : status) %></Prompt>
<MenuItem><Name><%= x(dict.get("lblDND")) %>: <%= x(dict.get(mgr.getDndOn() ? "lblOn" : "lblOff")) %></Name><URL><%= select %>DND</URL></MenuItem>
<MenuItem><Name><%= x(dict.get("lblDivertAll")) %>: <%= x(dict.get(mgr.getSacOn() ? "lblOn" : "lblOff")) %></Name><URL><%= select %>DivAll</URL></MenuItem>
<MenuItem><Name><%= x(dict.get("lblDivertTarget")) %></Name><URL><%= select %>SetDivTarget</URL></MenuItem>
<SoftKeyItem><Name><%= x(dict.get("lblSoftKeySelect")) %></Name><URL>SoftKey:Select</URL><Position>1</Position></SoftKeyItem>
<SoftKeyItem><Name><%= x(dict.get("lblSoftKeyBack")) %></Name><URL><%= x(maURL) %>?cmd=doPhoneDisplayUpdate&amp;uid=<%= u(uid) %></URL><Position>2</Position></SoftKeyItem>
<SoftKeyItem><Name><%= x(dict.get("lblSoftKeyExit")) %></Name><URL>Init:Services</URL><Position>3</Position></SoftKeyItem>
</CiscoIPPhoneMenu>
