package telravex;

import java.awt.Frame;
import java.io.IOException;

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
}
