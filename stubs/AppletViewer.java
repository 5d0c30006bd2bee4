// Stand-in applet host, not a browser or the JDK's old appletviewer: it opens a Frame holding the
// applet at the <applet> tag's width and height, hands it its <param> values, and calls init() and
// start(); closing the window calls stop() and destroy().
// Usage: java -cp target/classes stubs/AppletViewer.java class width height [name=value ...]
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("removal")
public class AppletViewer implements AppletStub {

  private final Map<String,String> params = new HashMap<>();

  public static void main(String[] args) throws Exception {
    open(args);
  }

  public static Applet open(String... args) throws Exception {
    Applet applet = (Applet)Class.forName(args[0]).getDeclaredConstructor().newInstance();
    AppletViewer viewer = new AppletViewer();
    for (int i = 3; i < args.length; i++) {
      int eq = args[i].indexOf('=');
      viewer.params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
    }
    Frame frame = new Frame(args[0]);
    applet.setPreferredSize(new Dimension(Integer.parseInt(args[1]), Integer.parseInt(args[2])));
    frame.add(applet);
    frame.pack();
    frame.setVisible(true);
    applet.setStub(viewer);
    applet.init();
    applet.start();
    frame.validate();
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        applet.destroy();
        frame.dispose();
      }
    });
    return applet;
  }

  public String getParameter(String name) { return params.get(name); }
  public boolean isActive() { return true; }
  public URL getDocumentBase() { return null; }
  public URL getCodeBase() { return null; }
  public AppletContext getAppletContext() { return null; }
  public void appletResize(int width, int height) { }
}
