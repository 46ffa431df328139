<%@ page session="false" contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/phone.jspf" %>
<%-- attributes: dict, description (already localised) --%>
<CiscoIPPhoneText>
<Title><%= x(dict.get("lblErrorTitle")) %></Title>
<Prompt><%= x(dict.get("lblErrorPrompt")) %></Prompt>
<Text><%= x(request.getAttribute("description")) %></Text>
<SoftKeyItem><Name><%= x(dict.get("lblSoftKeyExit")) %></Name><URL>Init:Services</URL><Position>3</Position></SoftKeyItem>
</CiscoIPPhoneText>
