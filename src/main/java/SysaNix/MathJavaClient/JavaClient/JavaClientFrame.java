/*
 * A Swing window that sends one line of text to a TCP server and logs the exchange in a status
 * area. connect() reads the address and port fields and opens a socket. sendRequest() starts a
 * ClientSessionThread that writes the request, then reads reply lines into the shared result
 * field. disconnect() stops that thread and closes the socket. The frame and the thread share
 * clientSocket, result and sessionThread, so connect() has to run before sendRequest(), and both
 * the button and Enter in the message field run connect, send and disconnect in that order.
 */
package SysaNix.MathJavaClient.JavaClient;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class JavaClientFrame extends JFrame {

    /**
     * True only between a successful connect() and the next disconnect(); connected() exposes it
     * so JavaClient can decide whether to connect or disconnect.
     */
    private boolean isConnected = false;
  public boolean connected(){return isConnected;}
    JScrollPane jScrollPaneClientStatus = new JScrollPane();
    JTextArea jTextAreaClientStatus = new JTextArea();
    JButton jButtonClearClientStatus = new JButton();

    JLabel jLabelServerAddress = new JLabel();
    JLabel jLabelServerPort = new JLabel();

    JTextField jTextFieldServerAddress = new JTextField();
    JTextField jTextFieldServerPort = new JTextField();

    JButton jButtonConnect = new JButton();

    JTextField jTextFieldMessage = new JTextField();

    JLabel jLabelTitle = new JLabel();

    /**
     * Must run before the frame is shown; it places every widget at a fixed pixel position and
     * wires the button, Enter-in-field and window-close listeners.
     */
    public void initComponents() throws Exception {
        jScrollPaneClientStatus.setLocation(new Point(5, 130));
        jScrollPaneClientStatus.setAutoscrolls(true);
        jScrollPaneClientStatus.setVisible(true);
        jScrollPaneClientStatus.setSize(new Dimension(480, 240));

        jScrollPaneClientStatus.getViewport().add(jTextAreaClientStatus);


        jTextAreaClientStatus.setText("Java Client Status");
        jTextAreaClientStatus.setVisible(true);

        jButtonClearClientStatus.setText("Clear");
        jButtonClearClientStatus.setLocation(new Point(215, 380));
        jButtonClearClientStatus.setVisible(true);
        jButtonClearClientStatus.setOpaque(false);
        jButtonClearClientStatus.setSize(new Dimension(80, 30));
        jLabelServerAddress.setText("Server Address:");
        jLabelServerAddress.setLocation(new Point(35, 50));
        jLabelServerAddress.setVisible(true);
        jLabelServerAddress.setSize(new Dimension(100, 30));

        jLabelServerPort.setText("Server Port:");
        jLabelServerPort.setLocation(new Point(265, 50));
        jLabelServerPort.setVisible(true);
        jLabelServerPort.setSize(new Dimension(80, 30));

        jTextFieldServerAddress.setText("127.0.0.1");
        jTextFieldServerAddress.setLocation(new Point(145, 50));
        jTextFieldServerAddress.setVisible(true);
        jTextFieldServerAddress.setSize(new Dimension(90, 30));

        jTextFieldServerPort.setText("2001");
        jTextFieldServerPort.setLocation(new Point(355, 50));
        jTextFieldServerPort.setVisible(true);
        jTextFieldServerPort.setSize(new Dimension(90, 30));

        jButtonConnect.setText("Connect");
        jButtonConnect.setLocation(new Point(405, 90));
        jButtonConnect.setVisible(true);
        jButtonConnect.setOpaque(false);
        jButtonConnect.setSize(new Dimension(80, 30));
        jTextFieldMessage.setText("Message");
        jTextFieldMessage.setLocation(new Point(5, 90));
        jTextFieldMessage.setVisible(true);
        jTextFieldMessage.setSize(new Dimension(390, 30));

        jLabelTitle.setText("Java Client");
        jLabelTitle.setForeground(new Color(0, 102, 153));
        jLabelTitle.setLocation(new Point(130, 10));
        jLabelTitle.setVisible(true);
        jLabelTitle.setFont(new Font("Application", Font.BOLD, 24));
        jLabelTitle.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelTitle.setSize(new Dimension(260, 30));

        this.setLocation(new Point(5, 40));
        this.setTitle("JavaClient.JavaClientFrame");
        // With a null layout each component keeps only the location and size set above, so a
        // component without setSize would have zero size and not appear.
        this.getContentPane().setLayout(null);
        this.setSize(new Dimension(490, 416));
        this.getContentPane().add(jScrollPaneClientStatus);
        this.getContentPane().add(jButtonClearClientStatus);
        this.getContentPane().add(jLabelServerAddress);
        this.getContentPane().add(jLabelServerPort);
        this.getContentPane().add(jTextFieldServerAddress);
        this.getContentPane().add(jTextFieldServerPort);
        this.getContentPane().add(jButtonConnect);
        this.getContentPane().add(jTextFieldMessage);

        this.getContentPane().add(jLabelTitle);

        jButtonClearClientStatus.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonClearClientStatusActionPerformed(e);
            }
        });
        jButtonConnect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonConnectActionPerformed(e);
            }
        });
        jTextFieldMessage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jTextFieldMessageActionPerformed(e);
            }
        });
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                thisWindowClosing(e);
            }
        });

    }

    /**
     * Guards addNotify so the menu-bar height is added to the frame only on the first call.
     */
    private boolean mShown = false;

    public void addNotify() {
        super.addNotify();
        if (mShown)
            return;
        // When a menu bar is set, for example one 20 px tall, the frame grows from 416 to 436 px
        // so the content area keeps its size.
        JMenuBar jMenuBar = getJMenuBar();
        if (jMenuBar != null) {
            int jMenuBarHeight = jMenuBar.getPreferredSize().height;
            Dimension dimension = getSize();
            dimension.height += jMenuBarHeight;
            setSize(dimension);
        }
        mShown = true;
    }

    /**
     * Closing the window ends the whole JVM with status 0.
     */
    void thisWindowClosing(WindowEvent e) {
        this.setVisible(false);
        this.dispose();
        System.exit(0);
    }


    /**
     * Shared with the session thread, which reads from this socket and, if it cannot get the
     * streams, closes it and sets it to null.
     */
    Socket clientSocket = null;
    /**
     * Both are overwritten by connect() from the text fields; 2001 matches the port field's
     * default text.
     */
    String serverAddr = "0.0.0.0";
    int serverPort = 2001;

    /**
     * A click closes an open connection, or else runs a full round trip: connect, send the message
     * field's text (null request), then disconnect, so isConnected is false again afterwards.
     */
    public void jButtonConnectActionPerformed(ActionEvent e) {
        if (this.isConnected)
            disconnect();
        else {
            connect();
            sendRequest(null);
            disconnect();
        }
    }

    public void jButtonClearClientStatusActionPerformed(ActionEvent e) {
        this.jTextAreaClientStatus.setText("");
    }

    /**
     * Pressing Enter in the message field does the same as clicking the button.
     */
    public void jTextFieldMessageActionPerformed(ActionEvent e) {

        jButtonConnectActionPerformed(e);
    }

    /**
     * Prefixes each status line with the current date and time, for example "<date>: Opened
     * connection.".
     */
    public void printlnClientStatus(String message) {
        Date date = new Date();

        if (date != null) {
            jTextAreaClientStatus.append(date.toString() + ": " + message + "\n");
        } else {
            jTextAreaClientStatus.append(message + "\n");
        }
    }

    /**
     * Holds the thread of the current request; connect() returns early while it is non-null, and
     * disconnect() clears it.
     */
    ClientSessionThread sessionThread = null;

    // Class ClientSessionThread - obrada zahtjeva klijenta

    static class ClientSessionThread extends Thread {


        /**
         * The text to send; null means the message field's text is read when the thread sends.
         */
        String request;
        private final JavaClientFrame frame;

        /**
         * Creating the object starts the thread at once, so frame.clientSocket must already be
         * open.
         */
        public ClientSessionThread(final JavaClientFrame frame, String request) {
            this.frame = frame;

            this.request = request;

            start();
        }

        /**
         * Works in three stages in order: get the socket's streams, write one CRLF-terminated
         * line, then read reply lines until end of stream or a 5-second read timeout, appending
         * each line to frame.result.
         */
        public void run() {

            OutputStream outStream = null;
            InputStream inStream = null;
            BufferedReader clientInputReader = null;

            try {
                // Otvori ulaznu i izlaznu stream vezu
                outStream = frame.clientSocket.getOutputStream();
                inStream = frame.clientSocket.getInputStream();
                clientInputReader = new BufferedReader(new InputStreamReader(inStream));
            } catch (IOException e) {
                frame.printlnClientStatus("Failed to get stream.");

                // Closing and clearing the socket here means a later disconnect() has no socket
                // left to close.
                if (frame.clientSocket != null) {
                    try {
                        frame.clientSocket.close();
                    } catch (IOException e2) {    // Ako se zatvaranje ne uspije, ignoriramo tu pojavu
                    }

                    // Postavljamo vrijednost clientSocket na null
                    frame.clientSocket = null;
                }

                this.stop();
                return;
            }

            try {
                // Send the message (field text or given request) to the server and log it
                String msg = null;
                // A caller-given request takes precedence over the text typed in the message
                // field.
                if (request == null)
                    msg = frame.jTextFieldMessage.getText();
                else
                    msg = request;
                // The CRLF ending lets a line-reading server see the message as one line; for
                // example "hello" is sent as "hello\r\n".
                msg = msg + "\r\n";
                if (msg == null) {
                    this.stop();
                    return;
                }
                // getBytes() with no argument encodes with the platform's default charset.
                outStream.write(msg.getBytes());
                outStream.flush();
                frame.printlnClientStatus("<SND>" + msg);
            } catch (IOException e) {
                this.stop();
                return;
            }

            String line;
            try {
                // The reply ends when the server closes the connection, or after 5 s with nothing
                // more from a server that keeps it open.
                frame.clientSocket.setSoTimeout(5000);
                while ((line = clientInputReader.readLine()) != null) {
                    frame.printlnClientStatus("<RCV> " + line);
                    // Lines are joined with no separator, so reply lines "5" and "OK" give result
                    // "5OK".
                    frame.result = frame.result + line;
                }
            } catch (SocketTimeoutException e) {    // Nothing more came within 5 s, so the reply ends.
            } catch (IOException e) {
                // After a read failure the reply is reported as null, and sendRequest passes that
                // null on to its caller.
                frame.printlnClientStatus("Failed to read reply.");
                frame.result = null;
            }
        }
    }

    /**
     * Holds the reply text that the session thread accumulates; it starts empty and sendRequest
     * resets it after each call, so each call returns only its own reply.
     */
    String result = "";

    /**
     * Starts a session thread and keeps the calling thread looping on isAlive() until that thread
     * ends, then returns the collected reply.
     */
    public String sendRequest(String request) {
        // No session thread runs when connect() could not open the socket.
        if (!isConnected)
            return null;
        sessionThread = new ClientSessionThread(this, request);
        while (sessionThread.isAlive()) ;
        // The reply is copied before the field is reset, because the reset would otherwise clear
        // the value being returned.
        String answer = result;
        result = "";
        return answer;
    }

    /**
     * Also works when nothing is open: both cleanup steps are skipped, but it still logs, resets
     * the button label and clears the flag.
     */
    public void disconnect() {
        if (sessionThread != null) {
            if (sessionThread.isAlive()) {
                sessionThread.stop();
                printlnClientStatus("Stopped session thread.");
            }
            sessionThread = null;
        }
        if (clientSocket != null) {
            try {
                clientSocket.close();
            } catch (IOException e) {
            }
            clientSocket = null;
        }
        printlnClientStatus("Closed connection.");
        jButtonConnect.setText("Connect");
        this.isConnected = false;
    }


    /**
     * Returns at once while a session thread exists. The port text is parsed with new Integer, so
     * text such as "abc" throws a NumberFormatException that this method does not catch.
     */
    public void connect() {
        if (sessionThread != null)
            return;

        String portTxt = null;
        Integer intObj = null;
        serverAddr = jTextFieldServerAddress.getText();
        portTxt = jTextFieldServerPort.getText();
        intObj = new Integer(portTxt);

        serverPort = intObj.intValue();

        // Otvori socket i spoji se s naznačenom adresom i brojem vrata
        // Zabilježi status događaja
        try {
            // The Socket constructor connects immediately; on failure the method logs and returns
            // with isConnected still false, so a following sendRequest returns null.
            clientSocket = new Socket(serverAddr, serverPort);
            printlnClientStatus("Client socket created: port = " + String.valueOf(clientSocket.getLocalPort()));
        } catch (IOException e) {
            printlnClientStatus("Couldn't create client socket.");
            return;
        }
        printlnClientStatus("Opened connection.");
        // The "Close" label shows that the next click will disconnect rather than send.
        jButtonConnect.setText("Close");
        this.isConnected = true;

    }
}
