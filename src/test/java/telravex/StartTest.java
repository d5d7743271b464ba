/*
 * Checks that starting the program against the shared InstrumentStub connects it and opens a
 * window titled Curve Handler.
 */
package telravex;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void connectsReadsTheModelAndOpensTheWindow() throws Exception {
        TelraVexUI ui = Instrument.window();
        assertTrue(ui.connection.isConnected());
        assertTrue(ui.getTitle().contains("Curve Handler"));
    }
}
