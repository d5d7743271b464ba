/*
 * Checks Curve's instrument side over TCP against the shared InstrumentStub: reading a header and
 * its points, writing them back in batches, and how TelraVexUI turns the reported model into a
 * number form. Curve's reads and writes finish in the background, so read and the write loop poll
 * isBusy through Instrument.await before looking at results. The stub's received list records each
 * line the program sends, which lets the write test check the exact batching.
 */
package telravex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import instrument.InstrumentStub;

public class CurveInstrumentTest {

    private static InstrumentConnection connect(int port) throws Exception {
        InstrumentConnection connection = new InstrumentConnection("127.0.0.1", port);
        connection.connect();
        return connection;
    }

    /**
     * Starts the read, waits up to ten seconds for the busy flag to drop, and fails if the curve
     * ended in an error state; InstrumentWindowTest reuses it.
     */
    static Curve read(int slot, InstrumentConnection connection) throws Exception {
        Curve curve = new Curve();
        curve.readFromInstrument(slot, connection);
        Instrument.await(() -> !curve.isBusy());
        assertFalse(curve.isInErrorState());
        return curve;
    }

    @Test
    public void readsTheHeaderAndThePointsUpToTheFirstZeroPoint() throws Exception {
        InstrumentConnection connection = connect(Instrument.stub().port());
        // Curve 31 gets a zero third point followed by a nonzero fourth, so reading it must stop
        // after two points.
        connection.query("CRVPT 31,1,2.5,10;CRVPT 31,2,1.5,20;CRVPT 31,3,0,0;CRVPT 31,4,0.5,30");
        Curve standard = read(1, connection);
        assertEquals("Diode Std", standard.getName());
        assertEquals("D-0001", standard.getSerialNumber());
        assertEquals("Volts", standard.getDataFormatName());
        assertEquals("475", standard.getSetPointLimit());
        // The stub keeps four points for curve 1 and answers 0,0 for point 5, which ends the read.
        assertEquals(4, standard.getPointCount());
        assertArrayEquals(new double[]{1.6, 1.2, 0.9, 0.5}, Arrays.copyOf(standard.getFirstColumn(), 4), 0);
        assertArrayEquals(new double[]{2, 30, 120, 300}, Arrays.copyOf(standard.getSecondColumn(), 4), 0);
        assertEquals(2, read(31, connection).getPointCount());
    }

    @Test
    public void writesTheHeaderAndFivePointsAMessageInTheModelsNumberForm() throws Exception {
        InstrumentStub stub = Instrument.stub();
        InstrumentConnection connection = connect(stub.port());
        Curve curve = read(1, connection);
        // Points 5 to 7 get units near 0.2, 0.15 and 0.1 and temperatures 340, 350 and 360; the
        // read-back comparison below relies on convertPoints carrying these raw strings into the
        // numeric columns.
        for (int i = 4; i < 7; i++) {
            curve.rawValues[0][i] = Double.toString(0.4 - i * 0.05);
            curve.rawValues[1][i] = Integer.toString(300 + i * 10);
        }
        curve.pointCount = 7;
        curve.convertPoints();
        for (boolean scientific : new boolean[]{false, true}) {
            int slot = scientific ? 33 : 32;
            curve.setScientificNotation(scientific);
            stub.received.clear();
            curve.writeToInstrument(slot, connection);
            Instrument.await(() -> !curve.isBusy());
            List<String> lines = stub.received;
            // Expected traffic for seven points: the header alone, then points 1 to 5 joined with
            // *OPC? at the end, then points 6 and 7 on a last line ending in a semicolon with no
            // *OPC?.
            assertEquals("CRVHDR " + slot + ",\"Diode Std\",\"D-0001\",2,475,1", lines.get(0));
            String[] batch = lines.get(1).split(";");
            assertEquals(6, batch.length);
            assertEquals("*OPC?", batch[5]);
            // Scientific form drops trailing zeros from the mantissa and writes the exponent
            // unpadded, as in 1.6E0 and 1.5E-1.
            assertEquals(scientific ? "CRVPT 33,1,1.6E0,2E0" : "CRVPT 32,1,1.6,2", batch[0]);
            assertEquals(scientific ? "CRVPT 33,6,1.5E-1,3.5E2;CRVPT 33,7,1E-1,3.6E2;"
                    : "CRVPT 32,6,0.15,350;CRVPT 32,7,0.1,360;", lines.get(2));
            assertEquals(3, lines.size());

            // Reading the slot back must give the same curve the write started from.
            CurveFileTest.assertSameCurve(curve, read(slot, connection));
        }
    }

    @Test
    public void theModelDecidesTheNumberFormAndMustBeNamed() throws Exception {
        // The private query and flag are reached by reflection; the window's model field is saved
        // and restored in finally so later tests sharing the window still see the original model.
        TelraVexUI ui = Instrument.window();
        Method query = TelraVexUI.class.getDeclaredMethod("queryModelNumber", InstrumentConnection.class);
        Method scientific = TelraVexUI.class.getDeclaredMethod("allowsScientificNotation");
        Field model = TelraVexUI.class.getDeclaredField("modelNumber");
        query.setAccessible(true);
        scientific.setAccessible(true);
        model.setAccessible(true);
        Object shown = model.get(ui);
        try {
            for (String m : new String[]{"336", "370", "371", "372"}) {
                // A separate stub per model, on system-chosen ports, answers *IDN? with that
                // model.
                InstrumentStub stub = new InstrumentStub(0, 0, m);
                model.set(ui, query.invoke(ui, connect(stub.port())));
                assertEquals(m, model.get(ui));
                // Scientific notation is expected for every model except those starting with 37
                // other than 370: true for 336 and 370, false for 371 and 372.
                assertEquals(!m.startsWith("37") || m.equals("370"), scientific.invoke(ui));
            }
        } finally {
            model.set(ui, shown);
        }
    }
}
