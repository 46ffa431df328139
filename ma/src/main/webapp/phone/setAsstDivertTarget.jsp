<%@ page session="false" contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/phone.jspf" %>
<%-- attributes: uid, dict --%>
<%
    String uid = u(request.getAttribute("uid"));
%>
<CiscoIPPhoneInput>
<Title><%= x(dict.get("lblSetDivertTitle")) %></Title>
<Prompt><%= x(dict.get("lblSetDivertPrompt")) %></Prompt>
<URL><%= x(maURL) %>?cmd=doSetAsstDivertTarget&amp;uid=<%= uid %></URL>
<InputItem><DisplayName><%= x(dict.get("lblDivertNumber")) %></DisplayName><QueryStringParam>AsstDivertDn</QueryStringParam><DefaultValue></DefaultValue><InputFlags>T</InputFlags></InputItem>
<SoftKeyItem><Name><%= x(dict.get("lblSoftKeySubmit")) %></Name><URL>SoftKey:Submit</URL><Position>1</Position></SoftKeyItem>
<SoftKeyItem><Name><%= x(dict.get("lblSoftKeyBackspace")) %></Name><URL>SoftKey:&lt;&lt;</URL><Position>2</Position></SoftKeyItem>
<SoftKeyItem><Name><%= x(dict.get("lblSoftKeyCancel")) %></Name><URL><%= x(maURL) %>?cmd=doPhoneDisplayUpdate&amp;uid=<%= uid %></URL><Position>3</Position></SoftKeyItem>
</CiscoIPPhoneInput>
