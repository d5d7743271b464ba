/*
 * Forwards each action event to the UI's onIpOk handler, passing it unchanged.
 */
package telravex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IpOkListener implements ActionListener {
    final TelraVexUI ui;

    IpOkListener(TelraVexUI ui) {
        this.ui = ui;

    }

    @Override
    public void actionPerformed(ActionEvent e){
            ui.onIpOk(e);
    }


    
}
