<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<html>
<head><title>iDEAL test: status</title></head>
<body>
<h1>Status</h1>
<table>
  <tr><td>Transaction ID</td><td><bean:write name="IdealTestForm" property="transactionID" scope="session"/></td></tr>
  <tr><td>Status</td><td><bean:write name="IdealTestForm" property="status" scope="session"/></td></tr>
  <tr><td>Consumer</td><td><bean:write name="IdealTestForm" property="consumerName" scope="session"/></td></tr>
  <tr><td>Authenticated</td><td><bean:write name="IdealTestForm" property="authenticated" scope="session"/></td></tr>
</table>
<p><a href="ThinMPIPrepDir.do">New directory request</a></p>
</body>
</html>
