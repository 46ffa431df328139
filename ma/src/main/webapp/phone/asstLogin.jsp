<%@ page session="false" contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/phone.jspf" %>
<%-- attributes: message (a dictionary key), dict, [Name]; parameters: Name, uid --%>
<%
    String name = request.getParameter("Name");
    if (name == null) name = (String) request.getAttribute("Name");
%>
<CiscoIPPhoneInput>
<Title><%= x(dict.get("lblAsstLoginTitle")) %></Title>
<Prompt><%= x(dict.get(request.getAttribute("message"))) %></Prompt>
<URL><%= x(maURL) %>?cmd=doAsstLogin&amp;Name=<%= u(name) %></URL>
<InputItem><DisplayName><%= x(dict.get("lblUserID")) %></DisplayName><QueryStringParam>uid</QueryStringParam><DefaultValue><%= x(request.getParameter("uid")) %></DefaultValue><InputFlags>A</InputFlags></InputItem>
<InputItem><DisplayName><%= x(dict.get("lblPIN")) %></DisplayName><QueryStringParam>pin</QueryStringParam><DefaultValue></DefaultValue><InputFlags>NP</InputFlags></InputItem>
<SoftKeyItem><Name><%= x(dict.get("lblSoftKeySubmit")) %></Name><URL>SoftKey:Submit</URL><Position>1</Position></SoftKeyItem>
<SoftKeyItem><Name><%= x(dict.get("lblSoftKeyBackspace")) %></Name><URL>SoftKey:&lt;&lt;</URL><Position>2</Position></SoftKeyItem>
<SoftKeyItem><Name><%= x(dict.get("lblSoftKeyExit")) %></Name><URL>Init:Services</URL><Position>3</Position></SoftKeyItem>
</CiscoIPPhoneInput>
