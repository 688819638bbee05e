package SysaNix.MathJavaClient.JavaClient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class JavaClientTest {

    private ServerSocket peer;
    /**
     * The peer thread reads this field while the test thread changes it, so it is volatile. Its
     * default of 1 gives one reply line for each connection.
     */
    private volatile int replies = 1;

    // The host's part: on the window's default address and port, answers each line it reads
    // with as many lines computed from it as replies says, 200 ms apart, and closes.
    private void startPeer() throws IOException {
        peer = new ServerSocket(2001, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            // Closing the listener makes accept throw, which the catch swallows; isClosed then
            // turns true and the thread ends.
            while (!peer.isClosed()) {
                try (Socket socket = peer.accept()) {
                    String line = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                    for (int i = 0; i < replies; i++) {
                        // The delay grows with each reply. With replies = 2 the peer sleeps 0 ms,
                        // writes, sleeps 200 ms, writes again, and then closes the socket.
                        Thread.sleep(200 * i);
                        socket.getOutputStream().write(("got " + line + "\r\n").getBytes());
                    }
                } catch (IOException | InterruptedException e) {
                }
            }
        });
        // As a daemon, the peer thread does not keep the JVM alive after the tests finish.
        thread.setDaemon(true);
        thread.start();
    }

    @AfterEach
    void stopPeer() throws IOException {
        if (peer != null)
            peer.close();
    }

    private static JavaClientFrame frameOf(JavaClient client) throws Exception {
        // The frame field is private, so the test reads it by reflection.
        Field field = JavaClient.class.getDeclaredField("frame");
        field.setAccessible(true);
        return (JavaClientFrame) field.get(client);
    }

    @Test
    void connectSendsTheMessageFieldAndLogsTheReply() throws Exception {
        startPeer();
        JavaClientFrame frame = frameOf(new JavaClient());
        frame.jTextFieldMessage.setText("2+3*4");
        // invokeAndWait clicks the button on the Swing event thread and blocks until the click
        // handler returns, so the log is read only afterwards.
        SwingUtilities.invokeAndWait(frame.jButtonConnect::doClick);
        String log = frame.jTextAreaClientStatus.getText();
        assertTrue(log.contains("Opened connection."), log);
        assertTrue(log.contains("<SND>2+3*4"), log);
        assertTrue(log.contains("<RCV> got 2+3*4"), log);
        assertTrue(log.endsWith("Closed connection.\n"), log);
        assertEquals("Connect", frame.jButtonConnect.getText());
    }

    @Test
    void sendRequestReturnsEachReplyOnItsOwn() throws Exception {
        startPeer();
        JavaClient client = new JavaClient();
        assertEquals("got 6*7", client.sendRequest("6*7"));
        assertEquals("got 1+1", client.sendRequest("1+1"));
        assertNull(frameOf(client).clientSocket);
    }

    @Test
    void theReplyIsReadUntilTheServerClosesTheConnection() throws Exception {
        startPeer();
        JavaClient client = new JavaClient();
        replies = 2;
        // Both reply lines come back joined with no line breaks between them, which shows the
        // client reads until the peer closes.
        assertEquals("got 1+1got 1+1", client.sendRequest("1+1"));
        replies = 0;
        // With replies = 0 the peer closes without writing anything; the client must return an
        // empty string within 5 s and not hang.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertEquals("", client.sendRequest("1+1")));
    }

    @Test
    void clearEmptiesTheStatusLog() throws Exception {
        JavaClientFrame frame = frameOf(new JavaClient());
        SwingUtilities.invokeAndWait(frame.jButtonClearClientStatus::doClick);
        assertEquals("", frame.jTextAreaClientStatus.getText());
    }

    @Test
    void withNoServerNothingIsSentAndNullIsReturned() throws Exception {
        JavaClient client = new JavaClient();
        // No peer was started here, so nothing listens on port 2001.
        assertNull(client.sendRequest("1+1"));
        String log = frameOf(client).jTextAreaClientStatus.getText();
        assertTrue(log.contains("Couldn't create client socket."), log);
        assertTrue(log.endsWith("Closed connection.\n"), log);
    }

    @Test
    void afterTheServerGoesAwayTheNextRequestReturnsNull() throws Exception {
        startPeer();
        JavaClient client = new JavaClient();
        assertEquals("got 6*7", client.sendRequest("6*7"));
        // Closing the listener leaves the client's next connection attempt with nothing to reach.
        peer.close();
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertNull(client.sendRequest("1+1")));
    }
}
