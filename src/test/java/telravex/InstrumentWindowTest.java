/*
 * Drives the shared program window as a user would: clicking a curve button, waiting for the
 * Select Curve dialog, picking an entry in curveCombo and pressing the buttons of each
 * confirmation or error dialog through Instrument.answer. Results are checked in the shared
 * InstrumentStub's memory and in the window's chart and loaded curve. Before each test the window
 * must be idle and pendingList is cleared, so every click reads the curve names from the stub
 * again. The stub's curves persist across tests, so the write, failed-write and delete tests use
 * distinct curves 45, 46 and 50.
 */
package telravex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import instrument.InstrumentStub;

/** The instrument jobs from the window's buttons, against the stand-in. */
public class InstrumentWindowTest {
    private TelraVexUI ui;

    /**
     * Button labels are wrapped in centred HTML, so the lookup must match the wrapped text
     * exactly; a label with no such button gives null.
     */
    private AbstractButton button(String text) {
        return Instrument.find(ui, "<html><center>" + text + "</center></html>");
    }

    /**
     * Idle means the buttons are enabled again, as Read from File shows, and neither the curve nor
     * the operation timer is running.
     */
    private boolean idle() {
        return button("Read from File").isEnabled() && !ui.curveTimer.isRunning() && !ui.operationTimer.isRunning();
    }

    /** Clicks the button and returns the "number - name" entries that the Select Curve dialog lists. */
    private List<String> listFor(String text) throws Exception {
        // invokeLater rather than invokeAndWait, so the test thread is not held by whatever the
        // click opens.
        SwingUtilities.invokeLater(button(text)::doClick);
        Instrument.await(() -> ui.selectDialog.isShowing());
        // While the select dialog is open the other buttons are expected to be disabled.
        assertFalse(button("Read from File").isEnabled());
        List<String> entries = new ArrayList<>();
        // Combo contents are read on the event thread, and each entry's toString gives the "number
        // - name" text.
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < ui.curveCombo.getItemCount(); i++) {
                entries.add(ui.curveCombo.getItemAt(i).toString());
            }
        });
        return entries;
    }

    /**
     * Selects the matching entry, if any, then presses OK on the select dialog found by its title;
     * with no match the previous selection stays.
     */
    private void choose(String entry) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < ui.curveCombo.getItemCount(); i++) {
                if (ui.curveCombo.getItemAt(i).toString().equals(entry)) {
                    ui.curveCombo.setSelectedIndex(i);
                }
            }
        });
        Instrument.answer(ui.selectDialog.getTitle(), "OK");
    }

    @Before
    public void startIdle() throws Exception {
        ui = Instrument.window();
        Instrument.await(this::idle);
        // Without this a list left by an earlier test would be reused, since CurveListReader only
        // clears the busy flag when a list is pending.
        ui.pendingList = null;
    }

    @Test
    public void readListsTheUnreservedStandardAndAllUserCurvesAndShowsTheChosenOne() throws Exception {
        List<String> entries = listFor("Read from Instrument");
        assertEquals("1 - Diode Std", entries.get(0));
        assertEquals("2 - Platinum Std", entries.get(1));
        assertEquals("21 - User Curve", entries.get(2));
        // Curves 3 to 20 hold the Reserved header and are left out, giving the two standard curves
        // plus the 39 user curves 21 to 59.
        assertEquals(2 + 39, entries.size());
        choose("2 - Platinum Std");
        Instrument.await(this::idle);
        // Curve 2 has format 3, shown on the range axis as Ohms, its serial as the chart title,
        // and three points; the shared stub reports model 372, so the number form is plain.
        assertEquals("P-0002", ui.chart.getTitle().getText());
        assertEquals("Ohms", ui.chart.getXYPlot().getRangeAxis().getLabel());
        assertEquals(3, ui.loadedCurve.getPointCount());
        assertFalse(ui.loadedCurve.scientificNotation);
    }

    @Test
    public void writeOffersUserCurvesOnlyAndOverwritesTheChosenOneWhenConfirmed() throws Exception {
        // Curve 2 is read directly and displayed on the event thread so the write has a loaded
        // curve to send.
        Curve curve = CurveInstrumentTest.read(2, ui.connection);
        SwingUtilities.invokeAndWait(() -> ui.displayCurve(curve));
        ui.loadedCurve = curve;
        InstrumentStub stub = Instrument.stub();

        List<String> entries = listFor("Write to Instrument");
        assertEquals("21 - User Curve", entries.get(0));
        // Writing offers only the user curves 21 to 59.
        assertEquals(39, entries.size());
        choose("45 - User Curve");
        // Cancelling the overwrite question must leave curve 45 with the empty header.
        Instrument.answer("Confirm Overwrite Curve", "Cancel");
        Instrument.await(this::idle);
        assertEquals(InstrumentStub.EMPTY_HEADER, stub.execute("CRVHDR? 45"));

        assertTrue(listFor("Write to Instrument").contains("45 - User Curve"));
        choose("45 - User Curve");
        Instrument.answer("Confirm Overwrite Curve", "OK");
        Instrument.await(this::idle);
        // After OK the stub holds curve 2's header and points under number 45.
        assertEquals("Platinum Std,P-0002,3,800,2", stub.execute("CRVHDR? 45"));
        assertEquals("110,300", stub.execute("CRVPT? 45,3"));
        // The list read afterwards shows the new name, and the dialog it leaves open is closed
        // with Cancel.
        assertTrue(listFor("Write to Instrument").contains("45 - Platinum Std"));
        Instrument.answer(ui.selectDialog.getTitle(), "Cancel");
    }

    @Test
    public void aFailedWriteTellsTheUserAndGivesTheButtonsBack() throws Exception {
        Curve curve = CurveInstrumentTest.read(2, ui.connection);
        SwingUtilities.invokeAndWait(() -> ui.displayCurve(curve));
        InstrumentConnection working = ui.connection;
        listFor("Write to Instrument");
        // A connection whose every query throws is swapped in only after the list is read, so the
        // failure hits the write itself.
        ui.connection = new InstrumentConnection("127.0.0.1", 1) {
            @Override
            public synchronized String query(String s) throws IOException {
                throw new IOException("the instrument went away");
            }
        };
        try {
            choose("46 - User Curve");
            Instrument.answer("Confirm Overwrite Curve", "OK");
            // The failure must show an I/O Error dialog and still bring the window back to idle.
            Instrument.answer("I/O Error", "OK");
            Instrument.await(this::idle);
        } finally {
            // The working connection goes back even if an answer times out, so later tests can
            // still reach the stub.
            ui.connection = working;
        }
    }

    @Test
    public void deleteEmptiesTheChosenCurveAndTheListShowsIt() throws Exception {
        InstrumentStub stub = Instrument.stub();
        // Commands run straight on the stub, not over TCP, to give curve 50 a header and one
        // point.
        stub.execute("CRVHDR 50,\"Doomed\",\"S\",3,300,1");
        stub.execute("CRVPT 50,1,5,10");
        assertTrue(listFor("Delete from Instrument").contains("50 - Doomed"));
        choose("50 - Doomed");
        Instrument.answer("Confirm Delete Curve", "Cancel");
        Instrument.await(this::idle);
        // After Cancel the header still starts with the curve's name.
        assertTrue(stub.execute("CRVHDR? 50").startsWith("Doomed"));

        assertTrue(listFor("Delete from Instrument").contains("50 - Doomed"));
        choose("50 - Doomed");
        Instrument.answer("Confirm Delete Curve", "OK");
        Instrument.await(this::idle);
        // After OK point 1 reads 0,0 and the list again shows the empty name User Curve.
        assertEquals("0,0", stub.execute("CRVPT? 50,1"));
        assertTrue(listFor("Delete from Instrument").contains("50 - User Curve"));
        Instrument.answer(ui.selectDialog.getTitle(), "Cancel");
    }

    @Test
    public void aFailedReadOfTheNamesGivesTheButtonsBackAndTheNextReadTriesAgain() throws Exception {
        InstrumentConnection working = ui.connection;
        // With failed set, reading the names is expected to end in CurveListReader's I/O Error
        // path, leaving pendingList null and the buttons enabled.
        InstrumentConnection failed = new InstrumentConnection("127.0.0.1", 1);
        failed.failed = true;
        ui.connection = failed;
        try {
            SwingUtilities.invokeLater(button("Read from Instrument")::doClick);
            Instrument.answer("I/O Error", "OK");
            Instrument.await(this::idle);
            assertEquals(null, ui.pendingList);
        } finally {
            ui.connection = working;
        }
        // With the working connection restored the next click reads all 41 names, so the failure
        // left no list behind.
        assertEquals(41, listFor("Read from Instrument").size());
        Instrument.answer(ui.selectDialog.getTitle(), "Cancel");
    }
}
