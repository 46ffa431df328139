<%@ page session="false" contentType="text/html; charset=UTF-8" %>
<%-- Desktop error page. Request attributes: errorMnemonic (a dictionary key), language. --%>
<%
    String language = (String) request.getAttribute("language");
    if (language == null) language = "english_united_states";
    String mnemonic = String.valueOf(request.getAttribute("errorMnemonic")).replaceAll("[^A-Za-z0-9_]", "");
    String ctx = request.getContextPath();
%>
<html>
<head>
<title>Manager Assistant</title>
<script src="<%= ctx %>/locales/<%= language.replaceAll("[^A-Za-z0-9_]", "") %>/maDictionary.js"></script>
<script>function t(key) { document.write(window[key] ? window[key] : key); }</script>
</head>
<body>
<h2><script>t("lblErrorTitle");</script></h2>
<p id="errorMnemonic" title="<%= mnemonic %>"><script>t("<%= mnemonic %>");</script></p>
<p><a href="<%= ctx %>/servlet/MAService?cmd=doLogin"><script>t("lblBackToLogin");</script></a></p>
</body>
</html>
