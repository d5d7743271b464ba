/*
 * Forwards each action event to the UI's onDeleteCurve handler, passing the event unchanged.
 */
package telravex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteCurveListener implements ActionListener {
    final TelraVexUI ui;

    DeleteCurveListener(TelraVexUI ui){
        this.ui = ui;

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ui.onDeleteCurve(e);
    }

}
