/*
 * Runs the MPITest console program against the AcquirerServer and checks its log output. A log4j
 * WriterAppender on MPITest's logger copies the log into a StringWriter; it is removed in finally
 * so later tests don't keep writing to it.
 */
package com.drarimex.wlp.ideal.idealconnector.idealtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarimex.wlp.ideal.idealconnector.TestAcquirer;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class MPITestTest {

    @Test
    public void runsDirectoryTransactionAndStatus() throws Exception {
        TestAcquirer.start();
        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        Logger logger = Logger.getLogger(MPITest.class);
        logger.addAppender(appender);
        try {
            MPITest.main(new String[0]);
        } finally {
            logger.removeAppender(appender);
        }
        assertTrue(log.toString(), log.toString().contains("Directory Request passed successfully"));
        // The (?s) flag lets .* cross line breaks, because matches must cover the whole multi-line
        // log.
        assertTrue(log.toString(), log.toString().matches("(?s).*transactionid is \\d{16}.*"));
        assertTrue(log.toString(), log.toString().contains("status request successful. Authenticated = true"));
    }

    @Test
    public void randomStringHasTheAskedLength() {
        assertEquals(10, Utils.getRandomString(10).length());
    }
}
