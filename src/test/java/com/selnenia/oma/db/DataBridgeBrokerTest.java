/*
 * Tests DataBridgeBroker. A plain name gives a native OMADataBridge, kept per name. A class name
 * gives an instance of that class, and an empty name throws. destroyInstance() disconnects bridges
 * and replaces the singleton. Commands are name=value strings, and the native bridge echoes them
 * back as XML.
 */
package com.selnenia.oma.db;

import static org.junit.Assert.*;

import com.selnenia.oma.common.InitializationException;
import com.selnenia.oma.common.InvalidRequestException;
import org.junit.Test;

public class DataBridgeBrokerTest
{

    /**
     * Includes the user mask and user info pairs, which every command needs.
     */
    private static final String COMMAND[] = {"omacmd=getchassis", "omausrmask=7", "omausrinfo=admin"};

    @Test
    public void nativeBridgeAnswersWithThePairsSent() throws Exception
    {
        IOMADataBridge bridge = DataBridgeBroker.getInstance().getDataBridge("some.ini");
        assertTrue(bridge instanceof OMADataBridge);
        assertEquals("some.ini", bridge.getName());
        // Asking again for the same name returns the same object.
        assertSame(bridge, DataBridgeBroker.getInstance().getDataBridge("some.ini"));
        // Each name=value pair becomes <name>value</name>, in order, inside <OMA>;
        // "omacmd=getchassis" becomes "<omacmd>getchassis</omacmd>".
        String expected = "<OMA><omacmd>getchassis</omacmd><omausrmask>7</omausrmask><omausrinfo>admin</omausrinfo></OMA>";
        assertEquals(expected, bridge.sendCmd(COMMAND));
        assertEquals(expected, bridge.sendCmdW(COMMAND));
    }

    @Test
    public void commandsNeedUserMaskAndInfo() throws Exception
    {
        IOMADataBridge bridge = DataBridgeBroker.getInstance().getDataBridge("some.ini");
        // Leaving out omausrmask or omausrinfo throws InvalidRequestException with the exact
        // message given.
        assertRefused("User mask not specified in name/value pairs.", bridge, "omacmd=getchassis", "omausrinfo=admin");
        assertRefused("User Info not specified in name/value pairs.", bridge, "omacmd=getchassis", "omausrmask=7");
    }

    @Test
    public void emptyNameJavaBridgeAndDestroyedBroker() throws Exception
    {
        DataBridgeBroker broker = DataBridgeBroker.getInstance();
        try
        {
            broker.getDataBridge("");
            fail("an empty name gave a bridge");
        }
        catch(InitializationException expected)
        {
        }
        // The name of a class that implements IOMADataBridge makes the broker return an instance
        // of that class.
        assertTrue(broker.getDataBridge(CallerBridge.class.getName()) instanceof CallerBridge);
        IOMADataBridge bridge = broker.getDataBridge("other.ini");
        DataBridgeBroker.destroyInstance();
        // After the broker is destroyed, the bridge's libPtr is NULL and sendCmd returns null
        // instead of answering.
        assertEquals(AOMADataBridge.NULL, ((AOMADataBridge)bridge).libPtr);
        assertNull(bridge.sendCmd(COMMAND));
        // getInstance() after destroyInstance() builds a new broker.
        assertNotSame(broker, DataBridgeBroker.getInstance());
    }

    private static void assertRefused(String message, IOMADataBridge bridge, String... cmds)
    {
        try
        {
            bridge.sendCmd(cmds);
            fail("sent without " + message);
        }
        catch(InvalidRequestException refused)
        {
            assertEquals(message, refused.getMessage());
        }
    }

    // a caller's own data accessor, found by its class name
    public static class CallerBridge implements IOMADataBridge
    {
        /**
         * Every method returns null or does nothing, since the test only checks which class the
         * broker returns.
         */
        public String getName() { return "caller"; }
        public String sendCmdEx(String cmds[]) { return null; }
        public String sendCmdEx(String cmds[], Object callingObject) { return null; }
        public String sendCmd(String cmds[]) { return null; }
        public String sendCmd(String cmds[], Object callingObject) { return null; }
        public String sendCmdWEx(String cmds[]) { return null; }
        public String sendCmdW(String cmds[]) { return null; }
        public void destroyDB() { }
    }
}
