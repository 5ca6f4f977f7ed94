<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<html>
<head><title>iDEAL issuer simulator: error</title></head>
<body>
<h1>Error</h1>
<p><bean:write name="connectormessage" scope="session" ignore="true"/></p>
</body>
</html>
