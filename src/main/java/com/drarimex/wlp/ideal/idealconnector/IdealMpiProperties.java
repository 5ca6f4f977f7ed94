package com.drarimex.wlp.ideal.idealconnector;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class IdealMpiProperties
{
    private static Logger logger = Logger.getLogger(IdealMpiProperties.class);

    /**
     * Filled once from the bundle and never reloaded; stays null until the first lookup.
     */
    protected static Hashtable mpiProperties = null;
    
    /**
     * Initializes mpiProperties once from the "thinmpi" resource bundle; synchronized so that no
     * thread sees the map while another one fills it.
     */
    private static synchronized void initProps() {
        ResourceBundle rb = null;

        // If loading the bundle fails, the map stays empty but non-null. Later calls do not retry,
        // and every lookup then returns an empty string.
        if (mpiProperties == null) {
            mpiProperties = new Properties();
            try {
                rb = ResourceBundle.getBundle("thinmpi");
                Enumeration en = rb.getKeys();
                while (en.hasMoreElements()) {
                    Object nm = en.nextElement();
                    // A non-string value throws here; keys copied before it are kept, and the rest
                    // are skipped.
                    String s = rb.getString((String) nm);
                    mpiProperties.put(nm, s);
                }

            } catch (Exception e) {
                logger.error("Exception while initProps() for thinmpi: ", e);
            }

        }       
    }
    
    /**
     * returns a single entry from thinmpi.properties.
     *
     * @param nm Name of the required property.
     * @return value of the required property, or an empty string if it is not set
     */
    public static String getIdealConfigEntry(String nm) {
        String str = null;
        initProps();
        try {
            str = (String) mpiProperties.get(nm);
            // A missing key comes back as an empty string, never null, so callers can compare with
            // "" directly.
            if ( str == null) str = "";    
        } catch (MissingResourceException mre) {
            logger.warn("property " + nm +  " not found in thinmpi.properties");
            str="";
        }
        return str;
    }
}
