/*
 * Non-resizable window that measures the round-trip time of an application-server call. It first
 * shows the server address, the workstation code and description, and the user folder, all read
 * once when the window is built. Start launches a MyThread that repeatedly times getServerVersion
 * and shows the sample count, last, shortest, longest and average times, then sleeps for the
 * chosen interval. A TimeThread, started with the frame, writes the current time every 200 ms
 * while not suspended. Pressing the button again stops sampling and freezes the clock, and closing
 * the window stops both threads and clears MainFrame's reference to the frame.
 */
package obvatia.forms;

import obvatia.diagnostics.aspectj.ASPECTJ_NO_LOG;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

  public class ResponseTimes extends JFrame implements WindowListener {

    /**
     * Source of every caption, tooltip and button text in the window.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("ResponseTimes_Res");
    JPanel panelCenter = new JPanel();
    JPanel panelSouth = new JPanel();
    JABSOKButton btnStart = new JABSOKButton();

    /**
     * SimpleDateFormat is not thread-safe, and both the event thread and TimeThread call
     * formatNow, so every use is synchronized on this shared instance.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    /**
     * Formats the current time as two-digit day and month, four-digit year and 24-hour time.
     */
    private static String formatNow() {
      synchronized (sdf) {
        return sdf.format(Calendar.getInstance().getTime());
      }
    }

    private JPanel panelLicense = new JPanel();
    private JABSFaddingLabel lblLicense = new JABSFaddingLabel();
    private JABSStringTextField txtApplicationServer;
    private JLabel lblApplicationServer;

    private JPanel panelStation = new JPanel();
    private JABSFaddingLabel lblStation = new JABSFaddingLabel();
    private JLabel lblID;
    private JLabel lblStationName;
    private JLabel lblUserDir;
    private JABSStringTextField txtID;
    private JABSStringTextField txtStationName;
    private JABSStringTextField txtUserDir;

    private JPanel panelResponseTimes = new JPanel();
    private JABSFaddingLabel lblResponseTimes = new JABSFaddingLabel();
    private JLabel lblSampleInterval;
    private JLabel lblSampleStart;
    private JLabel lblSeconds;
    private JABSSpinField spSampleInterval;
    private JABSStringTextField txtSampleStart;

    private JPanel panelCurrent = new JPanel();
    private JABSFaddingLabel lblCurrent = new JABSFaddingLabel();
    private JLabel lblNumberOfSamples;
    private JLabel lblLast;
    private JLabel lblCurrentDateTime;
    private JLabel lblShortest;
    private JLabel lblLongest;
    private JLabel lblAverage;

    private JLabel lblMs1;
    private JLabel lblMs2;
    private JLabel lblMs3;
    private JLabel lblMs4;

    private JABSStringTextField txtNumberOfSamples;
    private JABSStringTextField txtLast;
    private JABSStringTextField txtCurrentDateTime;
    private JABSStringTextField txtShortest;
    private JABSStringTextField txtLongest;
    private JABSStringTextField txtAverage;

    /**
     * Null while not sampling; actionStart uses its null-ness as the running/stopped state.
     */
    private MyThread myThread;
    /**
     * Created with the frame and run until actionDestroy; suspending it only pauses the time
     * display.
     */
    private TimeThread timeThread = new TimeThread();

    public ResponseTimes() {
      this.addWindowListener(this);
      this.setResizable(false);
      setIconImage(ABSIconProvider.getInstance().getImage("/obvatia/icons/abslogo.gif"));
      // If jbInit throws, the stack trace is printed and neither pack nor timeThread.start runs.
      try {
        jbInit();
        pack();
        // The suspended flag starts false, so the clock runs even before sampling is started.
        timeThread.start();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * Only sets flags; each thread stops at its next loop check, which can come after a sleep or a
     * server call already in progress.
     */
    public void actionDestroy() {
      timeThread.setTerminated(true);
      if (myThread != null) {
        myThread.setTerminated(true);
        myThread = null;
      }
    }

    /**
     * Builds four sections stacked vertically, each a fading header label over a grid-bag group.
     * Every text field is set up read-only by createControl.
     */
    private void jbInit() throws Exception {
      this.setTitle(res.getString("titleResponseTimes"));
      this.setResizable(false);
      panelCenter.setLayout(new BorderLayout());
      ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

      // panelLicense --------------------------------------------------------------------------
      lblLicense.setText(res.getString("lblServerInf"));
      ABSGridBagPanel gridBagPanelGroup = new ABSGridBagPanel();
      panelLicense.setLayout(new BorderLayout());
      panelLicense.add(lblLicense, BorderLayout.NORTH);
      panelLicense.add(gridBagPanelGroup, BorderLayout.CENTER);
      lblApplicationServer = new JLabel();
      txtApplicationServer = new JABSStringTextField();
      // Shows the server as "host:port" from the access manager, limited to 50 characters.
      createControl(lblApplicationServer, res.getString("lblAppServer"), txtApplicationServer,
                    ProxyAppServer.getInstance().getApplicationAccessMgr().getApplicationServerHostName() + ":" +
                    ProxyAppServer.getInstance().getApplicationAccessMgr().getApplicationServerPortNumber(), "", ABSGridBagPanel.LONG_FIELD, 50);
      gridBagPanelGroup.addComponent(lblApplicationServer, 1, 1);
      // The literal 2 equals GridBagConstraints.HORIZONTAL, the fill value the other rows pass.
      gridBagPanelGroup.addFilledComponent(txtApplicationServer, 1, 2, 4, 1, 2);


      // panelStation --------------------------------------------------------------------------
      lblStation.setText(res.getString("lblStation_Text"));
      gridBagPanelGroup = new ABSGridBagPanel();
      panelStation.setLayout(new BorderLayout());
      panelStation.add(lblStation, BorderLayout.NORTH);
      panelStation.add(gridBagPanelGroup, BorderLayout.CENTER);
      lblID = new JLabel();
      txtID = new JABSStringTextField();
      // Workstation values are read once here and are not refreshed while the window is open.
      String idStation = ABSSettings.getWorkstationSettings().getCode();
      createControl(lblID, res.getString("lblID"), txtID, idStation, "", ABSGridBagPanel.MEDIUM_FIELD, 12);
      lblStationName = new JLabel();
      txtStationName = new JABSStringTextField();
      String nameStation = ABSSettings.getWorkstationSettings().getDescription();
      createControl(lblStationName, res.getString("lblStationName"), txtStationName, nameStation, "", ABSGridBagPanel.LONG_FIELD, 30);
      lblUserDir = new JLabel();
      txtUserDir = new JABSStringTextField();
      String userDir = MainFrame.getFolders().getUserFolder();
      createControl(lblUserDir, res.getString("lblUserDir"), txtUserDir, userDir, "", ABSGridBagPanel.LONG_FIELD, 255);
      gridBagPanelGroup.addComponent(lblID, 1, 1);
      gridBagPanelGroup.addComponent(txtID, 1, 2);
      gridBagPanelGroup.addComponent(lblStationName, 2, 1);
      gridBagPanelGroup.addFilledComponent(txtStationName, 2, 2, 4, 1, GridBagConstraints.HORIZONTAL);
      gridBagPanelGroup.addComponent(lblUserDir, 3, 1);
      gridBagPanelGroup.addFilledComponent(txtUserDir, 3, 2, 4, 1, GridBagConstraints.HORIZONTAL);

      // panelResponseTimes --------------------------------------------------------------------------
      lblResponseTimes.setText(res.getString("lblResponseTimes_Text"));
      gridBagPanelGroup = new ABSGridBagPanel();
      panelResponseTimes.setLayout(new BorderLayout());
      panelResponseTimes.add(lblResponseTimes, BorderLayout.NORTH);
      panelResponseTimes.add(gridBagPanelGroup, BorderLayout.CENTER);

      lblSampleInterval = new JLabel();
      spSampleInterval = new JABSSpinField();
      spSampleInterval.setNotNull(true);
      // Interval range is 1 to 60 seconds, step 1, default 2. The value is read only when sampling
      // starts, so a change during a run has no effect until the next Start.
      spSampleInterval.setMinMaxValues(1, 60);
      spSampleInterval.setSpinStep(1);
      spSampleInterval.setIntValue(2);
      lblSeconds = new JLabel(res.getString("lblSeconds"));
      lblSampleInterval.setText(res.getString("lblSampleInterval"));
      lblSampleInterval.setLabelFor(spSampleInterval);
      lblSampleStart = new JLabel();
      txtSampleStart = new JABSStringTextField();
      // Stays empty until Start writes the sampling start time into it.
      createControl(lblSampleStart, res.getString("lblSampleStart"), txtSampleStart, "", "", ABSGridBagPanel.LONG_FIELD, 30);
      gridBagPanelGroup.addComponent(lblSampleInterval, 1, 1);
      gridBagPanelGroup.addComponent(spSampleInterval, 1, 2);
      gridBagPanelGroup.addComponent(lblSeconds, 1, 3);
      gridBagPanelGroup.addComponent(lblSampleStart, 2, 1);
      gridBagPanelGroup.addFilledComponent(txtSampleStart, 2, 2, 4, 1, GridBagConstraints.HORIZONTAL);

      // panelCurrent --------------------------------------------------------------------------
      lblCurrent.setText(res.getString("lblCurrent_Text"));
      gridBagPanelGroup = new ABSGridBagPanel();
      panelCurrent.setLayout(new BorderLayout());
      panelCurrent.add(lblCurrent, BorderLayout.NORTH);
      panelCurrent.add(gridBagPanelGroup, BorderLayout.CENTER);

      lblNumberOfSamples = new JLabel();
      txtNumberOfSamples = new JABSStringTextField();
      createControl(lblNumberOfSamples, res.getString("lblNumberOfSamples"), txtNumberOfSamples, "", "", ABSGridBagPanel.SHORT_FIELD, 12);

      lblLast = new JLabel();
      txtLast = new JABSStringTextField();
      lblMs1 = new JLabel(res.getString("lblMs_text"));
      createControl(lblLast, res.getString("lblLast"), txtLast, "", "", ABSGridBagPanel.SHORT_FIELD, 12);

      lblCurrentDateTime = new JLabel();
      txtCurrentDateTime = new JABSStringTextField();
      createControl(lblCurrentDateTime, res.getString("lblCurrentDateTime"), txtCurrentDateTime, "", "", ABSGridBagPanel.MEDIUM_FIELD, 25);

      lblShortest = new JLabel();
      txtShortest = new JABSStringTextField();
      lblMs2 = new JLabel(res.getString("lblMs_text"));
      createControl(lblShortest, res.getString("lblShortest"), txtShortest, "", "", ABSGridBagPanel.SHORT_FIELD, 12);

      lblLongest = new JLabel();
      txtLongest = new JABSStringTextField();
      lblMs3 = new JLabel(res.getString("lblMs_text"));
      createControl(lblLongest, res.getString("lblLongest"), txtLongest, "", "", ABSGridBagPanel.SHORT_FIELD, 12);

      lblAverage = new JLabel();
      txtAverage = new JABSStringTextField();
      lblMs4 = new JLabel(res.getString("lblMs_text"));
      createControl(lblAverage, res.getString("lblAverage"), txtAverage, "", "", ABSGridBagPanel.SHORT_FIELD, 12);

      // The post-increment on each row's last component moves to the next row. Row 1 holds samples
      // and shortest, row 2 last and longest, row 3 current time and average.
      int line = 1;

      gridBagPanelGroup.addComponent(lblNumberOfSamples, line, 1);
      gridBagPanelGroup.addComponent(txtNumberOfSamples, line, 2);
      gridBagPanelGroup.addComponent(lblShortest, line, 4);
      gridBagPanelGroup.addComponent(txtShortest, line, 5);
      // lblMs1 sits beside the shortest time, and lblMs2 in column 3 beside the last time.
      gridBagPanelGroup.addComponent(lblMs1, line++, 6);
      gridBagPanelGroup.addComponent(lblLast, line, 1);
      gridBagPanelGroup.addFilledComponent(txtLast, line, 2, 1, 1, GridBagConstraints.HORIZONTAL);
      gridBagPanelGroup.addComponent(lblMs2, line, 3);
      gridBagPanelGroup.addComponent(lblLongest, line, 4);
      gridBagPanelGroup.addComponent(txtLongest, line, 5);
      gridBagPanelGroup.addComponent(lblMs3, line++, 6);
      gridBagPanelGroup.addComponent(lblCurrentDateTime, line, 1);
      gridBagPanelGroup.addFilledComponent(txtCurrentDateTime, line, 2, 2, 1, GridBagConstraints.HORIZONTAL);
      gridBagPanelGroup.addComponent(lblAverage, line, 4);
      gridBagPanelGroup.addComponent(txtAverage, line, 5);
      gridBagPanelGroup.addComponent(lblMs4, line++, 6);

      VerticalFlowLayout verticalLayout = new VerticalFlowLayout();
      JPanel panel1 = new JPanel();
      panel1.setLayout(verticalLayout);
      panel1.add(panelLicense);
      panel1.add(panelStation);
      panel1.add(panelResponseTimes);
      panel1.add(panelCurrent);


      gridBagPanel.addFilledComponent(panel1, 1, 1, 2, 7, GridBagConstraints.BOTH);

      // One button toggles between Start and Stop; actionStart flips its text and icon.
      btnStart.setSelected(true);
      btnStart.setText(res.getString("btnStart"));
      btnStart.setPreferredSize(new Dimension(70, 30));
      btnStart.setHorizontalAlignment(SwingConstants.LEFT);
      btnStart.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
      btnStart.setMargin(new Insets(0, 0, 0, 0));
      btnStart.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          actionStart();
        }
      });

      panelCenter.add(gridBagPanel, BorderLayout.CENTER);
      panelSouth.add(btnStart, BorderLayout.CENTER);
      panelCenter.add(panelSouth, BorderLayout.SOUTH);
      getContentPane().add(panelCenter, null);
    }

    /**
     * Toggles on myThread. Stopping flags the thread, drops the reference and suspends the clock.
     * Starting builds a new thread from the current spinner value, records the start time and
     * resumes the clock.
     */
    private void actionStart() {
      if (myThread != null) {
        btnStart.setText(res.getString("btnStart"));
        btnStart.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
        myThread.setTerminated(true);
        myThread = null;
        // The caption switches to the finish label and the clock is suspended, so the field keeps
        // the time at which sampling stopped, give or take one 200 ms tick.
        lblCurrentDateTime.setText(res.getString("FinishDateTime"));
        timeThread.setSuspended(true);
      }
      else {
        btnStart.setText(res.getString("btnStop"));
        btnStart.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
        // A Thread can be started only once, so each Start makes a fresh MyThread. This also
        // resets all statistics to their initial values.
        myThread = new MyThread(spSampleInterval.getIntValue());
        txtSampleStart.setText(formatNow());
        myThread.start();
        lblCurrentDateTime.setText(res.getString("lblCurrentDateTime"));
        timeThread.setSuspended(false);
      }
    }

    /**
     * Same as the full overload with a limit of 12 characters.
     */
    private void createControl(JLabel lblControl, String lblText, JABSStringTextField txtControl, String txtText, String txtTextToolTip, Dimension fieldType) {
      createControl (lblControl , lblText, txtControl, txtText, txtTextToolTip, fieldType, 12);
    }
    /**
     * Sets the label caption and links it to the field, then makes the field not-null, read-only,
     * limited to noOfChars, sized to fieldType and filled with txtText.
     */
    private void createControl(JLabel lblControl, String lblText, JABSStringTextField txtControl, String txtText, String txtTextToolTip, Dimension fieldType, int noOfChars) {
      lblControl.setText(lblText);
      txtControl.setNotNull(true);
      txtControl.setNoOfChars(noOfChars);
      txtControl.setEditable(false);
      txtControl.setPreferredSize(fieldType);
      txtControl.setText(txtText);
      lblControl.setLabelFor(txtControl);
    }

    public void windowOpened(WindowEvent e) {}

    /**
     * Stops both threads before disposing the frame, then clears the frame reference held by
     * MainFrame.
     */
    public void windowClosing(WindowEvent e) {
      actionDestroy();
      dispose();
      MainFrame.getInstance().setResponseTimeFrame(null);
    }

    public void windowClosed(WindowEvent e) {}

    public void windowIconified(WindowEvent e) {}

    public void windowDeiconified(WindowEvent e) {}

    public void windowActivated(WindowEvent e) {}

    public void windowDeactivated(WindowEvent e) {}

//---------------------------------------------------
    private class MyThread extends Thread {

      /**
       * The constructor converts seconds to milliseconds, so an interval of 2 gives 2000.
       */
      private long samplingRate; // milliseconds
      private long noOfSamples;
      private long lastRT;
      /**
       * Starting at Long.MAX_VALUE and 0 makes the first sample both the shortest and the longest.
       */
      private long shortestRT = Long.MAX_VALUE;
      private long longestRT = 0;
      private long sumRT = 0;
      /**
       * Volatile so that a stop set from the event thread is seen by the sampling loop.
       */
      private volatile boolean terminated = false;

      MyThread(int samplingRate) {
        super();
        this.samplingRate = (1000 * samplingRate);
      }

      /**
       * Each pass times one server call in milliseconds and updates the running statistics. The
       * average uses integer division: samples of 120, 80 and 100 give sum 300, count 3 and
       * average 100, while samples of 10 and 15 give 12.
       */
      @ASPECTJ_NO_LOG
      public void run() {
        try {
          long save;
          while (!isTerminated()) {
            save = System.currentTimeMillis();
            // The returned version is discarded; only the call's duration is used.
            ProxyAppServer.getInstance().getAppServerMgr().getServerVersion();
            lastRT = System.currentTimeMillis() - save;
            if (lastRT > longestRT)
              longestRT = lastRT;
            if (lastRT < shortestRT)
              shortestRT = lastRT;
            sumRT += lastRT;
            noOfSamples++;
            txtNumberOfSamples.setText(String.valueOf(noOfSamples));
            txtLast.setText(String.valueOf(lastRT));
            txtShortest.setText(String.valueOf(shortestRT));
            txtLongest.setText(String.valueOf(longestRT));
            txtAverage.setText(String.valueOf((sumRT / noOfSamples)));
            // The sleep follows the call and the field updates, so samples start about one
            // interval plus one call time apart.
            Thread.sleep(samplingRate);
          } // end while
        }
        catch (Exception e) {
          ExceptionHandler.handle(e);
        } // end try - catch
      } // run

      @ASPECTJ_NO_LOG
      public boolean isTerminated() {
        return terminated;
      }

      @ASPECTJ_NO_LOG
      public void setTerminated(boolean terminated) {
        this.terminated = terminated;
      }
    }

//---------------------------------------------------
    private class TimeThread extends Thread {

      /**
       * Both flags are volatile because the event thread sets them while this thread polls them.
       */
      private volatile boolean terminated = false;
      private volatile boolean suspended = false;

      public TimeThread() {
        super();
      }

      @ASPECTJ_NO_LOG
      public boolean isTerminated() {
        return terminated;
      }

      @ASPECTJ_NO_LOG
      public void setTerminated(boolean terminated) {
        this.terminated = terminated;
      }

      /**
       * The inner loop updates the field every 200 ms while active. While suspended, the outer
       * loop polls every 200 ms, so resuming takes effect within about 200 ms. Both loops check
       * the terminated flag.
       */
      @ASPECTJ_NO_LOG
      public void run() {
        try {
          while (!isTerminated()) {
            while (!isSuspended() && !isTerminated()) {
              txtCurrentDateTime.setText(formatNow());
              Thread.sleep(200);
            }
            Thread.sleep(200);
          }
        }
        catch (Exception e) {
          ExceptionHandler.handle(e);
        }
      }

      /**
       * Only pauses the time updates; the thread keeps running until it is terminated.
       */
      @ASPECTJ_NO_LOG
      public void setSuspended(boolean suspended) {
        this.suspended = suspended;
      }

      @ASPECTJ_NO_LOG
      public boolean isSuspended() {
        return suspended;
      }
    } // end TimeThread

  }
