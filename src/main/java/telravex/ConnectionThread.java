/*
 * Connects an InstrumentConnection off the calling thread and checks the link with an *IDN? query.
 * On success it clears the connection's failed flag. On any exception it sets the flag, prints the
 * trace, shows an error dialog and ends the whole process.
 */
package telravex;

import java.io.IOException;

import javax.swing.JOptionPane;

//thread that runs to connect to the instrument
class ConnectionThread extends Thread {
    final InstrumentConnection instrument;

    ConnectionThread(InstrumentConnection ic){
        super();
        instrument=ic;
    }

    @Override
    public void run(){
        boolean successfulConnection=false;
        
        while(!successfulConnection){
            try {
                instrument.connect();
                String response=instrument.query("*IDN?");
                // A reply of exactly "no response" is turned into an IOException, so it takes the
                // same error path as a socket failure.
                if(response.equals("no response")){
                    throw new IOException();
                }
                instrument.failed=false;
                successfulConnection=true;
            } catch (Exception ex) {
                instrument.failed=true;
                ex.printStackTrace();

                JOptionPane.showMessageDialog(null,"Could not connect to: "+instrument.host+":"+instrument.port+"."+
                            "\nPossible causes include: \n1)Port 7777 blocked."
                            +"\n2)Exceeded max number of socket connections on instrument."
                            +"\n3)Ethernet cable unplugged. \n4)Ethernet connection lost.",
                            "Connection Error",JOptionPane.ERROR_MESSAGE);
                
                // System.exit ends the JVM, so a failed attempt is never retried and the loop only
                // ends after a successful pass.
                System.exit(0);
            }
        }//endof while
        
    } //end of run method
    
} //enf of ConnectionThread class
