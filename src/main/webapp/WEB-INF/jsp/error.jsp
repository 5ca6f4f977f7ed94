<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<html>
<head><title>iDEAL test: error</title></head>
<body>
<h1>Error</h1>
<p>Message: <bean:write name="errorMessage" scope="session" ignore="true"/></p>
<p>Code: <bean:write name="errorCode" scope="session" ignore="true"/></p>
<p><a href="ThinMPIPrepDir.do">New directory request</a></p>
</body>
</html>
