/*
 * Forwards each action event to the UI's onReadFile handler, passing it unchanged.
 */
package telravex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReadFileListener implements ActionListener {
    final TelraVexUI ui;

    ReadFileListener(TelraVexUI ui) {
        this.ui = ui;

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ui.onReadFile(e);
    }
}
