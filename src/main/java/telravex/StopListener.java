/*
 * Passes each action event to the UI's onExit handler; it holds no state beyond the UI reference.
 */
package telravex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

    class StopListener implements ActionListener {
        final TelraVexUI ui;

        StopListener(TelraVexUI ui) {
            this.ui = ui;

        }

        @Override
    public void actionPerformed(ActionEvent e){
        ui.onExit(e);
    }
    }
