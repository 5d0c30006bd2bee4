/*
 * Black-box tests of a two-wave superposition applet. Each test opens it, sends synthetic button,
 * text and mouse events through the system event queue, and then repaints it off-screen until the
 * panel or the picture shows the expected state. Events are handled later on the event thread, so
 * most checks retry through waitFor. The pixel helpers count wave colours away from the axis, take
 * the rightmost blue column as wave 1's front, and time how fast that front moves.
 */
import java.applet.Applet;
import java.awt.*;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import static java.awt.event.MouseEvent.*;
import static org.junit.Assert.*;

// Hosts the applet through stubs/AppletViewer at 600x340 and drives it with AWT events; the picture
// lies below the 40-pixel control panel, with its axis at row 40 + (340 - 40) / 2.
public class WaveSuperpositionTest {
  static final int W = 600, H = 340, AXIS = 190;
  /**
   * Pixels are compared as packed RGB ints, so a pixel counts only if it holds exactly that
   * colour. Blended pixels never match.
   */
  static final int BLUE = Color.blue.getRGB(), GRAY = Color.darkGray.getRGB(), RED = Color.red.getRGB();
  /**
   * Panel text at start, in the form panel() builds it: labels, field texts and button labels
   * joined by single spaces.
   */
  static final String START = "velocity 800.0 frequency1 20.0 - frequency2 20.0 Reset";
  Applet applet;

  void open(String... params) throws Exception {
    // Arguments are the class name, width and height, then the name=value params. For example,
    // open("a=b") gives {waveSuperposition, 600, 340, a=b}.
    String[] args = Arrays.copyOf(new String[]{"waveSuperposition", "" + W, "" + H}, 3 + params.length);
    System.arraycopy(params, 0, args, 3, params.length);
    applet = AppletViewer.open(args);
  }

  @After public void close() {
    // The viewer adds the applet straight to its Frame, so the parent is that frame.
    Frame frame = (Frame)applet.getParent();
    // The viewer's closing listener stops and destroys the applet and disposes the frame. Waiting
    // until the frame is no longer displayable keeps teardown from overlapping the next test.
    post(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
    waitFor(() -> !frame.isDisplayable());
  }

  /**
   * Judging by START and the casts used, 1, 3 and 6 are the fields, 4 is the direction button and
   * 7 is Reset.
   */
  Component control(int i) { return ((Panel)applet.getComponent(0)).getComponent(i); }
  TextField field(int i) { return (TextField)control(i); }
  Button button(int i) { return (Button)control(i); }

  // What the control panel shows, left to right.
  String panel() {
    String s = "";
    for (Component c : ((Panel)applet.getComponent(0)).getComponents())
      s += " " + (c instanceof Label ? ((Label)c).getText() : c instanceof Button ? ((Button)c).getLabel() : ((TextField)c).getText());
    return s.trim();
  }

  /**
   * Posting returns at once, so callers must poll for the effect.
   */
  static void post(AWTEvent e) { Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e); }
  static void press(Button b) { post(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())); }
  /**
   * Sets the text first, so the handler reads the new value, as when Enter is pressed.
   */
  static void enter(TextField t, String s) { t.setText(s); post(new ActionEvent(t, ActionEvent.ACTION_PERFORMED, s)); }
  void mouse(int id, int x, int y, int button, int clicks) {
    // Only drags carry the button-1 down mask. Presses and releases name their button in the last
    // argument.
    int mask = id == MOUSE_DRAGGED ? BUTTON1_DOWN_MASK : 0;
    post(new MouseEvent(applet, id, System.currentTimeMillis(), mask, x, y, clicks, false, button));
  }
  void click(int button, int clicks) {
    mouse(MOUSE_PRESSED, 50, 300, button, clicks);
    mouse(MOUSE_RELEASED, 50, 300, button, clicks);
  }
  void drag(int x0, int y0, int x1, int y1) {
    mouse(MOUSE_PRESSED, x0, y0, BUTTON1, 1);
    mouse(MOUSE_DRAGGED, x1, y1, NOBUTTON, 0);
    mouse(MOUSE_RELEASED, x1, y1, BUTTON1, 1);
  }

  static void waitFor(BooleanSupplier condition) {
    // Deadline of 30 seconds. The assertion fails only once the condition is still false after
    // that time.
    long end = System.currentTimeMillis() + 30000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      sleep(50);
    }
  }

  static void sleep(long ms) {
    try { Thread.sleep(ms); } catch (InterruptedException e) { throw new AssertionError(e); }
  }

  BufferedImage shot() {
    // TYPE_INT_RGB makes getRGB return opaque values that match Color.getRGB.
    BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
    try {
      // Painting runs on the event thread, so it doesn't race event handling. invokeAndWait
      // returns only once the image is complete.
      EventQueue.invokeAndWait(() -> applet.paint(img.getGraphics()));
    } catch (Exception e) { throw new AssertionError(e); }
    return img;
  }

  // Pixels of colour c in columns x0..x1-1 of the picture, more than 3 rows off the axis.
  static int offAxis(BufferedImage img, int c, int x0, int x1) {
    // Rows 41 to H-2 skip the panel edge and the bottom row. Rows within 3 of the axis are
    // excluded, so the axis line and a flat curve add nothing.
    int n = 0;
    for (int x = x0; x < x1; x++)
      for (int y = 41; y < H - 1; y++)
        if (Math.abs(y - AXIS) > 3 && img.getRGB(x, y) == c) n++;
    return n;
  }

  // The rightmost column that holds wave 1 off the axis, -1 while the frame is being drawn.
  static int front(BufferedImage img) {
    // Scans from the right, so the first hit is the farthest point wave 1 has reached.
    for (int x = W - 1; x >= 0; x--) if (offAxis(img, BLUE, x, x + 1) > 0) return x;
    return -1;
  }

  int front() {
    // One-element array, because the lambda cannot assign a local.
    int[] x = new int[1];
    waitFor(() -> (x[0] = front(shot())) >= 0);
    return x[0];
  }

  // How many pixels per second wave 1's front moves.
  double speed() {
    int x0 = front();
    long t0 = System.currentTimeMillis();
    sleep(1000);
    // For example, a front that moves from 20 to 60 over 1000 ms gives 40 pixels per second. The
    // measured time includes the painting.
    return (front() - x0) * 1000. / (System.currentTimeMillis() - t0);
  }

  // The highest row of the picture that holds colour c.
  static int top(BufferedImage img, int c) {
    // Scans top-down, so a smaller result means a higher crest.
    for (int y = 41; y < H - 1; y++)
      for (int x = 1; x < W - 1; x++) if (img.getRGB(x, y) == c) return y;
    return -1;
  }

  // True when a marker dot of colour c (a filled 4x4 circle) stands at column x.
  static boolean dot(BufferedImage img, int c, int x) {
    // Looks for a 2x2 block of colour c whose left column is x-2 or x-1, in any row.
    for (int y = 41; y < H - 2; y++)
      for (int d = x - 2; d < x; d++)
        if (img.getRGB(d, y) == c && img.getRGB(d + 1, y) == c && img.getRGB(d, y + 1) == c && img.getRGB(d + 1, y + 1) == c)
          return true;
    return false;
  }

  // The pixels of the "t=" text at the top right, or null while the frame is being drawn.
  static int[] clock(BufferedImage img) {
    // Reads the 78x24 block from columns 520 to 597 and rows 42 to 65.
    int[] px = img.getRGB(W - 80, 42, 78, 24, null, 0, 78);
    for (int p : px) if (p == Color.black.getRGB()) return px;
    return null;
  }

  @Test public void startShowsControlsAndRunsTheWaves() throws Exception {
    open();
    assertEquals(START, panel());
    assertEquals(Color.red, control(0).getForeground());
    assertEquals(Color.blue, control(2).getForeground());
    assertEquals(Color.darkGray, control(5).getForeground());
    waitFor(() -> { BufferedImage i = shot();  // wave 1 from the left, wave 2 from the right
      // Wave 1 has entered from the left and wave 2 from the right, and neither has yet crossed
      // the middle.
      return offAxis(i, BLUE, 0, 100) > 0 && offAxis(i, GRAY, 500, W) > 0 && offAxis(i, BLUE, 400, W) + offAxis(i, GRAY, 0, 200) == 0; });
    waitFor(() -> { BufferedImage i = shot(); return offAxis(i, RED, 0, W) > 100 && offAxis(i, BLUE, 500, W) == 0; });
    int[][] time = new int[1][];
    waitFor(() -> (time[0] = clock(shot())) != null);
    // The clock text changing shows that time advances.
    waitFor(() -> { int[] now = clock(shot()); return now != null && !Arrays.equals(time[0], now); });
  }

  @Test public void paramsRenameTheControls() throws Exception {
    open("Reset=Restart", "velocity=speed", "frequency1=f1", "frequency2=f2");
    assertEquals("speed 800.0 f1 20.0 - f2 20.0 Restart", panel());
    // Text typed without Enter must also be reverted by Reset.
    field(6).setText("30");
    press(button(7));
    waitFor(() -> field(6).getText().equals("20.0"));
  }

  @Test public void enteredValuesAreCleanedAndSetTheWavelength() throws Exception {
    open();
    field(1).setText("12.345");
    // Entering field 3 also applies field 1. The expected result is 12.345 cut to 12.34 and -0.3
    // replaced by 1.0.
    enter(field(3), "-0.3");
    waitFor(() -> panel().equals("velocity 12.34 frequency1 1.0 - frequency2 20.0 Reset"));
    field(1).setText("800");
    enter(field(3), "40");
    waitFor(() -> {  // crests of wave 1 stand 800 / 40 = 20 pixels apart
      BufferedImage img = shot();
      int first = -1, last = -1, n = 0;
      // Counts left edges of blue runs near crest height in columns 1 to 119. For example, edges
      // at 10, 30, 50, 70 and 90 give (90 - 10) / 4 = 20.
      for (int x = 1; x < 120; x++)
        if ((img.getRGB(x, AXIS - 59) == BLUE || img.getRGB(x, AXIS - 60) == BLUE)
            && img.getRGB(x - 1, AXIS - 59) != BLUE && img.getRGB(x - 1, AXIS - 60) != BLUE) {
          if (n++ == 0) first = x;
          last = x;
        }
      return n >= 5 && Math.abs((last - first) / (n - 1.) - 20) <= 1;
    });
  }

  @Test public void directionButtonFlips() throws Exception {
    open();
    press(button(4));
    waitFor(() -> button(4).getLabel().equals("+"));
    // After "+", wave 2 enters from the left instead.
    waitFor(() -> { BufferedImage i = shot(); return offAxis(i, GRAY, 0, 100) > 0 && offAxis(i, GRAY, 300, W) == 0; });
    press(button(4));
    waitFor(() -> button(4).getLabel().equals("-"));
    waitFor(() -> { BufferedImage i = shot(); return offAxis(i, GRAY, 500, W) > 0 && offAxis(i, GRAY, 0, 100) == 0; });
  }

  @Test public void resetRestoresFieldsAmplitudeAndTime() throws Exception {
    open();
    enter(field(6), "30");
    // Raise wave 1's amplitude, change the time scale and let time run, so Reset has all three to
    // undo.
    drag(50, AXIS - 60, 50, AXIS - 80);
    click(BUTTON3, 1);
    click(BUTTON3, 2);
    waitFor(() -> front(shot()) > 150);
    press(button(7));
    waitFor(() -> panel().equals(START));
    // After Reset, the front starts again near the left edge.
    waitFor(() -> { int x = front(shot()); return x > 0 && x < 40; });
    waitFor(() -> front(shot()) > 60);
    waitFor(() -> Math.abs(top(shot(), BLUE) - (AXIS - 61)) <= 2);
    // 40 ± 10 pixels per second is the expected speed at the default time scale.
    assertEquals(40, speed(), 10);
  }

  @Test public void clicksPauseAndChangeTheTimeScale() throws Exception {
    open();
    waitFor(() -> front(shot()) > 10);
    click(BUTTON3, 1);
    // Counts as paused once the front stays still for 300 ms.
    waitFor(() -> { int x = front(); sleep(300); return x == front(); });
    int paused = front();
    click(BUTTON3, 1);
    waitFor(() -> front() > paused);
    double normal = speed();
    click(BUTTON3, 1);
    click(BUTTON3, 2);
    // A single then a double right click is expected to speed the waves up by 1.5.
    assertEquals(normal * 1.5, speed(), normal * 0.25);
    // Two rounds of a single then a double left click are expected to slow the waves by 1.5 from
    // normal.
    for (int k = 0; k < 2; k++) { click(BUTTON1, 1); click(BUTTON1, 2); }
    assertEquals(normal / 1.5, speed(), normal * 0.15);
  }

  @Test public void draggingShiftsPhaseAndAmplitudes() throws Exception {
    open();
    press(button(4));  // both waves move right, wave 2 a quarter period ahead
    waitFor(() -> offAxis(shot(), RED, 0, 100) > 0);
    drag(300, AXIS, 290, AXIS);  // 10 pixels, a quarter of the wavelength: the waves cancel
    waitFor(() -> { BufferedImage i = shot(); return clock(i) != null && offAxis(i, BLUE, 0, 100) > 0 && offAxis(i, RED, 0, W) == 0; });
    drag(50, AXIS - 60, 50, AXIS - 80);
    waitFor(() -> Math.abs(top(shot(), BLUE) - (AXIS - 81)) <= 2);
    // A downward drag from the same point is expected to set wave 2's amplitude to about 40, while
    // wave 1 stays raised.
    drag(50, AXIS - 60, 50, AXIS - 40);
    waitFor(() -> { BufferedImage i = shot(); return Math.abs(top(i, GRAY) - (AXIS - 41)) <= 2 && top(i, BLUE) < AXIS - 70; });
  }

  @Test public void markersFollowThePointer() throws Exception {
    open();
    press(button(4));
    // Moving the pointer puts a dot on wave 1, wave 2 and their sum at the pointer's column.
    for (int x : new int[]{60, 120}) {
      mouse(MOUSE_MOVED, x, 100, NOBUTTON, 0);
      waitFor(() -> { BufferedImage i = shot(); return dot(i, BLUE, x) && dot(i, GRAY, x) && dot(i, RED, x); });
    }
  }
}
