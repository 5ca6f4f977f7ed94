/*
 * Stand-in for the iDEAL core's EJB lookup helper: there is no EJB container here. Instead of a
 * JNDI lookup it instantiates the home class and calls its create(), as a home interface would,
 * and keeps the remote interface in the session under the cache name.
 */
package com.drarimex.poseidon.base.webframework;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

public class EJBUtil {

    public static Object ensureRemoteIF(ServletContext context, HttpSession session,
            String cacheName, Class homeClass, String jndiName) throws Exception {
        Object remote = session.getAttribute(cacheName);
        if (remote == null) {
            Object home = homeClass.getDeclaredConstructor().newInstance();
            remote = homeClass.getMethod("create").invoke(home);
            session.setAttribute(cacheName, remote);
        }
        return remote;
    }
}
