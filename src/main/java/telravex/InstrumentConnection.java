/*
 * Owns the socket to the instrument and serializes all command traffic through the synchronized
 * query method. start hands connect to a ConnectionThread so the caller does not block. That
 * thread sets failed, and once failed is set query returns null without touching the socket. query
 * sends one line, and only commands containing '?' wait for a reply, polling for about a second.
 */
package telravex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *Creates and maintains a TCP/IP connection to the instrument
 *
 */
public class InstrumentConnection{

    String host;
    int port;
    private boolean connected=false;
    boolean failed=false;
    private Socket socket = null;

    public InstrumentConnection(){
        this(null, 0);
    }

    public InstrumentConnection(String host, int port){
        // A null or empty host, or a port of zero or less, falls back to the default host and port
        // 7777.
        if(host!=null && host.length()>0){
            this.host=host;
        } else {
            this.host="192.168.0.12"; //use the default
        }

        if(port>0){
            this.port=port;
        } else {
            this.port=7777; //use the default
        }
        


    }

    public synchronized void start(){
        // A second call after a socket exists does nothing.
        if(socket!=null){
            return;
        }

        new ConnectionThread(this).start();
    }

    /**
     * connect must have run first, since socket is read directly here.
     */
    public synchronized String query(String s) throws IOException{
        if(failed){
            return null;
        }
        String response="";
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

        //clear the buffer
	while(in.ready()){
            in.readLine();
        }

        PrintWriter out = new PrintWriter(socket.getOutputStream());
        out.println(s);
        out.flush();

        // Commands with no '?' get no reply read; the call pauses 120 ms and returns "".
        if(s.lastIndexOf("?")==-1){
            try {
                Thread.sleep(120);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            return "";
        }

        //handle responses with the correct delay , otherwise throw an exception
        for(int i=1;i<100;i++){
            if(in.ready()){
                while(in.ready()){
                    response=in.readLine();
                }
                if(response.length()>0){
                    return response;
                }
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    Logger.getLogger(InstrumentConnection.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } //endof loop

        //throw "instrument did not respond" exception
        throw new IOException("Instrument did not respond to the \""+s+"\" query.");
        
    } //end of query method

    final void connect() throws IOException {
        System.out.println("info: Connecting to " + host + ":" + port +"...");
        
        // Blocks until connected or throws IOException, which ConnectionThread turns into the
        // error dialog; connected is set only after success.
        socket = new Socket(host, port);
        connected=true;

        System.out.println("info: Connected.");
      
    }

    public boolean isConnected(){
        return connected;
    }
    
    public boolean isFailed(){
        return failed;
    }
    
} //end of class
