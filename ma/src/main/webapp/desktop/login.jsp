<%@ page session="false" contentType="text/html; charset=UTF-8" %>
<%--
  Desktop login. Request attributes (doLogin): language, MITRAVersion, com.cisco.ma.service.userID,
  com.cisco.ma.service.requestTimeout (ms), and after a failed try com.cisco.ma.service.LoginError
  and com.cisco.ma.service.ErrorMnemonic.
  The user ID and password go to cmd=doAuthentication as loginData: the fields secret key, user ID
  and password, each after a 4-byte big-endian length, Base64 encoded, then encrypted as
  com.cisco.ccm.util.Encoder does it (public key read from that class). The reply is
  "result=success" (then cmd=doUserAuthenticated) or "result=failure&errorMnemonic=..."
  (then cmd=doLogin with that errorMnemonic).
--%>
<%!
    static String h(Object o) {
        if (o == null) return "";
        return o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // The public key of com.cisco.ccm.util.Encoder, so both sides always use the same one.
    static String encoderKey(String field) {
        try {
            java.lang.reflect.Field f = com.cisco.ccm.util.Encoder.class.getDeclaredField(field);
            f.setAccessible(true);
            return (String) f.get(null);
        } catch (Exception e) {
            return "0";
        }
    }
%>
<%
    String language = (String) request.getAttribute("language");
    if (language == null) language = "english_united_states";
    String ctx = request.getContextPath();
    Boolean loginError = (Boolean) request.getAttribute("com.cisco.ma.service.LoginError");
    String errorMnemonic = (String) request.getAttribute("com.cisco.ma.service.ErrorMnemonic");
%>
<html>
<head>
<title>Manager Assistant</title>
<script src="<%= ctx %>/locales/<%= h(language) %>/maDictionary.js"></script>
<script>
function t(key) { document.write(window[key] ? window[key] : key); }

var maURL = "<%= ctx %>/servlet/MAService";
var requestTimeout = Number("<%= h(request.getAttribute("com.cisco.ma.service.requestTimeout")) %>") || 0;
var encE = BigInt("<%= encoderKey("eStr") %>");
var encN = BigInt("<%= encoderKey("nStr") %>");

function modPow(b, e, m) {
    var r = 1n;
    b = b % m;
    while (e > 0n) {
        if (e & 1n) r = (r * b) % m;
        e = e >> 1n;
        b = (b * b) % m;
    }
    return r;
}

// As com.cisco.ccm.util.Encoder.encode: 16-byte chunks, the last one zero-padded in front,
// each chunk raised to e mod n, written in decimal and separated by spaces.
function encode(src) {
    var bytes = new TextEncoder().encode(src);
    var out = [];
    for (var pos = 0; pos < bytes.length; pos += 16) {
        var part = bytes.slice(pos, pos + 16);
        var hex = "";
        for (var i = part.length; i < 16; i++) hex += "00";
        for (var i = 0; i < part.length; i++) hex += (part[i] < 16 ? "0" : "") + part[i].toString(16);
        out.push(modPow(BigInt("0x" + hex), encE, encN).toString());
    }
    return out.join(" ");
}

function field(bytes, value) {
    var v = new TextEncoder().encode(value);
    bytes.push((v.length >>> 24) & 255, (v.length >>> 16) & 255, (v.length >>> 8) & 255, v.length & 255);
    for (var i = 0; i < v.length; i++) bytes.push(v[i]);
}

function login() {
    var user = document.getElementById("login").value;
    var bytes = [];
    field(bytes, "");
    field(bytes, user);
    field(bytes, document.getElementById("password").value);
    var loginData = encode(btoa(String.fromCharCode.apply(null, bytes)));

    var req = new XMLHttpRequest();
    req.open("POST", maURL, true);
    req.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
    req.timeout = requestTimeout;
    req.onload = function () {
        var reply = req.responseText.trim();
        if (reply == "result=success") {
            window.location = maURL + "?cmd=doUserAuthenticated&login=" + encodeURIComponent(user);
        } else {
            var mnemonic = reply.substring(reply.indexOf("errorMnemonic=") + 14);
            window.location = maURL + "?cmd=doLogin&login=" + encodeURIComponent(user)
                + "&errorMnemonic=" + encodeURIComponent(mnemonic);
        }
    };
    req.ontimeout = function () { alert(lblLoginTimeout); };
    req.send("cmd=doAuthentication&loginData=" + encodeURIComponent(loginData));
    return false;
}
</script>
</head>
<body>
<h2><script>t("lblLoginTitle");</script></h2>
<% if (loginError != null && loginError.booleanValue()) { %>
<p id="loginError"><script>t("<%= h(errorMnemonic) %>");</script></p>
<% } %>
<form id="loginForm" onsubmit="return login();">
<table>
<tr><td><script>t("lblUserID");</script></td>
    <td><input type="text" id="login" name="login" value="<%= h(request.getAttribute("com.cisco.ma.service.userID")) %>"></td></tr>
<tr><td><script>t("lblPassword");</script></td>
    <td><input type="password" id="password" name="password"></td></tr>
<tr><td></td><td><input type="submit" id="submit"></td></tr>
</table>
</form>
<script>document.getElementById("submit").value = lblLogin;</script>
<p><script>t("lblVersion");</script> <%= h(request.getAttribute("MITRAVersion")) %></p>
</body>
</html>
