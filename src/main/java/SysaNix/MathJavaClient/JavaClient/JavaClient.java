package SysaNix.MathJavaClient.JavaClient;

public class JavaClient {
    private JavaClientFrame frame = null;

    public JavaClient() {
        try {
            frame = new JavaClientFrame();
            frame.initComponents();
            frame.setVisible(true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
  public String sendRequest(String request){
    String result=null;
    // When already connected this only disconnects and returns null; otherwise it runs one
    // connect, send and disconnect cycle.
    if(frame.connected()){
      frame.disconnect();
    }else{
      frame.connect();
      // Null when the socket could not be opened, since then no session thread ran, or when the
      // reply could not be read.
      result=frame.sendRequest(request);
      frame.disconnect();
    }
    return result;
  }
    public static void main(String[] args) {
        new JavaClient();
    }
}
