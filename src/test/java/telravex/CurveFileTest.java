/*
 * Exercises Curve's file side: loading a .340 text curve, saving it back, filling the workbook
 * template fetched over HTTP from the shared InstrumentStub, and rejecting malformed input, plus
 * the CurveFileFilter type codes and CurveFileChooser's overwrite prompt. Each test writes its
 * inputs into a fresh TemporaryFolder through file, loads them through load, and compares curves
 * field by field with assertSameCurve, which CurveInstrumentTest also reuses. The chooser test
 * needs the shared program window from Instrument.window and runs approveSelection on its own
 * thread so that Instrument.answer can press the buttons of the warning dialog.
 */
package telravex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CurveFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Five header lines with CRLF endings; each test appends its own breakpoint count and rows,
     * and readsA340File expects the format line with code 2 to read back as Volts and the
     * coefficient line as Negative.
     */
    static final String HEADER = "Sensor Model:   Test Diode\r\nSerial Number:  SN123\r\n"
            + "Data Format:    2      (Volts vs. Kelvin)\r\nSetPoint Limit: 325.0      (Kelvin)\r\n"
            + "Temperature coefficient:  1 (Negative)\r\n";

    /**
     * Writes the text as US-ASCII bytes into a new file in the temporary folder and returns its
     * path; newFile throws if the name is already taken, so each name can be used once per test.
     */
    private String file(String name, String text) throws Exception {
        File f = folder.newFile(name);
        Files.write(f.toPath(), text.getBytes("US-ASCII"));
        return f.getPath();
    }

    private Curve load(String path) throws Exception {
        Curve curve = new Curve();
        curve.loadFile(path);
        return curve;
    }

    /**
     * The set-point limit is compared as a number, so 325.0 and 325 match, and only the first
     * getPointCount entries of each column are compared, so whatever lies past them in the arrays
     * is ignored.
     */
    static void assertSameCurve(Curve expected, Curve actual) {
        assertEquals(expected.getName(), actual.getName());
        assertEquals(expected.getSerialNumber(), actual.getSerialNumber());
        assertEquals(expected.getDataFormatName(), actual.getDataFormatName());
        assertEquals(Double.parseDouble(expected.getSetPointLimit()), Double.parseDouble(actual.getSetPointLimit()), 0);
        assertEquals(expected.getCoefficientSign(), actual.getCoefficientSign());
        int n = expected.getPointCount();
        assertEquals(n, actual.getPointCount());
        // The 1e-9 tolerance absorbs rounding from writing numbers out as text and parsing them
        // back.
        assertArrayEquals(Arrays.copyOf(expected.getFirstColumn(), n), Arrays.copyOf(actual.getFirstColumn(), n), 1e-9);
        assertArrayEquals(Arrays.copyOf(expected.getSecondColumn(), n), Arrays.copyOf(actual.getSecondColumn(), n), 1e-9);
    }

    /**
     * Three points after a blank line, a column title line and another blank line; the third value
     * is in E notation, 5.00000E-01, and must load as 0.5.
     */
    private Curve sample() throws Exception {
        return load(file("sample.340", HEADER + "Number of Breakpoints:   3\r\n\r\nNo.   Units  Temperature (K)\r\n\r\n"
                + "  1  1.60000         2.000\r\n  2  1.20000        30.000\r\n  3  5.00000E-01   300.000\r\n"));
    }

    @Test
    public void readsA340File() throws Exception {
        Curve curve = sample();
        assertEquals("Test Diode", curve.getName());
        assertEquals("SN123", curve.getSerialNumber());
        assertEquals("Volts", curve.getDataFormatName());
        assertEquals("325.0", curve.getSetPointLimit());
        assertEquals("Negative", curve.getCoefficientSign());
        assertEquals(3, curve.getPointCount());
        assertArrayEquals(new double[]{1.6, 1.2, 0.5}, Arrays.copyOf(curve.getFirstColumn(), 3), 0);
        assertArrayEquals(new double[]{2, 30, 300}, Arrays.copyOf(curve.getSecondColumn(), 3), 0);
        assertFalse(curve.isEmpty());
    }

    @Test
    public void saveAs340AddsTheExtensionAndReadsBackTheSameCurve() throws Exception {
        Curve curve = sample();
        // No extension is given here; the load below expects saveAs340 to add .340.
        String path = new File(folder.getRoot(), "out").getPath();
        curve.saveAs340(path);
        assertSameCurve(curve, load(path + ".340"));
    }

    @Test
    public void downloadTemplateFillsTheInstrumentsWorkbookAndReadsBackTheSameCurve() throws Exception {
        Curve curve = sample();
        String path = new File(folder.getRoot(), "out").getPath();
        // The host:port of the stub's HTTP server, which serves the template workbook; the
        // extensionless path is expected to gain .xls.
        curve.downloadTemplate("127.0.0.1:" + Instrument.stub().httpPort(), path);
        assertSameCurve(curve, load(path + ".xls"));
        // A path already ending in upper-case .XLS is expected to be used as is, with no second
        // extension added.
        curve.downloadTemplate("127.0.0.1:" + Instrument.stub().httpPort(), path + ".XLS");
        assertSameCurve(curve, load(path + ".XLS"));
    }

    @Test
    public void saveAs340WritesEachNumberBandInItsOwnForm() throws Exception {
        // Each unit value lands in a different output form: values under one, such as -0.5 and
        // 0.0123, and 1234567 take E notation, the rest six significant digits, so 1234567 rounds
        // to 1.23457E06 and 12.5 becomes 12.5000; temperatures always get three decimals.
        double[] units = {-0.5, 0.0123, 5, 12.5, 123.4, 1234.5, 12345.6, 123456, 1234567, 2, 3};
        double[] kelvin = {1, 4.2, 77.35, 300, 1000, 5, 6, 7, 8, 9, 10};
        StringBuilder points = new StringBuilder();
        for (int i = 0; i < units.length; i++) {
            points.append(i + 1).append(' ').append(units[i]).append(' ').append(kelvin[i]).append("\r\n");
        }
        // Here the count line is followed by three blank lines and no column titles, and the
        // points use single spaces.
        Curve curve = load(file("bands.340", HEADER + "Number of Breakpoints:   11\r\n\r\n\r\n\r\n" + points));
        String path = new File(folder.getRoot(), "bands-out.340").getPath();
        curve.saveAs340(path);
        List<String> lines = Files.readAllLines(new File(path).toPath());
        assertEquals(Arrays.asList(
                "  1  -5.00000E-01     1.000",
                "  2  1.23000E-02     4.200",
                "  3  5.00000        77.350",
                "  4  12.5000       300.000",
                "  5  123.400       1000.000",
                "  6  1234.50         5.000",
                "  7  12345.6         6.000",
                "  8  123456         7.000",
                "  9  1.23457E06     8.000",
                " 10  2.00000         9.000",
                " 11  3.00000        10.000"), lines.subList(9, 20));
    }

    @Test
    public void malformedFilesFailToLoad() throws Exception {
        // In order: a non-numeric unit value, fewer rows than the stated count of three, and a
        // count that is not a number.
        String[] bad = {
            HEADER + "Number of Breakpoints:   2\r\n\r\n\r\n\r\n  1  abc  2.0\r\n  2  1.2  30.0\r\n",
            HEADER + "Number of Breakpoints:   3\r\n\r\n\r\n\r\n  1  1.6  2.0\r\n  2  1.2  30.0\r\n",
            HEADER + "Number of Breakpoints:   two\r\n"};
        for (int i = 0; i < bad.length; i++) {
            try {
                load(file("bad" + i + ".340", bad[i]));
                // fail throws an AssertionError, which is not an Exception, so the catch below
                // cannot swallow it when a bad file does load.
                fail("loaded malformed file " + i);
            } catch (Exception expected) {
                // the program shows "File Format Error"
            }
        }
    }

    @Test
    public void fileFiltersAcceptTheirTypesOnly() throws Exception {
        File xls = folder.newFile("A.XLS");
        File c340 = folder.newFile("b.340");
        File other = folder.newFile("c.txt");
        File bare = folder.newFile("xls");
        // Rows are filter types 1 to 3 and columns the .XLS and .340 files: type 1 takes XLS only,
        // type 2 only 340, type 3 both; the extension match ignores case, a file named just xls
        // does not count, and directories always pass.
        boolean[][] accepts = {{true, false}, {false, true}, {true, true}};
        for (int type = 1; type <= 3; type++) {
            CurveFileFilter filter = new CurveFileFilter(null, type);
            assertEquals(accepts[type - 1][0], filter.accept(xls));
            assertEquals(accepts[type - 1][1], filter.accept(c340));
            assertFalse(filter.accept(other));
            assertFalse(filter.accept(bare));
            assertTrue(filter.accept(folder.getRoot()));
        }
        // An unknown type code accepts no files at all.
        assertFalse(new CurveFileFilter(null, 4).accept(xls));
        assertEquals("XLS Curve Files", new CurveFileFilter(null, 1).getDescription());
        assertEquals("340 Curve Files", new CurveFileFilter(null, 2).getDescription());
        assertEquals("XLS and 340 Curve Files", new CurveFileFilter(null, 3).getDescription());
    }

    @Test
    public void writeChooserAsksBeforeOverwritingAndNoKeepsItOpen() throws Exception {
        TelraVexUI ui = Instrument.window();
        // kept.340 exists beforehand, so approving the selection must raise the overwrite
        // question.
        folder.newFile("kept.340");
        CurveFileChooser chooser = new CurveFileChooser(ui);
        List<String> approved = new ArrayList<>();
        // Chooser setup runs on the event thread; index 1 of the choosable filters is the 340
        // filter added just before it, after the one already in the list, and the selected file
        // has no extension.
        SwingUtilities.invokeAndWait(() -> {
            ui.fileDialog.setTitle("Write Curve to File");
            chooser.addChoosableFileFilter(new CurveFileFilter(ui, 2));
            chooser.setFileFilter(chooser.getChoosableFileFilters()[1]);
            chooser.setSelectedFile(new File(folder.getRoot(), "kept"));
            chooser.addActionListener(e -> approved.add(e.getActionCommand()));
        });
        // approveSelection blocks while the Save Warning is open, so it runs on its own thread and
        // is joined after answering: No must fire nothing and leave the chooser open, Yes must
        // fire exactly one approval.
        for (String answer : new String[]{"No", "Yes"}) {
            Thread approve = new Thread(chooser::approveSelection);
            approve.start();
            Instrument.answer("Save Warning", answer);
            approve.join();
        }
        assertEquals(Arrays.asList(JFileChooser.APPROVE_SELECTION), approved);
        // The chosen file ends up with the .340 extension of the active filter.
        assertEquals(new File(folder.getRoot(), "kept.340"), chooser.getSelectedFile());
    }
}
