<%@ page session="false" contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/phone.jspf" %>
<%-- attributes: assistants (VectorLight of Assistant), dict; parameters: Name, userid, locale --%>
<%
    com.cisco.ccm.util.VectorLight assistants = (com.cisco.ccm.util.VectorLight) request.getAttribute("assistants");
    String query = "?cmd=doPhoneSelectAssistant&amp;Name=" + u(request.getParameter("Name"))
        + "&amp;userid=" + u(request.getParameter("userid"))
        + "&amp;locale=" + u(request.getParameter("locale")) + "&amp;assist=";
%>
<CiscoIPPhoneMenu>
<Title><%= x(dict.get("lblSelectAsstTitle")) %></Title>
<Prompt><%= x(dict.get("lblSelectAsstPrompt")) %></Prompt>
<%
    for (java.util.Enumeration e = assistants.elements(); e.hasMoreElements(); ) {
        com.cisco.ma.service.Assistant a = (com.cisco.ma.service.Assistant) e.nextElement();
%>
<MenuItem><Name><%= x(a.getName()) %></Name><URL><%= x(maURL) %><%= query %><%= u(a.getUserID()) %></URL></MenuItem>
<%  } %>
<SoftKeyItem><Name><%= x(dict.get("lblSoftKeySelect")) %></Name><URL>SoftKey:Select</URL><Position>1</Position></SoftKeyItem>
<SoftKeyItem><Name><%= x(dict.get("lblSoftKeyExit")) %></Name><URL>Init:Services</URL><Position>3</Position></SoftKeyItem>
</CiscoIPPhoneMenu>
