/*
 * Animates two sine waves and their sum, one pixel column at a time, across an off-screen image
 * that sits below a control panel. A background thread runs a fixed-rate loop that passes elapsed
 * time to advanced. advanced fills Y1, Y2 and YS, redraws them through the shared Graphics g, and
 * calls repaint so update copies the image at yOffset. reset reads velocity and frequencies from
 * the text fields to derive K, W and the ratios, and it needs init to have built the arrays and
 * image first. The sign button switches between both waves moving right and the waves moving
 * toward each other, and the mouse pauses, rescales time or reshapes the waves.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

public class waveSuperposition extends Applet implements Runnable {

  /**
   * Diameter of the dot drawn on each curve at column xc; size1 is half of it, used to centre the
   * dot.
   */
  private static int size = 4;
  private static int size1 = size/2;
  private static int size2 = 2*size;
  private static int size22 = size2*size2;
  private boolean debug=false;
  
  /**
   * Pixels reserved above the drawing for the control panel; the image is drawn this far down and
   * mouse y is shifted up by it.
   */
  private int yOffset=40;
  private int chy=20;
  private Button bStart,bSign;
  private String svelocity="800.0",sfreq="20";
  private TextField Tvelocity;
  private TextField Tfreq1;
  private TextField Tfreq2;

  private Dimension area;
  private Dimension offDimension;
  private Image offImage;
  private Graphics g;
  private FontMetrics font;
  private int stringX=5;
  private int stringHeight;
  private double dtmp;
  private double tscale=10.0;
  private int N,N1;
  private int[] X,Y1,Y2,YS;
  private double y1,y2,y10=60.0,y20=60.0;
  String rts;
  String[] STR = {"Reset","velocity","frequency1","frequency2"};

  // animation
  private double time=0.;
  private double ts=0.;
  private boolean running=false;

  private Thread animThread;
  private long startTime=0;
  private long lastTime;
  private long delay=60;
  private long delta;  // elapsed time since the last frame
  private double PI2=2*Math.PI;
  private double K,W,sign=-1.0;

  private double V,lamda1,freq1;  // wavelength velocity & frequency of primary source
  private double lamda2,freq2;    // wavelength & frequency of secondary source
  private double fScale;          // ratio freq2/freq1
  private double kScale;          // ratio lambda1/lambda2
 
  int yc;
  int i;
  boolean in=true;               // waves still entering the screen
  private int imax,imax2;
  private double phase1,phase2,Dphase;
  int max,xc;
  private boolean rightClick=false;
  /**
   * Which quantity a drag edits: 0 none, 1 blue amplitude, 2 darkGray amplitude, 3 phase shift.
   */
  private int change=0;
  private double dh=5.0;         // helper for change
  private int prevx,prevy;
  private int xx,yy;

  public void init() {
    // Applet parameters named after the default texts replace them; STR[0] is also the Reset
    // button label that action compares against.
    for(int i=0;i<STR.length;i++)
      if( (rts=getParameter(STR[i]))!=null ) 
        STR[i]=rts;

    setBackground(Color.lightGray);
    Panel p = new Panel();
    Label l1;

    p.add(l1=new Label(STR[1]));
    l1.setForeground(Color.red);
    p.add(Tvelocity= new TextField(svelocity,3));
    p.add(l1=new Label(STR[2]));
    l1.setForeground(Color.blue);
    p.add(Tfreq1= new TextField(sfreq,3));
    p.add(bSign=new Button("-"));
    p.add(l1=new Label(STR[3]));
    l1.setForeground(Color.darkGray);
    p.add(Tfreq2= new TextField(sfreq,3));
    p.add(new Button(STR[0]));
    add("North",p);

    area=size();
    area.height-=yOffset;
    // Both names refer to the same Dimension, so both carry the reduced height.
    offDimension=area;
    offImage=createImage(area.width,area.height); // outbuffer
    g=offImage.getGraphics();
    font = g.getFontMetrics();
    stringHeight=font.getHeight();
    N=offDimension.width;
    Y1=new int[N];
    Y2=new int[N];
    YS=new int[N];
    X= new int[N];
    // Pixel columns 0..N-1 serve as the shared x coordinates of all three polygons.
    for(int i=0;i<N;i++) X[i]=i;
    N1=N-1;
    xc=area.width/2;

    reset(true);
  }

  public void start() {
    time=0.;
    ts=0;
    if (animThread == null) {
      running=true;
      // startTime is the scheduled time of the next frame and moves by delay each loop, so drawing
      // time is subtracted from the sleep, which is 0 when behind.
      lastTime = startTime = System.currentTimeMillis();
      animThread = new Thread(this);
      animThread.start();
    }
  }

  public void stop() {
    running=false;
    animThread = null;
  }

  public void run() {
    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
    while ( Thread.currentThread() == animThread ) {
      delta=System.currentTimeMillis()-lastTime;
      lastTime+=delta;
      // Milliseconds / 2000 gives half the elapsed seconds, e.g. 60 ms -> 0.03.
      if(running) advanced(delta/2000.); //<< half as fast
      startTime+=delay;
      try {
        Thread.sleep(Math.max(0,startTime-System.currentTimeMillis()));
      } 
      catch(InterruptedException e) {break;}
    }
  }

double getD(TextField T) {
  double tmp;
  // Negative input is made positive and anything below 1.0 becomes 1.0, for example "-0.3" becomes
  // 1.0. Non-numeric text also becomes 1.0.
  try { tmp=Math.abs(Double.valueOf(T.getText()).doubleValue()); }
  catch(NumberFormatException e) { tmp=1.; }
  tmp=Math.max(tmp,1.);
  T.setText(d2String(tmp));
  return tmp;
}

String d2String(double d) {
  // Truncates toward zero at two decimals, e.g. 3.14159 -> 314 -> "3.14".
  String si=String.valueOf((float)(  (int)(100*d)/100.  ));
  if(si.indexOf(".") == -1) si = si + ".0";
  return si;
}

/**
 * With state true, stop nulls animThread so the old loop exits and start launches a new one.
 * Example: V=800, freq1=20 gives lamda1=40 px, K=2π/40≈0.157 rad/px, W≈125.7 rad/s.
 */
public synchronized void reset(boolean state) {
  tscale=10.0;
  running=false;
  yc=area.height/2;
  y20=60.;
  y10=60.;
  for(i=0;i<N;i++) Y1[i]=Y2[i]=YS[i]=yc;     // clear array
  if(state) {
    stop();
    in=true;
    running=true;
    start();
  }
  clear(true);
  repaint();
  V=getD(Tvelocity);
  freq1=getD(Tfreq1);
  lamda1=V/freq1;
  freq2=getD(Tfreq2);
  lamda2=V/freq2;
  K=PI2/lamda1;
  W=PI2*freq1;
  fScale=freq2/freq1;
  kScale=lamda1/lamda2;
  if(sign>0.) Dphase=Math.PI/2; 
  else Dphase=-K*kScale*(N-1);
  running=true;
}

 synchronized void advanced(double dt) {
  // A larger tscale slows the animation.
  time+=dt/tscale;

  if(in) {
    // W/K equals V, and the second ratio also reduces to V, so both fronts sit at V*time pixels;
    // e.g. V=800, time=0.1 gives 80.
    imax=(int)(W*time/K);  
    imax2=(int)(fScale*W*time/(K*kScale));  
    max=imax<imax2 ?  imax2 : imax;
    // Once both fronts pass the last column, in is cleared and later frames skip this step; either
    // way max ends at N1.
    if(imax>N1 && imax2>N1) {
      imax=N1;
      in=false;
    }
    else max=N1;
    max=max< N1 ? max : N1;
  } else imax=N1;
  phase1=W*time;
  if(sign> 0.) {         // both waves ->
    for(i=1;i<max;i++) {
      phase2=K*i;
      // Columns beyond a front stay on the axis.
      if(i<imax) y1=y10*Math.sin(phase2-phase1);
      else y1=0.;
      if(i<imax2) y2=y20*Math.sin(kScale*phase2 - phase1*fScale + Dphase);
      else y2=0.;
      Y1[i]=yc-(int)y1;
      Y2[i]=yc-(int)y2;
      YS[i]=yc-(int)(y1+y2);
    }
  }
  else {        // waves toward each other ->
    if(in) {
      for(i=1;i<N1;i++) {
        dtmp=K*i;
        if(i<imax) { y1=y10*Math.sin(dtmp-phase1); YS[i]=Y1[i]=yc-(int)y1;}        
        else { y1=0.; Y1[i]=yc; }
        // The second wave enters from the right edge.
        if(i>N-imax2) {
          y2=y20*Math.sin(kScale*dtmp+phase1*fScale + Dphase);
          YS[i]=Y2[i]=yc-(int)y2;
        }
        else { y2=0.; Y2[i]=yc; }
        // The sum is drawn only where both waves have arrived; elsewhere it stays on the axis.
        if(y1!=0. && y2!=0. ) YS[i]=yc-(int)(y1+y2);  
        else YS[i]=yc;  
      }
    }
    else {
      for(int i=1;i<imax;i++) {
        dtmp=K*i;         
        y1=y10*Math.sin(dtmp-phase1);
        y2=y20*Math.sin(kScale*dtmp+phase1*fScale + Dphase);
        Y1[i]=yc-(int)y1;
        Y2[i]=yc-(int)y2;
        YS[i]=yc-(int)(y1+y2);
      }
    }
  }

  clear(true);
  g.setColor(Color.blue);
  // Loops start at 1 and stop before N1, so columns 0 and max stay at yc and the closing edge runs
  // along the axis.
  g.drawPolygon(X,Y1,max+1);
  g.fillOval(xc-size1,Y1[xc]-size1,size,size);

  g.setColor(Color.darkGray);
  g.drawPolygon(X,Y2,max+1);
  g.fillOval(xc-size1,Y2[xc]-size1,size,size);

  g.setColor(Color.red);
  g.drawPolygon(X,YS,max+1);
  g.fillOval(xc-size1,YS[xc]-size1,size,size);

  g.setColor(Color.black);
  g.drawString("t="+d2String(time),area.width-80,chy);
  repaint();
}

/**
 * The sign button shows the mode it switches to next; Dphase set here holds until the next reset
 * recomputes it.
 */
public boolean action(Event e,Object o) {
  String label=(String)o;
  if (e.target instanceof Button) {
    if(label.equals(STR[0])) {
      Tvelocity.setText(svelocity);
      Tfreq1.setText(sfreq);
      Tfreq2.setText(sfreq);
      reset(true);
    } else
    if(label.equals("+")) {
      bSign.setLabel("-");
      sign=-1.0*sign;
      Dphase=0.;
    } else
    if(label.equals("-")) {
      bSign.setLabel("+");
      sign=-1.0*sign;
      Dphase=Math.PI/2; 
    }
  } else
  if (e.target instanceof TextField) {
      // Enter in a field rereads the values without restarting the thread.
      reset(false);
  }
  return true;
}

public boolean mouseDown(Event e,  int x,  int y) {
  // Left presses toggle running here and again in mouseUp, so they pause only while held; right
  // presses toggle it once.
  if(e.modifiers==Event.META_MASK) rightClick = true;
  if (animThread != null) running=!running;
  else {
    rightClick = false;
  }
  if(e.clickCount == 2) {
    // A left double click slows time by 1.5, a right one speeds it up.
    if(rightClick ) tscale/=1.5;
    else  tscale*=1.5;
  }
  if((y-=yOffset)<0) return true;

  yy=y-yc;
  // Hit tests within dh=5 pixels of the axis, then of each curve's peak at yc-y10 and yc-y20; the
  // axis is tested first.
  if(Math.abs(yy)<dh)  change=3;                    // red
  else if(Math.abs(yy+y10)<dh) change=1;            // blue
  else if(Math.abs(yy+y20)<dh) change=2;            // darkGray
  prevx=x;
  prevy=y;
  return true;
}

public boolean mouseDrag(Event e,int x,int y) {
  if( (y-=yOffset) <0) return true;
  switch(change) {
    // Dragging up by n pixels raises the amplitude by n.
    case 1: y10+=prevy-y; break;
    case 2: y20+=prevy-y; break;
    // Each pixel dragged left adds K to the phase, shifting the second wave by one column.
    case 3: Dphase+=K*(prevx-x); break;
    default:break;
  }
  prevx=x;
  prevy=y;
  // Redraws with no time step, so edits show while paused.
  advanced(0.);
  return true;
}

public boolean mouseUp(Event e,int x,int y) {
  if(!rightClick && animThread != null) running=!running;
  change=0;
  if( (y-=yOffset) <0) return true;
  rightClick = false;
  return true;
}

public boolean mouseMove(Event e,int x,int y) {
  // The dots follow the mouse column.
  xc=x;
  return true;
}

void clear(boolean back) {
  g.setColor(Color.lightGray );
  g.fillRect(0,0,area.width-1,area.height-1);  // background
  g.setColor(Color.black);
  g.drawRect(0,0,area.width-1,area.height-1);
  g.drawLine(0,yc,area.width,yc);
  }

public void paint(Graphics g) {
  update(g);
}

public void update(Graphics g) {
  // Draws only the buffered image, skipping the default background clear, so frames do not
  // flicker.
  g.drawImage(offImage,0,yOffset,this);
}
}
