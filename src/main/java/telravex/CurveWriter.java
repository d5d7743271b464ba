/*
 * Runs on its own thread to send a Curve's header and points to the instrument. The header goes as
 * one CRVHDR command with name and serial quoted. Points go as CRVPT commands joined with
 * semicolons, five to a message followed by *OPC?, so query waits for a reply before the next
 * batch. Numbers come from the parsed values rather than the raw strings, with up to five fraction
 * digits. A cancel asks for confirmation, and busy on the Curve is cleared when the run ends.
 */
package telravex;

import java.io.IOException;
import java.text.DecimalFormat;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

//thread that runs to write the curve to the instrument
class CurveWriter implements Runnable {

    final int curveIndex;
    final InstrumentConnection instrument;
    final Curve curve;

    CurveWriter(Curve curve, int curveIndex, InstrumentConnection instrument){        
        this.curve=curve;
        this.curveIndex=curveIndex;
        this.instrument = instrument;
    }

    @Override
    public void run(){
        String tosend="";
        DecimalFormat df;
        if(curve.scientificNotation){
            // The scientific pattern turns 0.01234 into "1.234E-2"; the plain pattern keeps at
            // most five decimals, so 0.0000012 becomes "0".
            df=new DecimalFormat("0.#####E0");
        } else {
            df=new DecimalFormat("0.#####");
        }

        ProgressMonitor progressMonitor=new ProgressMonitor(null,
                    "Writing Curve Points to Instrument",
                    null,
                    0,
                    curve.pointCount);
        progressMonitor.setMillisToPopup(0);
        try {

            //Create the query string for the header
            String query="CRVHDR "+Integer.toString(curveIndex)+",";
            query+="\""+curve.name+"\",";
            query+="\""+curve.serialNumber+"\",";
            query+=curve.dataFormat+",";
            query+=curve.setPointLimit+",";
            query+=curve.tempCoefficientSign;

            // With no '?' in the command, query only pauses 120 ms and returns "", so no reply
            // confirms the header.
            instrument.query(query);
            tosend="";
            // x counts the commands batched in tosend since the last send.
            int x=0;

            for(int i=1; i<=curve.pointCount; i++){
                x++;
                tosend+="CRVPT "+Integer.toString(curveIndex)+","+Integer.toString(i)+","+
                        df.format(curve.values[0][i-1])+","+df.format(curve.values[1][i-1])+";";

                // With 12 points, messages go out after points 5 and 10 with *OPC?, and points 11
                // and 12 go out at the end without it.
                if(x==5){
                    //send the batched commands followed by an *OPC? query
                    instrument.query(tosend+"*OPC?");
                    x=0;
                    tosend="";
                } else if(i==curve.pointCount){
                    instrument.query(tosend);
                }

                //update the progress bar
                progressMonitor.setProgress(i);
                // Cancel is checked after each point, so up to four batched points may still be
                // unsent in tosend when the user stops.
                if (progressMonitor.isCanceled()) {
                    int action=JOptionPane.showConfirmDialog(null,
                            "Some, but not all of the curve information has been uploaded. Cancelling now will"
                            + "\nleave the curve in the instrument incomplete or corrupt. "+
                            "\nAre you sure you want to cancel?",
                            "Cancel Curve Upload?",
                            JOptionPane.YES_NO_OPTION);
                    // Yes stops with the instrument's curve partly written. No
                    // replaces the cancelled monitor with a new one at the current point.
                    if(action==JOptionPane.YES_OPTION){
                        curve.busy=false;
                        return;
                    } else {
                        progressMonitor=new ProgressMonitor(null,
                                                    "Writing Curve Points to Instrument",
                                                    null,
                                                    0,
                                                    curve.pointCount);
                        progressMonitor.setMillisToPopup(0);
                        // The replacement monitor is stored in progressMonitor, so later updates
                        // and the final close go to it.
                        progressMonitor.setProgress(i);
                    }
                }
            }

        //catch any IOExceptions thrown
        } catch (IOException ex) {
            // An IOException ends the upload wherever it was; errorState is left unchanged.
            JOptionPane.showMessageDialog(null,
                                "An error occurred while writing the curve to the instrument.",
                                "Instrument Write Error",
                                JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();

        }
        progressMonitor.close();
        // busy is cleared last, so a poller sees the write as done only after the monitor is
        // closed.
        curve.busy=false;

    } //END OF RUN
    
}// END OF CURVE WRITER
