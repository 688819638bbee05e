// Stand-in for the math server that the client talks to, which this project doesn't hold.
// It listens on 127.0.0.1 (port from the first argument, 2001 when none is given), reads one line
// a connection, answers one line with the value of that arithmetic expression (computed by exp4j)
// or a line that says the text is no expression, closes that connection and serves the next.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import net.objecthunter.exp4j.ExpressionBuilder;

public class MathServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2001;
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("Math server stand-in listening on 127.0.0.1:" + port);
            while (true) {
                try (Socket socket = server.accept()) {
                    String line = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                    socket.getOutputStream().write((answer(line) + "\r\n").getBytes());
                } catch (IOException e) {
                    System.out.println("Connection failed: " + e.getMessage());
                }
            }
        }
    }

    static String answer(String text) {
        try {
            return String.valueOf(new ExpressionBuilder(text).build().evaluate());
        } catch (RuntimeException e) {
            return "Not an expression: " + text;
        }
    }
}
