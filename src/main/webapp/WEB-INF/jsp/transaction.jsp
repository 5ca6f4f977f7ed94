<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<html>
<head><title>iDEAL test: transaction</title></head>
<body>
<h1>Transaction</h1>
<p>Transaction ID: <bean:write name="IdealTestForm" property="transactionID" scope="session"/></p>
<p><a href="<bean:write name="IdealTestForm" property="issuerAuthenticationURL" scope="session"/>">Pay at the issuer</a></p>
<form action="ThinMPIStatus.do" method="post"><input type="submit" value="Ask the status"></form>
</body>
</html>
