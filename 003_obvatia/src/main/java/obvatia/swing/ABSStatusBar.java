/*
 * Builds a one-row status bar of labels in a GridBagLayout: business unit text on a configurable
 * background, user name, a line counter, the date with its week number and an icon, plus an
 * optional pending-contacts counter and an optional memory-usage percentage. The constructor
 * builds the labels through jbInit and then derives memory warning thresholds from the JVM's
 * maximum heap, which updateMemoryUsage later compares against. Columns 0 to 6 are fixed, and
 * columns 3 and 5 stay empty until addCounterContacts or addMemoryUsageLabel fills them. The
 * counter methods share nrLines, so increments and decrements continue from the last value set.
 */
package obvatia.swing;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class ABSStatusBar
    extends JPanel {

  /**
   * Transient and re-read by reloadResourceFile, so every later text lookup uses the reloaded
   * bundle.
   */
  private transient ABSResourceBundle res = ABSResourceBundle
      .getBundle("MainFrame_Res");

  /**
   * checkPro holds the business unit, department and workspot text; count and countContacts are
   * the two counters; memoryUsageLbl is only placed in the panel by addMemoryUsageLabel.
   */
  JLabel
      checkPro,
      abs,
      jdate,
      count,
      countContacts,
      memoryUsageLbl,
      userName;

  String user;

  /**
   * Last count set by displayCounterLines, which incrementCounterLines and decrementCounterLines
   * adjust by one.
   */
  int nrLines;

  /**
   * Kept in a field so removeMemoryUsageLabel can detach the same instance that
   * addMemoryUsageLabel attached.
   */
  transient MouseListener memUsageMouseListener;

  /**
   * memMax is the JVM maximum heap in bytes; perc2 is the usage percent that turns the label red
   * and perc1 the percent that turns it orange.
   */
  long
      memMax,
      memMaxMb,
      perc2,
      perc1;

  /**
   * Formats byte and megabyte counts as whole numbers with the default locale's grouping.
   */
  NumberFormat nfForMemUsage;

  /**
   * Lock held while the memory label's colour, text and tooltip are set, so two callers cannot mix
   * their three values; it is public, so other code can take the same lock.
   */
  public final transient Object FLAG_SYNC = new Object();

  public ABSStatusBar(String user) {
    this.user = user;

    // Any exception from jbInit is only printed, so the bar can exist with only some labels set
    // up.
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    nfForMemUsage = NumberFormat.getInstance();
    nfForMemUsage.setMinimumFractionDigits(0);
    nfForMemUsage.setMaximumFractionDigits(0);

    // Thresholds are computed once here from the maximum heap, not from the heap currently
    // allocated.
    memMax = Runtime.getRuntime().maxMemory();
    memMaxMb = memMax / 1024 / 1024;
    perc2 = 50;
    perc1 = 25; // default
    // The tests use strict greater-than, e.g. a 1024 MB heap gives 90/80, exactly 512 MB gives
    // 85/75, 200 MB gives 75/50, and 64 MB or less keeps 50/25.
    if (memMax > 512 * 1024 * 1024) {
      perc2 = 90;
      perc1 = 80;
    }
    else if (memMax > 256 * 1024 * 1024) {
      perc2 = 85;
      perc1 = 75;
    }
    else if (memMax > 128 * 1024 * 1024) {
      perc2 = 75;
      perc1 = 50;
    }
    else if (memMax > 64 * 1024 * 1024) {
      perc2 = 60;
      perc1 = 30;
    }
  }

  public void jbInit() throws Exception {
    checkPro = new JLabel();
    abs = new JLabel();
    count = new JLabel();
    countContacts = new JLabel();
    jdate = new JLabel();
    userName = new JLabel();
    memoryUsageLbl = new JLabel("", SwingConstants.CENTER);

    // Recomputes usage each time the mouse enters the label, so the tooltip is current when it
    // appears.
    memUsageMouseListener = new MouseAdapter() {

      public void mouseEntered(MouseEvent me) {
        updateMemoryUsage();
      }

    };

    // Opaque is needed for the business unit background colour to be painted at all.
    checkPro.setOpaque(true);
    // A blank or null hex colour falls back to the look-and-feel panel background.
    String statusBarColor = ABSSettings.getCurrentBusinessUnit().
        getStatusBarColor();
    if (statusBarColor != null && !statusBarColor.equals("")) {
      checkPro.setBackground(ABSUtil.getColorFromHexaValue(statusBarColor));
    }
    else {
      checkPro.setBackground(UIManager.getColor("Panel.background"));
    }

    checkPro.setForeground(Color.black);
    checkPro.setBorder(null);
    checkPro.setPreferredSize(new Dimension(90, 21));

    String text = "";
    String workspot = "";
    // A NullPointerException from missing settings is swallowed, leaving text and workspot with
    // whatever was assigned before it was thrown.
    try {
      text = ABSSettings.getCurrentBusinessUnit().getDescription();
      if (ABSSettings.getCurrentPlantDepartment() != null) {
        text += " - " + ABSSettings.getCurrentPlantDepartment().getDescription();
      }
      workspot = ABSSettings.getCurrentWorkspot();
    }
    catch (NullPointerException e) {
    }

    // The workspot is appended only when there is no plant department, e.g. unit "North" and
    // workspot "WS1" give "  North - WS1".
    if (ABSSettings.getCurrentPlantDepartment() == null && workspot != null &&
        !workspot.equals("")) {
      checkPro.setText("  " + text + " - " + workspot);
    }
    else {
      checkPro.setText("  " + text);
    }

    userName.setBackground(UIManager.getColor("ScrollBar.foreground"));
    userName.setForeground(Color.black);
    userName.setText("  " + ProxyAppServer.getInstance().getSysUserProfile().
                     getFullName());

    // When imported debug settings are in use, a marker is appended and the name turns bold italic
    // red.
    if (ProxyAppServer.getInstance().getApplicationAccessMgr().
        isDebugSystemSettingUsed()) {
      userName.setText(userName.getText().concat(" - IMPORTED SYSTEM SETTINGS"));
      userName.setFont(new Font(ABSSettings.getABSFontName(), Font.BOLD | Font.ITALIC, 12));
      userName.setForeground(ABSStyleProperties.NEW_RED_COLOR);
    }

    userName.setPreferredSize(new Dimension(90, 21));

    jdate.setBackground(SystemColor.scrollbar);
    jdate.setForeground(Color.black);
    DateFormat df = DateFormat.getDateInstance();
    Calendar cd = Calendar.getInstance();
    // Date in the default locale, then the resource label and the week number, e.g. "  <date>
    // <jdate_Text> 23".
    jdate.setText("  "
                  + df.format(cd.getTime())
                  + "  "
                  + res.getString("jdate_Text")
                  + " "
                  + String.valueOf(cd.get(Calendar.WEEK_OF_YEAR)));
    jdate.setPreferredSize(new Dimension(80, 21));

    abs.setFont(new java.awt.Font(ABSSettings.getABSFontName(), Font.BOLD | Font.ITALIC, 12));
    abs.setForeground(Color.black);
    abs.setBorder(null);

    abs.setIcon(ABSIconProvider.getInstance().getImageIcon(
        "/obvatia/icons/Statusbar.png"));

    abs.setPreferredSize(new Dimension(40, 21));
    abs.setHorizontalAlignment(SwingConstants.CENTER);

    count.setBackground(UIManager.getColor("ScrollBar.foreground"));
    count.setForeground(Color.black);
    count.setBorder(null);
    count.setText("  ");
    count.setPreferredSize(new Dimension(110, 21));

    countContacts.setBackground(UIManager.getColor("ScrollBar.foreground"));
    countContacts.setForeground(Color.black);
    countContacts.setBorder(null);
    countContacts.setText("  ");
    countContacts.setPreferredSize(new Dimension(50, 21));

    // memory usage...
    memoryUsageLbl.setBackground(UIManager.getColor("ScrollBar.foreground"));
    memoryUsageLbl.setForeground(Color.black);
    memoryUsageLbl.setBorder(null);
    memoryUsageLbl.setText(" ");
    memoryUsageLbl.setPreferredSize(new Dimension(30, 21));

    // Layout columns: 0 unit, 1 user, 2 line count, 3 contacts, 4 date, 5 memory, 6 icon.
    this.setLayout(new GridBagLayout());
    this.setMaximumSize(new Dimension(800, 34));

    // Only checkPro and userName have weightx 1.0, so they share any extra width while the other
    // labels keep their preferred width plus the ipadx of 50.
    this.add(checkPro,
             new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                                    , GridBagConstraints.WEST,
                                    GridBagConstraints.BOTH,
                                    new Insets(0, 0, 0, 0), 50, 0));
    this.add(userName,
             new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                    , GridBagConstraints.WEST,
                                    GridBagConstraints.BOTH,
                                    new Insets(0, 0, 0, 0), 50, 0));
    this.add(count,
             new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                                    , GridBagConstraints.WEST,
                                    GridBagConstraints.BOTH,
                                    new Insets(0, 0, 0, 0), 50, 0));
    this.add(jdate,
             new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
                                    , GridBagConstraints.WEST,
                                    GridBagConstraints.BOTH,
                                    new Insets(0, 0, 0, 0), 50, 0));
    // A gridwidth of 0 equals GridBagConstraints.REMAINDER, making the icon the last cell of the
    // row.
    this.add(abs,
             new GridBagConstraints(6, 0, 0, 1, 0.0, 0.0
                                    , GridBagConstraints.EAST,
                                    GridBagConstraints.BOTH,
                                    new Insets(0, 0, 0, 0), 50, 0));

  }

  /**
   * Rebuilds the unit text and colour from the current settings; unlike jbInit there is no catch,
   * so a current business unit must exist.
   */
  public void refreshBUText() {
    String workspot = ABSSettings.getCurrentWorkspot();
    String text = ABSSettings.getCurrentBusinessUnit().getDescription();
    if (ABSSettings.getCurrentPlantDepartment() != null) {
      text += " - " + ABSSettings.getCurrentPlantDepartment().getDescription();
      // With a plant department the workspot is never shown, matching the rule in jbInit.
      checkPro.setText("  " + text);
    }
    else if (workspot != null &&
             !workspot.equals("")) {
      checkPro.setText("  " + text + " - " + workspot);
    }
    else {
      checkPro.setText("  " + text);
    }
    String statusBarColor = ABSSettings.getCurrentBusinessUnit().
        getStatusBarColor();
    if (statusBarColor != null && !statusBarColor.equals("")) {
      checkPro.setBackground(ABSUtil.getColorFromHexaValue(statusBarColor));
    }
    else {
      checkPro.setBackground(UIManager.getColor("Panel.background"));
    }

    // Redrawing the date here lets a refresh pick up a change of day or week.
    DateFormat df = DateFormat.getDateInstance();
    Calendar cd = Calendar.getInstance();
    jdate.setText("  "
                  + df.format(cd.getTime())
                  + "  "
                  + res.getString("jdate_Text")
                  + " "
                  + String.valueOf(cd.get(Calendar.WEEK_OF_YEAR)));
  }

  /**
   * Sets the base for later increments and decrements as well as the text.
   */
  public void displayCounterLines(int nrLines) {
    this.nrLines = nrLines;
    count.setText("  " + res.getString("count_Text") + " " + nrLines);
  }

  public void displayCounterLines(int nrLines,
                                  int totalNrLines) {
    displayCounterLines(nrLines, totalNrLines, false); // default
  }

  /**
   * displayMore replaces the total with the "more" label, e.g. (50, 200, false) gives "
   * <count_Text> 50 / 200" and (50, 200, true) gives "  <count_Text> 50 (<lblCounterMore>...)".
   */
  public void displayCounterLines(int nrLines,
                                  int totalNrLines,
                                  boolean displayMore) {
    this.nrLines = nrLines;

    count.setText("  " + res.getString("count_Text") + " " + nrLines
                  + (displayMore ?
                     " (" + res.getString("lblCounterMore") + "...)" :
                     " / " + totalNrLines)
      );
  }

  /**
   * Clears only the text; nrLines keeps its value, so a later increment continues from the old
   * count.
   */
  public void resetCounterLines() {
    count.setText("  ");
  }

  public void incrementCounterLines() {
    nrLines++;
    count.setText("  " + res.getString("count_Text") + " " + nrLines);
  }

  public void decrementCounterLines() {
    nrLines--;
    count.setText("  " + res.getString("count_Text") + " " + nrLines);
  }

  /**
   * Fetches a new bundle and a new formatter so a changed locale takes effect; only the memory
   * tooltip is rebuilt here, the other labels keep their text until their own methods run.
   */
  public void reloadResourceFile() {
    res = ABSResourceBundle.getBundle("MainFrame_Res"); // reload
    nfForMemUsage = null;
    nfForMemUsage = NumberFormat.getInstance();
    nfForMemUsage.setMinimumFractionDigits(0);
    nfForMemUsage.setMaximumFractionDigits(0);
    updateMemoryUsage();
    repaint();
  }

  /**
   * Sums the first three entries of the server's pending-contact counters; the list must hold
   * Integers at indices 0 to 2.
   */
  public void addCounterContacts() {
    int nrContacts = 0;

    try {
      ArrayList counters = ProxyAppServer.getInstance().
          getAppServerMgr().getCounterPendingContacts();
      nrContacts = ( (Integer) counters.get(0)).intValue() +
          ( (Integer) counters.get(1)).intValue() +
          ( (Integer) counters.get(2)).intValue();

    }
    catch (Exception e) {
      // On any failure the error is handed to ExceptionHandler and the label is still added,
      // showing a count of 0.
      ExceptionHandler.handle(e);
    }

    // Column 3 sits between the line counter and the date.
    add(countContacts,
        new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
                               , GridBagConstraints.WEST,
                               GridBagConstraints.BOTH,
                               new Insets(0, 0, 0, 0), 50, 0));

    countContacts.setText("  " +
                          res.getString("lblContacts") + " " + nrContacts);
  }

  /**
   * Column 5 with an ipadx of only 10, between the date and the icon.
   */
  public void addMemoryUsageLabel() {
    memoryUsageLbl.addMouseListener(memUsageMouseListener);
    this.add(memoryUsageLbl,
             new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
                                    , GridBagConstraints.CENTER,
                                    GridBagConstraints.BOTH,
                                    new Insets(0, 0, 0, 0), 10, 0));

    updateMemoryUsage();

    // validate re-runs the layout so the newly added label gets space at once.
    validate();

  }

  /**
   * Detaching the listener stops hover refreshes for a label that is no longer shown.
   */
  public void removeMemoryUsageLabel() {
    memoryUsageLbl.removeMouseListener(memUsageMouseListener);
    remove(memoryUsageLbl);
    validate();
  }

  /**
   * Does nothing unless the memory-usage setting is on; otherwise colours the label by the share
   * of the maximum heap in use.
   */
  public void updateMemoryUsage() {
    if (!ABSSettings.isShowMemoryUsage()) {
      return;
    }

    long memTotal = Runtime.getRuntime().totalMemory();
    long memTotalMb = memTotal / 1024 / 1024;
    long memFree = Runtime.getRuntime().freeMemory();
    long memFreeMb = memFree / 1024 / 1024;
    // Used memory is allocated heap minus its free part, while the percentage below divides by
    // memMax, not by totalMemory.
    long memUsed = memTotal - memFree;
    long memUsedMb = memUsed / 1024 / 1024;
    long perc = ABSUtil.roundUp( (double) (100 * memUsed) / (double) memMax);
    Color color = ABSStyleProperties.NEW_GREEN_COLOR;

    // Example with a 1000 MB maximum (thresholds 90/80): 850 MB used gives 85, which is at least
    // 80 but below 90, so orange; below 80 it stays green.
    if (perc >= perc2) {
      color = ABSStyleProperties.NEW_RED_COLOR;
    }
    else
    if (perc >= perc1) {
      color = Color.ORANGE;
    }

    // Left empty when there are no workstation settings or the workstation has no code.
    String workstationStr = "";
    Workstation w = ABSSettings.getWorkstationSettings();
    if (w != null && w.getCode() != null) {
      workstationStr = w.getCode() + " " + w.getDescription();
    }

    // Swing renders tooltip text starting with an html tag as HTML; the nested table lists used,
    // free, total and maximum memory in bytes and in whole megabytes.
    StringBuffer tooltipText = new StringBuffer();
    tooltipText.append("<HTML><head> ")
        .append(" <title> </title> ")
        .append(" <style type=\"text/css\">")
        .append("    td {")
        .append("       font-size : 10pt;")
        .append("      font-family : ").append(ABSSettings.getABSFontName()).
        append(';')
        .append("    }")
        .append("  </style>")
        .append("</head>")
        .append("<body> ")
        .append("    <table border=\"0\" width=\"100%\" cellpadding=\"2\" cellspacing=\"0\">")
        .append("    <tr>")
        .append("      <td align=\"center\">").append(res.getString(
        "absMemUsageTitle"))
        .append("      </td>")
        .append("    </tr>")

        .append("    <tr>")
        .append("      <td>").append(res.getString("absMemUsageWorkstation"))
        .append(" ").append(workstationStr).append(" </td>")
        .append("    </tr>")

        .append("    <tr> ")
        .append("      <td> ")
        .append("        <table border=\"0\" width=\"100%\" cellpadding=\"3\" cellspacing=\"0\"> ")
        .append("          <tr> ")
        .append("            <td align=\"left\">").append(res.getString(
        "absMemUsageUsed")).append("</td> ")
        .append("            <td/> ")
        .append("            <td align=\"right\">").append(nfForMemUsage.format(
        memUsed)).append("</td> ")
        .append("            <td/> ")
        .append("            <td align=\"right\">(~").append(nfForMemUsage.
        format(memUsedMb)).append(" MB)</td> ")
        .append("          </tr> ")
        .append("          <tr> ")
        .append("            <td align=\"left\">").append(res.getString(
        "absMemUsageFree")).append("</td> ")
        .append("            <td/> ")
        .append("            <td align=\"right\">").append(nfForMemUsage.format(
        memFree)).append("</td> ")
        .append("            <td/> ")
        .append("            <td align=\"right\">(~").append(nfForMemUsage.
        format(memFreeMb)).append(" MB)</td> ")
        .append("          </tr> ")
        .append("          <tr> ")
        .append("            <td align=\"left\">").append(res.getString(
        "absMemUsageTotal")).append("</td> ")
        .append("            <td/> ")
        .append("            <td align=\"right\">").append(nfForMemUsage.format(
        memTotal)).append("</td> ")
        .append("            <td/> ")
        .append("            <td align=\"right\">(~").append(nfForMemUsage.
        format(memTotalMb)).append(" MB)</td> ")
        .append("          </tr> ")
        .append("          <tr> ")
        .append("            <td align=\"left\">").append(res.getString(
        "absMemUsageMax")).append("</td> ")
        .append("            <td/> ")
        .append("            <td align=\"right\">").append(nfForMemUsage.format(
        memMax)).append("</td> ")
        .append("            <td/> ")
        .append("            <td align=\"right\">(~").append(nfForMemUsage.
        format(memMaxMb)).append(" MB)</td> ")
        .append("          </tr> ")
        .append("        </table> ")
        .append("      </td> ")
        .append("   </tr>")
        .append("  </table>")
        .append("</body></html>");

    // The three label updates happen under FLAG_SYNC so they appear as one change to anyone else
    // holding that lock.
    synchronized (FLAG_SYNC) {
      memoryUsageLbl.setForeground(color);
      memoryUsageLbl.setText(perc + "%");

      memoryUsageLbl.setToolTipText(tooltipText.toString());
    }
  }

  /**
   * Same sum as addCounterContacts but only updates the text, so addCounterContacts must have
   * placed the label for the change to show; on failure the previous text stays.
   */
  public void refreshCounterContacts() {
    try {
      ArrayList counters = ProxyAppServer.getInstance().
          getAppServerMgr().getCounterPendingContacts();
      int sum = ( (Integer) counters.get(0)).intValue() +
          ( (Integer) counters.get(1)).intValue() +
          ( (Integer) counters.get(2)).intValue();
      countContacts.setText("  " + res.getString("lblContacts") + " " + sum);
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }
  }

  /**
   * Replaces the user text; a failed debug-setting check is handled and treated as false.
   */
  public void refreshUserText(String fullName) {
    userName.setText("  " + fullName);

    boolean isDebugSystemSetting = false;
    try {
      isDebugSystemSetting = ProxyAppServer.getInstance().
          getApplicationAccessMgr().isDebugSystemSettingUsed();
    }
    catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    // The red opaque background is only set here; a later call without the flag leaves it as it
    // was.
    if (isDebugSystemSetting) {
      userName.setText(userName.getText().concat(" - IMPORTED SYSTEM SETTINGS"));
      userName.setBackground(ABSUtil.getColorFromHexaValue(String.valueOf(
          "#FF0000"))); // red background
      userName.setOpaque(true);
    }
  }
}
