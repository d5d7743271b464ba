/*
 * Forwards each action event to the UI's onWriteInstrument handler, passing the event unchanged.
 */
package telravex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WriteInstrumentListener implements ActionListener {
    final TelraVexUI ui;

    WriteInstrumentListener(TelraVexUI ui) {
        this.ui = ui;

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ui.onWriteInstrument(e);
    }
}
