/*
 * Stand-in for the temperature instrument, which is a device and is not rebuilt here. It keeps
 * curves 1 to 59 in memory and answers, on loopback, the commands the curve handler sends over
 * TCP, and serves the template.xls workbook over HTTP. It is not a model of the real device.
 *
 * Options: --port N (TCP, default 7777), --http-port N (default 80), --model M (default 372).
 */
package instrument;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.sun.net.httpserver.HttpServer;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class InstrumentStub {
    public static final String EMPTY_HEADER = "User Curve,,3,0,1";

    final String[] headers = new String[60];
    final String[][] points = new String[60][201];
    final String model;
    /** Every line received, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    final ServerSocket server;
    final HttpServer http;

    public InstrumentStub(int port, int httpPort, String model) throws IOException {
        this.model = model;
        for (int n = 1; n < 60; n++) {
            headers[n] = n <= 20 ? "Reserved,,3,0,1" : EMPTY_HEADER;
        }
        headers[1] = "Diode Std,D-0001,2,475,1";
        setPoints(1, "1.6,2.0", "1.2,30.0", "0.9,120.0", "0.5,300.0");
        headers[2] = "Platinum Std,P-0002,3,800,2";
        setPoints(2, "3.0,20.0", "30.0,77.0", "110.0,300.0");
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = new ServerSocket(port, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/FS/FLASH0/template.xls", exchange -> {
            byte[] body = template();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        Thread acceptor = new Thread(this::accept, "instrument-stub");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    private void setPoints(int n, String... values) {
        for (int i = 0; i < values.length; i++) {
            points[n][i + 1] = values[i];
        }
    }

    private void accept() {
        while (true) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket));
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (socket;
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
            String line;
            while ((line = in.readLine()) != null) {
                received.add(line);
                String reply = null;
                for (String command : line.split(";")) {
                    String answer = execute(command.trim());
                    if (answer != null) {
                        reply = answer;
                    }
                }
                if (reply != null) {
                    out.println(reply);
                }
            }
        } catch (IOException e) {
            // connection closed by the program
        }
    }

    /** Runs one command; returns the answer of a query, or null for a command. */
    public synchronized String execute(String command) {
        int space = command.indexOf(' ');
        String name = (space < 0 ? command : command.substring(0, space)).toUpperCase();
        String[] args = space < 0 ? new String[0] : command.substring(space + 1).split(",");
        switch (name) {
            case "*IDN?":
                return "STANDIN,MODEL" + model + ",000000,1.0";
            case "*OPC?":
                return "1";
            case "CRVHDR?":
                return headers[Integer.parseInt(args[0].trim())];
            case "CRVHDR":
                headers[Integer.parseInt(args[0].trim())] = unquote(args[1]) + "," + unquote(args[2])
                        + "," + args[3].trim() + "," + args[4].trim() + "," + args[5].trim();
                return null;
            case "CRVPT?": {
                String point = points[Integer.parseInt(args[0].trim())][Integer.parseInt(args[1].trim())];
                return point == null ? "0,0" : point;
            }
            case "CRVPT":
                points[Integer.parseInt(args[0].trim())][Integer.parseInt(args[1].trim())] =
                        args[2].trim() + "," + args[3].trim();
                return null;
            case "CRVDEL": {
                int n = Integer.parseInt(args[0].trim());
                headers[n] = EMPTY_HEADER;
                points[n] = new String[201];
                return null;
            }
            default:
                return command.contains("?") ? "" : null;
        }
    }

    private static String unquote(String s) {
        return s.trim().replace("\"", "");
    }

    /** The blank curve workbook: labels in column A and empty cells in column B. */
    static byte[] template() throws IOException {
        try (HSSFWorkbook wb = new HSSFWorkbook()) {
            HSSFSheet sheet = wb.createSheet("Curve");
            String[] labels = {"Sensor Model", "Serial Number", "Data Format", "SetPoint Limit",
                "Temperature Coefficient", "Number of Breakpoints"};
            for (int r = 0; r < labels.length; r++) {
                HSSFRow row = sheet.createRow(r);
                row.createCell(0).setCellValue(labels[r]);
                row.createCell(1);
            }
            HSSFRow titles = sheet.createRow(7);
            titles.createCell(0).setCellValue("No.");
            titles.createCell(1).setCellValue("Units");
            titles.createCell(2).setCellValue("Temperature (K)");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            wb.write(out);
            return out.toByteArray();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = 7777;
        int httpPort = 80;
        String model = "372";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--http-port": httpPort = Integer.parseInt(args[i + 1]); break;
                case "--model": model = args[i + 1]; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        InstrumentStub stub = new InstrumentStub(port, httpPort, model);
        System.out.println("instrument stand-in: model " + model + ", TCP " + stub.port()
                + ", HTTP " + stub.httpPort() + " on loopback");
    }
}
