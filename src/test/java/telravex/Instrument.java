package telravex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.IOException;

import javax.swing.AbstractButton;

import instrument.InstrumentStub;

/** The one stand-in and the one program window that the tests of this JVM share. */
final class Instrument {
    private static InstrumentStub stub;

    static synchronized InstrumentStub stub() throws IOException {
        if (stub == null) {
            stub = new InstrumentStub(7777, 0, "372");
        }
        return stub;
    }

    /** Starts the program as its main method does, pointed at the stand-in, once. */
    static synchronized TelraVexUI window() throws Exception {
        stub();
        System.setProperty("javaws.host", "127.0.0.1");
        for (int i = 0; i < 2000; i++) {
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof TelraVexUI && frame.isShowing()) {
                    return (TelraVexUI) frame;
                }
            }
            if (i == 0) {
                TelraVexUI.main(new String[0]);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the window did not open");
    }

    /** Waits up to ten seconds for the condition. */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Waits for a showing dialog with this title, as a user would, and presses its button. */
    static void answer(String title, String button) throws Exception {
        for (int i = 0; i < 1000; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof Dialog && window.isShowing() && title.equals(((Dialog) window).getTitle())) {
                    AbstractButton b = find(window, button);
                    if (b != null) {
                        Thread.sleep(200); // the time a user takes to read it
                        javax.swing.SwingUtilities.invokeLater(b::doClick);
                        return;
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog \"" + title + "\" with " + button);
    }

    static AbstractButton find(Container container, String text) {
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            if (c instanceof Container) {
                AbstractButton b = find((Container) c, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
