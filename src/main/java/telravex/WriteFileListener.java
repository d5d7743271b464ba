/*
 * Forwards each action event to the UI's onWriteFile handler, passing it unchanged.
 */
package telravex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WriteFileListener implements ActionListener {
    final TelraVexUI ui;

    WriteFileListener(TelraVexUI ui) {
        this.ui = ui;

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ui.onWriteFile(e);
    }
}
