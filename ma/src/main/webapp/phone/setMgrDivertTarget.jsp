<%@ page session="false" contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/phone.jspf" %>
<%-- attributes: dict, mgr, uid --%>
<%
    com.cisco.ma.service.Manager mgr = (com.cisco.ma.service.Manager) request.getAttribute("mgr");
    String uid = u(request.getAttribute("uid"));
    String mid = u(mgr.getUserID());
    com.cisco.ma.dirdata.TargetDestination divert = mgr.getDivertTarget();
%>
<CiscoIPPhoneInput>
<Title><%= x(dict.get("lblSetDivertTitle")) %></Title>
<Prompt><%= x(dict.get("lblSetDivertPrompt")) %></Prompt>
<URL><%= x(maURL) %>?cmd=doSetMgrDivertTarget&amp;mid=<%= mid %>&amp;uid=<%= uid %></URL>
<InputItem><DisplayName><%= x(dict.get("lblDivertNumber")) %></DisplayName><QueryStringParam>MgrDivertDn</QueryStringParam><DefaultValue><%= x(divert == null || divert.getTargetType() != 1 ? "" : divert.getTargetNumber()) %></DefaultValue><InputFlags>T</InputFlags></InputItem>
<SoftKeyItem><Name><%= x(dict.get("lblSoftKeySubmit")) %></Name><URL>SoftKey:Submit</URL><Position>1</Position></SoftKeyItem>
<SoftKeyItem><Name><%= x(dict.get("lblSoftKeyBackspace")) %></Name><URL>SoftKey:&lt;&lt;</URL><Position>2</Position></SoftKeyItem>
<SoftKeyItem><Name><%= x(dict.get("lblSoftKeyCancel")) %></Name><URL><%= x(maURL) %>?cmd=handleAction&amp;uid=<%= uid %>&amp;mid=<%= mid %></URL><Position>3</Position></SoftKeyItem>
</CiscoIPPhoneInput>
