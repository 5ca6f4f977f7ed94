<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html>
<head><title>iDEAL issuer simulator</title></head>
<body>
<h1>iDEAL issuer simulator</h1>
<table>
  <tr><td>Transaction ID</td><td><bean:write name="ideal_issuer_sim_view" property="trxid" scope="session"/></td></tr>
  <tr><td>Entrance code</td><td><bean:write name="ideal_issuer_sim_view" property="entranceCode" scope="session"/></td></tr>
  <tr><td>Merchant return URL</td><td><bean:write name="ideal_issuer_sim_view" property="merchantReturnURL" scope="session"/></td></tr>
</table>
<form action="IdealIssuerSim.do" method="post">
  <input type="hidden" name="trxid" value="<bean:write name="ideal_issuer_sim_view" property="trxid" scope="session"/>">
  <logic:equal name="ideal_issuer_sim_view" property="confirmed" scope="session" value="false">
    <input type="hidden" name="confirmed" value="false">
    <input type="submit" value="Confirm payment">
  </logic:equal>
  <logic:equal name="ideal_issuer_sim_view" property="confirmed" scope="session" value="true">
    <p>Payment confirmed.</p>
    <input type="hidden" name="confirmed" value="true">
    <input type="submit" value="Back to the merchant">
  </logic:equal>
</form>
</body>
</html>
