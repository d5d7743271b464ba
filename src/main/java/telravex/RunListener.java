package telravex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to the UI's onIpOk handler.
 */
class RunListener implements ActionListener {
    final TelraVexUI ui;

    RunListener(TelraVexUI ui) {
        this.ui = ui;

    }

    @Override
    public void actionPerformed(ActionEvent e){
            ui.onIpOk(e);
    }


    
}
