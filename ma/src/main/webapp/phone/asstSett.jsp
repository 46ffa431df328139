<%@ page session="false" contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/phone.jspf" %>
<%-- attributes: assistant, status, dict --%>
<%
    com.cisco.ma.service.Assistant asst = (com.cisco.ma.service.Assistant) request.getAttribute("assistant");
    String status = (String) request.getAttribute("status");
    String uid = u(asst.getUserID());
    String select = x(maURL) + "?cmd=doPhoneAssistantMenuSelect&amp;uid=" + uid + "&amp;select=";
    com.cisco.ma.dirdata.TargetDestination divert = asst.getImmediateDivertTarget();
%>
<CiscoIPPhoneMenu>
<Title><%= x(dict.get("lblAsstSettTitle")) %></Title>
<Prompt><%= x(status == null || status.length() == 0 ? dict.get("lblAsstSettPrompt") : status) %></Prompt>
<MenuItem><Name><%= x(dict.get("lblCallPlaneOverWrite")) %>: <%= x(dict.get(asst.callPlaneOverWrite() ? "lblOn" : "lblOff")) %></Name><URL><%= select %>CallPlaneOverWrite</URL></MenuItem>
<MenuItem><Name><%= x(dict.get("lblSmartSorting")) %>: <%= x(dict.get(asst.isSortRequired() ? "lblOn" : "lblOff")) %></Name><URL><%= select %>SmartSorting</URL></MenuItem>
<MenuItem><Name><%= x(dict.get("lblDivertTarget")) %>: <%= x(divert == null || divert.getTargetType() != 1 ? "" : divert.getTargetNumber()) %></Name><URL><%= select %>setDivertTarget</URL></MenuItem>
<MenuItem><Name><%= x(dict.get("lblStopUpdates")) %>: <%= x(dict.get(asst.isUpdtStopped() ? "lblOn" : "lblOff")) %></Name><URL><%= x(maURL) %>?cmd=handleAction&amp;uid=<%= uid %>&amp;action=StpUpdt</URL></MenuItem>
<SoftKeyItem><Name><%= x(dict.get("lblSoftKeySelect")) %></Name><URL>SoftKey:Select</URL><Position>1</Position></SoftKeyItem>
<SoftKeyItem><Name><%= x(dict.get("lblSoftKeyBack")) %></Name><URL><%= x(maURL) %>?cmd=doPhoneDisplayUpdate&amp;uid=<%= uid %></URL><Position>2</Position></SoftKeyItem>
<SoftKeyItem><Name><%= x(dict.get("lblSoftKeyExit")) %></Name><URL>Init:Services</URL><Position>3</Position></SoftKeyItem>
<SoftKeyItem><Name><%= x(dict.get("lblSoftKeyLogOut")) %></Name><URL><%= x(maURL) %>?cmd=handleAction&amp;uid=<%= uid %>&amp;action=LogOut</URL><Position>4</Position></SoftKeyItem>
</CiscoIPPhoneMenu>
