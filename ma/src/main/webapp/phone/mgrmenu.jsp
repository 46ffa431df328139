<%@ page session="false" contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/phone.jspf" %>
<%-- attributes: manager, status, dict, locale; parameter: Name (the manager's phone) --%>
<%
    com.cisco.ma.service.Manager mgr = (com.cisco.ma.service.Manager) request.getAttribute("manager");
    String status = (String) request.getAttribute("status");
    String common = "&amp;Name=" + u(request.getParameter("Name")) + "&amp;userid=" + u(mgr.getUserID())
        + "&amp;locale=" + u(request.getAttribute("locale"));
    com.cisco.ma.service.Assistant selected = mgr.getSelectedAssistant();
%>
<CiscoIPPhoneMenu>
<Title><%= x(dict.get("lblMgrMenuTitle")) %></Title>
<Prompt><%= x(status == null || status.length() == 0 ? mgr.getName() : status) %></Prompt>
<MenuItem><Name><%= x(dict.get("lblFilter")) %>: <%= x(dict.get(mgr.getFilterOn() ? "lblOn" : "lblOff")) %></Name><URL><%= x(maURL) %>?cmd=doPhoneMgrMenuSelect&amp;select=filterOn<%= common %></URL></MenuItem>
<MenuItem><Name><%= x(dict.get("lblFilterMode")) %>: <%= x(dict.get(mgr.getFilterType() == 2 ? "lblFilterExclusive" : "lblFilterInclusive")) %></Name><URL><%= x(maURL) %>?cmd=doPhoneMgrMenuSelect&amp;select=filterMode<%= common %></URL></MenuItem>
<MenuItem><Name><%= x(dict.get("lblAssistant")) %>: <%= x(selected == null ? "" : selected.getName()) %></Name><URL><%= x(maURL) %>?cmd=doPhoneAssistantMenu<%= common %></URL></MenuItem>
<MenuItem><Name><%= x(dict.get("lblMgrStatus")) %></Name><URL><%= x(maURL) %>?cmd=doPhoneUpdateDevDisplay<%= common %></URL></MenuItem>
<SoftKeyItem><Name><%= x(dict.get("lblSoftKeySelect")) %></Name><URL>SoftKey:Select</URL><Position>1</Position></SoftKeyItem>
<SoftKeyItem><Name><%= x(dict.get("lblSoftKeyExit")) %></Name><URL>Init:Services</URL><Position>3</Position></SoftKeyItem>
</CiscoIPPhoneMenu>
