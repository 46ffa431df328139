<%@ page session="false" contentType="text/html; charset=UTF-8" %>
<%--
  Manager configuration. Request attributes (doMgrConfig): language, com.cisco.ma.service.User,
  and com.cisco.ma.service.Manager for a manager, or com.cisco.ma.service.Managers (Enumeration)
  and com.cisco.ma.service.SelectedManagerUserID for an assistant.
  Posts cmd=doMgrUpdate with login, managerUserID, defaultAssistantID, divertTargetAssistant,
  divertTargetNumber, inclusiveFilterString, exclusiveFilterString (filters joined with "~&^")
  and refresh (yes: show this page again, no: close the window).
--%>
<%!
    static String h(Object o) {
        if (o == null) return "";
        return o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String lines(java.util.Vector v) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; v != null && i < v.size(); i++) {
            b.append(h(v.elementAt(i))).append("\n");
        }
        return b.toString();
    }
%>
<%
    String language = (String) request.getAttribute("language");
    if (language == null) language = "english_united_states";
    String ctx = request.getContextPath();
    com.cisco.ma.service.User user = (com.cisco.ma.service.User) request.getAttribute("com.cisco.ma.service.User");
    com.cisco.ma.service.Manager mgr = (com.cisco.ma.service.Manager) request.getAttribute("com.cisco.ma.service.Manager");
    java.util.Vector managers = new java.util.Vector();
    java.util.Enumeration e = (java.util.Enumeration) request.getAttribute("com.cisco.ma.service.Managers");
    String selectedID = (String) request.getAttribute("com.cisco.ma.service.SelectedManagerUserID");
    while (e != null && e.hasMoreElements()) {
        com.cisco.ma.service.Manager m = (com.cisco.ma.service.Manager) e.nextElement();
        managers.addElement(m);
        if (mgr == null || m.getUserID().equals(selectedID)) mgr = m;
    }
    com.cisco.ma.dirdata.TargetDestination divert = mgr == null ? null : mgr.getDivertTarget();
    boolean toAssistant = divert != null && divert.getTargetType() == 2;
%>
<html>
<head>
<title>Manager Assistant</title>
<script src="<%= ctx %>/locales/<%= h(language) %>/maDictionary.js"></script>
<script>
function t(key) { document.write(window[key] ? window[key] : key); }

// The service splits the filter strings on the characters of "~&^".
function joinFilters(form) {
    form.inclusiveFilterString.value = form.inclusiveFilters.value.split(/\s+/).filter(Boolean).join("~&^");
    form.exclusiveFilterString.value = form.exclusiveFilters.value.split(/\s+/).filter(Boolean).join("~&^");
    return true;
}
</script>
</head>
<body>
<h2><script>t("lblMgrConfigTitle");</script></h2>
<p><%= h(user.getName()) %> (<%= h(user.getUserID()) %>)
   <a href="<%= ctx %>/servlet/MAService?cmd=doLogout&amp;login=<%= h(user.getUserID()) %>"><script>t("lblLogout");</script></a></p>
<% if (managers.size() > 0) { %>
<form method="get" action="<%= ctx %>/servlet/MAService">
<input type="hidden" name="cmd" value="doMgrConfig">
<input type="hidden" name="login" value="<%= h(user.getUserID()) %>">
<script>t("lblManager");</script>
<select name="managerUserID" onchange="this.form.submit();">
<% for (int i = 0; i < managers.size(); i++) { com.cisco.ma.service.Manager m = (com.cisco.ma.service.Manager) managers.elementAt(i); %>
<option value="<%= h(m.getUserID()) %>"<%= m == mgr ? " selected" : "" %>><%= h(m.getName()) %></option>
<% } %>
</select>
</form>
<% } %>
<% if (mgr != null) { %>
<form id="mgrConfig" method="post" action="<%= ctx %>/servlet/MAService" onsubmit="return joinFilters(this);">
<input type="hidden" name="cmd" value="doMgrUpdate">
<input type="hidden" name="login" value="<%= h(user.getUserID()) %>">
<input type="hidden" name="managerUserID" value="<%= h(mgr.getUserID()) %>">
<input type="hidden" name="inclusiveFilterString" value="">
<input type="hidden" name="exclusiveFilterString" value="">
<table>
<tr><td><script>t("lblManager");</script></td><td><%= h(mgr.getName()) %></td></tr>
<tr><td><script>t("lblDefaultAssistant");</script></td>
    <td><select name="defaultAssistantID">
<% for (java.util.Enumeration a = mgr.getConfiguredAssistants(); a.hasMoreElements(); ) {
       com.cisco.ma.service.Assistant asst = (com.cisco.ma.service.Assistant) a.nextElement(); %>
        <option value="<%= h(asst.getUserID()) %>"<%= asst.getUserID().equals(mgr.getDefaultAssistantUserID()) ? " selected" : "" %>><%= h(asst.getName()) %></option>
<% } %>
    </select></td></tr>
<tr><td><script>t("lblDivertTarget");</script></td>
    <td><input type="radio" name="divertTargetAssistant" value="true"<%= toAssistant ? " checked" : "" %>><script>t("lblDivertToAssistant");</script>
        <input type="radio" name="divertTargetAssistant" value="false"<%= toAssistant ? "" : " checked" %>><script>t("lblDivertToNumber");</script>
        <input type="text" name="divertTargetNumber" value="<%= h(divert == null || toAssistant ? "" : divert.getTargetNumber()) %>"></td></tr>
<tr><td><script>t("lblInclusiveFilters");</script></td>
    <td><textarea name="inclusiveFilters" rows="5" cols="20"><%= lines(mgr.getInclusiveFilterList()) %></textarea></td></tr>
<tr><td><script>t("lblExclusiveFilters");</script></td>
    <td><textarea name="exclusiveFilters" rows="5" cols="20"><%= lines(mgr.getExclusiveFilterList()) %></textarea></td></tr>
</table>
<button type="submit" name="refresh" value="yes"><script>t("lblApply");</script></button>
<button type="submit" name="refresh" value="no"><script>t("lblSaveClose");</script></button>
</form>
<% } %>
</body>
</html>
