<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<html>
<head><title>iDEAL test: merchant</title></head>
<body>
<h1>Directory request</h1>
<html:form action="/ThinMPIDir">
  <table>
    <tr><td>Merchant ID</td><td><html:text property="merchantID"/></td></tr>
    <tr><td>Sub ID</td><td><html:text property="subID"/></td></tr>
    <tr><td>Authentication</td><td><html:text property="authentication"/></td></tr>
  </table>
  <html:submit value="Get issuers"/>
</html:form>
</body>
</html>
