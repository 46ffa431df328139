<%@ page session="false" contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/phone.jspf" %>
<%-- attributes: manager, dict, locale --%>
<%
    com.cisco.ma.service.Manager mgr = (com.cisco.ma.service.Manager) request.getAttribute("manager");
%>
<CiscoIPPhoneText>
<Title><%= x(dict.get("lblLoginStatusTitle")) %></Title>
<Prompt><%= x(mgr.getName()) %></Prompt>
<Text><%= x(dict.get("lblLoggedIn")) %></Text>
<SoftKeyItem><Name><%= x(dict.get("lblSoftKeyExit")) %></Name><URL>Init:Services</URL><Position>3</Position></SoftKeyItem>
</CiscoIPPhoneText>
