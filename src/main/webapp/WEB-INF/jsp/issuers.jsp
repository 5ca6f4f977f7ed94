<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html>
<head><title>iDEAL test: issuers</title></head>
<body>
<h1>Transaction request</h1>
<html:form action="/ThinMPITrx">
  <table>
    <tr><td>Issuer</td><td>
      <logic:present name="issuerList" scope="session">
        <html:select property="issuerID">
          <html:options collection="issuerList" property="issuerID" labelProperty="issuerName"/>
        </html:select>
      </logic:present>
      <logic:notPresent name="issuerList" scope="session">No issuers in the directory</logic:notPresent>
    </td></tr>
    <tr><td>Merchant return URL</td><td><html:text property="merchantReturnURL" size="60"/></td></tr>
    <tr><td>Purchase ID</td><td><html:text property="purchaseID"/></td></tr>
    <tr><td>Amount (cents)</td><td><html:text property="amount"/></td></tr>
    <tr><td>Currency</td><td><html:text property="currency"/></td></tr>
    <tr><td>Expiration period</td><td><html:text property="expirationPeriod"/></td></tr>
    <tr><td>Language</td><td><html:text property="language"/></td></tr>
    <tr><td>Description</td><td><html:text property="description"/></td></tr>
    <tr><td>Entrance code</td><td><html:text property="entranceCode"/></td></tr>
  </table>
  <html:submit value="Start transaction"/>
</html:form>
</body>
</html>
