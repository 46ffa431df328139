<%@ page session="false" contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/phone.jspf" %>
<%-- attributes: manager, dict; parameters: Name, userid, locale --%>
<%
    com.cisco.ma.service.Manager mgr = (com.cisco.ma.service.Manager) request.getAttribute("manager");
    com.cisco.ma.service.Assistant selected = mgr.getSelectedAssistant();
    com.cisco.ma.dirdata.TargetDestination divert = mgr.getDivertTarget();
%>
<CiscoIPPhoneText>
<Title><%= x(dict.get("lblMgrStatus")) %></Title>
<Prompt><%= x(mgr.getName()) %></Prompt>
<Text><%= x(dict.get("lblFilter")) %>: <%= x(dict.get(mgr.getFilterOn() ? "lblOn" : "lblOff")) %><%= "\n" %>
<%= x(dict.get("lblFilterMode")) %>: <%= x(dict.get(mgr.getFilterType() == 2 ? "lblFilterExclusive" : "lblFilterInclusive")) %><%= "\n" %>
<%= x(dict.get("lblDND")) %>: <%= x(dict.get(mgr.getDndOn() ? "lblOn" : "lblOff")) %><%= "\n" %>
<%= x(dict.get("lblDivertAll")) %>: <%= x(dict.get(mgr.getSacOn() ? "lblOn" : "lblOff")) %><%= "\n" %>
<%= x(dict.get("lblDivertTarget")) %>: <%= x(divert == null ? "" : (divert.getTargetType() == 2 ? dict.get("lblAssistant") : divert.getTargetNumber())) %><%= "\n" %>
<%= x(dict.get("lblAssistant")) %>: <%= x(selected == null ? "" : selected.getName()) %></Text>
<SoftKeyItem><Name><%= x(dict.get("lblSoftKeyBack")) %></Name><URL><%= x(maURL) %>?cmd=doPhoneService&amp;Name=<%= u(request.getParameter("Name")) %>&amp;locale=<%= u(request.getParameter("locale")) %></URL><Position>1</Position></SoftKeyItem>
<SoftKeyItem><Name><%= x(dict.get("lblSoftKeyExit")) %></Name><URL>Init:Services</URL><Position>3</Position></SoftKeyItem>
</CiscoIPPhoneText>
