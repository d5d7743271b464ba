/*
 * Runs on its own thread to fetch a curve from the instrument into a Curve while showing a
 * progress monitor. It queries the header with CRVHDR?, then asks for points one at a time with
 * CRVPT? until a (0,0) point or 200 points. It then sets pointCount and parses the values. busy on
 * the shared Curve is cleared on every exit path, and callers wait on that through isBusy.
 */
package telravex;

import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

//thread that runs to read in a curve given the connection and curve object
class CurveReader implements Runnable {

    final InstrumentConnection instrument;
    final int curveIndex;
    final Curve curve;
    

    CurveReader(Curve curveref,InstrumentConnection i,int indx){
        super();
        curve=curveref;
        instrument=i;
        curveIndex=indx;
    }

    @Override
    public void run(){
        ProgressMonitor progressMonitor=new ProgressMonitor(null,
                    "Reading Curve Points from Instrument",
                    null,
                    0,
                    200);
        progressMonitor.setMillisToPopup(0);

        try {
            //read in curve header information
            String header=instrument.query("CRVHDR? "+Integer.toString(curveIndex));
            // The header reply is comma-separated as name, serial, format, limit and sign;
            // trailing whitespace is stripped from the three text fields.
            String[] ar=header.split(",");

            curve.name=ar[0].replaceAll("\\s+$","");
            curve.serialNumber=ar[1].replaceAll("\\s+$","");
            curve.dataFormat=ar[2];
            curve.setPointLimit=ar[3].replaceAll("\\s+$","");
            curve.tempCoefficientSign=ar[4];

            int i=0;
            //read in curve data points
            while(i<200){
                // Points are requested 1-based but stored 0-based, so slot i holds point i+1.
                String pt=instrument.query("CRVPT? "+Integer.toString(curveIndex)+","+Integer.toString(i+1));
                String[] a=pt.split(",");
                curve.rawValues[0][i]=a[0];
                curve.rawValues[1][i]=a[1];

                //if data point is (0,0) stop reading k=curve points
                if(Double.valueOf(a[0])==0 && Double.valueOf(a[1])==0){

                    break;
                }
                //update the progress bar
                progressMonitor.setProgress(i);
                // On cancel the method returns before setting pointCount or parsing, so the Curve
                // keeps its old count and values while some raw strings are already overwritten.
                if (progressMonitor.isCanceled()) {
                    progressMonitor.close();
                    curve.busy=false;
                    return;
                }

                i++;

            } //end of while
            
            // After 200 points with no terminator, i is 200, the full array capacity.
            curve.pointCount=i;
            curve.convertPoints();
            curve.errorState=false;

        } catch (IOException ex) {
            curve.errorState=true;

            JOptionPane.showMessageDialog(null,
                                "An error occurred while reading the curve from the instrument.",
                                "Instrument Read Error",
                                JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();

        }

        progressMonitor.close();
        curve.busy=false;

    }// end of run

    
} //END OF CURVE READER
