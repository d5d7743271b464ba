package telravex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This class is used to poll the curve reader. It is passed a reference to the main UI
 * in order to access the curve handlers button/panel controls.
 */
class ReadCurveAction extends AbstractAction {
    final TelraVexUI ui;

    ReadCurveAction(TelraVexUI ui){
        super();
        this.ui=ui;
    }

    @Override
    public void actionPerformed(ActionEvent evt){
        //detect if the curve is done being loaded
        if(ui.loadedCurve.isBusy()){
            // Returns while the reader or writer thread is still running, so the timer fires
            // again.
            return;
        }
        
        //check if a curve was read
        if(ui.selectDialog.getTitle().indexOf("Read")>=0
                &&
           !ui.loadedCurve.isInErrorState()){
                // Only a dialog titled with "Read" displays the result, so a finished write just
                // re-enables the controls.
                ui.displayCurve(ui.loadedCurve);
        }
        
        //turn back on controls
        ui.setControlsEnabled(true);
        // The timer stops only once the curve is idle, which ends the polling.
        ui.curveTimer.stop();
        
    }
    
}
