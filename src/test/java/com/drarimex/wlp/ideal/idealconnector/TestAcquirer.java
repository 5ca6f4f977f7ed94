/*
 * Starts one AcquirerServer per JVM and points the ThinMPI acquirer URL at it by writing into
 * IdealMpiProperties.mpiProperties. Tests then override single settings with set and undo them
 * with restore, normally from an @After method.
 */
package com.drarimex.wlp.ideal.idealconnector;

import com.drarimex.wlp.ideal.core.acquirer.AcquirerServer;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the acquirer stand-in once on free loopback ports, points thinmpi.properties at it, and
 * lets a test change a setting until restore().
 */
public class TestAcquirer {

    public static AcquirerServer server;
    private static final Map<String, String> saved = new HashMap<>();

    public static synchronized AcquirerServer start() throws Exception {
        if (server == null) {
            server = new AcquirerServer("stubs/acquirer.jks", "acquirer", "acquirer",
                    "http://localhost:8080/IdealIssuerSim.do");
            // Port 0 for both HTTP and HTTPS, so free ports are taken; callers read them back
            // through getPort and getHttpsPort.
            server.start(0, 0);
            IdealMpiProperties.getIdealConfigEntry("ideal.thinmpi.acquirerURL");
            IdealMpiProperties.mpiProperties.put("ideal.thinmpi.acquirerURL",
                    "http://localhost:" + server.getPort() + "/ideal/iDeal");
        }
        return server;
    }

    public static void set(String key, String value) {
        // putIfAbsent keeps only the value from before the first change. If one test sets the same
        // key twice, restore still brings back the original value, not the first override.
        saved.putIfAbsent(key, IdealMpiProperties.getIdealConfigEntry(key));
        IdealMpiProperties.mpiProperties.put(key, value);
    }

    public static void restore() {
        IdealMpiProperties.mpiProperties.putAll(saved);
        // Clearing the map lets the next test save fresh originals.
        saved.clear();
    }
}
