<%@ page session="false" contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/phone.jspf" %>
<%-- attributes: dict, assistant --%>
<%
    com.cisco.ma.service.Assistant asst = (com.cisco.ma.service.Assistant) request.getAttribute("assistant");
    String uid = u(asst == null ? request.getParameter("uid") : asst.getUserID());
%>
<CiscoIPPhoneText>
<Title><%= x(dict.get("lblGoOffLineTitle")) %></Title>
<Prompt><%= x(asst == null ? "" : asst.getName()) %></Prompt>
<Text><%= x(dict.get("lblGoOffLineConfirm")) %></Text>
<SoftKeyItem><Name><%= x(dict.get("lblSoftKeyYes")) %></Name><URL><%= x(maURL) %>?cmd=handleAction&amp;uid=<%= uid %>&amp;action=ConfirmGoOffLine</URL><Position>1</Position></SoftKeyItem>
<SoftKeyItem><Name><%= x(dict.get("lblSoftKeyNo")) %></Name><URL><%= x(maURL) %>?cmd=doPhoneDisplayUpdate&amp;uid=<%= uid %></URL><Position>2</Position></SoftKeyItem>
</CiscoIPPhoneText>
