/*
 * Forwards each action event to the UI's onReadInstrument handler, passing the event unchanged.
 */
package telravex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReadInstrumentListener implements ActionListener {
    final TelraVexUI ui;

    ReadInstrumentListener(TelraVexUI ui) {
        this.ui = ui;

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ui.onReadInstrument(e);
    }
}
