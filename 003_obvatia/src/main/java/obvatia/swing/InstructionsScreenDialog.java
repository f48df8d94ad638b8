/*
 * Shows a customer's instructions for one screen in a read-only text pane inside a dialog, built
 * through the static createInstructionsScreen factories with either a frame or a dialog as parent.
 * setCustomer loads the instruction list through getUserInstruction, which caches it by customer
 * id in prevId. If the list is not empty and automatic or manual display applies,
 * repaintInstructionsDlg unzips each entry, writes it in yellow or white, and the dialog is shown.
 * hasUserInstructions keeps a per-customer yes/no cache. dispose resets prevId and re-enables the
 * attached scan field.
 */
package obvatia.swing;

import obvatia.bl.customer.Customer;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JIDCodeField;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class InstructionsScreenDialog extends JDialog {

  ABSResourceBundle res = ABSResourceBundle.getBundle("Dialog_Res");

  protected JABSFaddingLabel titleFaddingLabel;

  protected JPanel southPanel;
  protected JABSOKButton btnOk;

  protected JTextPane txtInstructions;
  protected JScrollPane scrollPane;

  protected String dialogName;


  protected SimpleAttributeSet simpleAttributeSetYELLOW = new SimpleAttributeSet(); // for customer instr.
  protected SimpleAttributeSet simpleAttributeSetWHITE = new SimpleAttributeSet(); // for general instructions

  /**
   * List of compressed byte arrays, one per instruction, as returned by getUserInstruction; null
   * means nothing is loaded, and error paths reset it to null.
   */
  ArrayList userInstructions;

  /**
   * Result of the last isAutomaticUserInfo call, reported by showAutomatInfo.
   */
  boolean isAutomDisplay = false;
  /**
   * When true, setCustomer shows a non-empty list even if the server says automatic display is
   * off.
   */
  boolean bManualDisplay = false;

  private JIDCodeField codeFieldForScan;

  /**
   * Company short name from the server; unless it is "BDE", the InScan and OutScan screens take
   * instructions from local settings instead of the server.
   */
  private String dbName = "";

  private JDialog dialog;

  /**
   * Lazily created cache from customer id (Long) to Boolean, filled by hasUserInstructions.
   */
  private HashMap allUserInstructions;


  /**
   * Constructor
   * @param dialog parent dialog
   * @param modal true if modal, false if not
   * @param dialogName name of the screen the instructions belong to
   */
  private InstructionsScreenDialog(JDialog dialog, boolean modal, String dialogName) {
    // The superclass is always made modal here; initialize then applies the requested modality
    // through setModal.
    super(dialog, true);
    this.dialog = dialog;
    // initialize must run before setTitle, because setTitle writes to titleFaddingLabel, which
    // jbInit creates.
    initialize(modal, dialogName);
    setLocationRelativeTo(dialog);
    setTitle(res.getString("titleInstructions"));
  }

  /**
   * Constructor
   * @param frame parent frame
   * @param modal true if modal, false if not
   * @param dialogName name of the screen the instructions belong to
   */
  private InstructionsScreenDialog(Frame frame, boolean modal, String dialogName) {
    super(frame, true);
    initialize(modal, dialogName);
    setLocationRelativeTo(frame);
    setTitle(res.getString("titleInstructions"));
  }


  protected void initialize(boolean modal, String dialogName) {

    try {
      // If building the components fails, the exception is only printed and construction goes on.
      jbInit();
    } catch(Exception e) {
      e.printStackTrace();
    }
    this.dialogName = dialogName;
    pack();
    setModal(modal);
    // The dialog starts hidden; only setCustomer decides whether to show it.
    setVisible(false);

    // Repainting on resize rebuilds the separator lines, because getLine sizes them to the current
    // scroll pane width.
    addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        try {
          if (userInstructions != null) {
            repaintInstructionsDlg();
          }
        } catch(Exception ex) {
          ExceptionHandler.handleWithLogOnly(ex, "Error");
        }
      }
    });


    StyleConstants.setForeground(simpleAttributeSetYELLOW, ABSStyleProperties.NEW_YELLOW_COLOR);
    StyleConstants.setForeground(simpleAttributeSetWHITE, Color.white);

    // If the name cannot be loaded it falls back to an empty string, which the InScan/OutScan
    // checks treat as not "BDE".
    try {
      dbName = ProxyAppServer.getInstance().getCompanyShortName();
    } catch(Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, "");
      dbName = "";
    }
  }



  // override
  public void setTitle(String title) {
    super.setTitle(title);
    // Keeps the header label in step with the window title.
    titleFaddingLabel.setText(title);
  }


  // override
  public void dispose() {
    // Customer ids used for caching are above 0, so -1 never matches one and the next customer's
    // list is reloaded.
    prevId = -1;

    // Gives editing back to the attached scan field, if one was set.
    if (codeFieldForScan != null) {
      codeFieldForScan.setEditable(true);
      codeFieldForScan.setEnabled(true);
    }
    super.dispose();
  }

  public void actionClose() {
    dispose();
  }


  private void jbInit() throws Exception {


    titleFaddingLabel = new JABSFaddingLabel();
    titleFaddingLabel.setFont(ABSScanSettings.MESSAGE_FONT);
    titleFaddingLabel.setText(res.getString("titleInstructions"));
    titleFaddingLabel.setBackground(ABSStyleProperties.freshBlue);

    txtInstructions = new JTextPane();
    txtInstructions.setEditable(false);
    // Text is not loaded as RTF markup; repaintInstructionsDlg inserts strings straight into the
    // StyledDocument with the two attribute sets.
    txtInstructions.setContentType("text/rtf");
    // Disabled so the text cannot be selected; the disabled text color keeps unstyled text white,
    // while the attribute sets color each inserted run.
    txtInstructions.setEnabled(false);
    txtInstructions.setCaretPosition(0);
    txtInstructions.setFont(ABSScanSettings.MESSAGE_FONT);
    txtInstructions.setBackground(ABSStyleProperties.freshBlue); // for the entire panel behind the text
    txtInstructions.setForeground(Color.white);
    txtInstructions.setDisabledTextColor(Color.white);


    scrollPane = new JScrollPane(txtInstructions);
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setPreferredSize(new Dimension(420, 400));
    scrollPane.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.WHITE));


    btnOk = new JABSOKButton(false);
    btnOk.setPreferredSize(new Dimension(120, 35));


    ActionClose actionClose = new ActionClose();

    // Clicking OK and releasing Escape both run ActionClose, which disposes the dialog.
    JABSTablePanel.linkActionToButton(actionClose,
                                      btnOk,
                                      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true));

    // Releasing Escape, Enter or Space while the dialog itself has focus also closes it.
    this.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE || e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
          actionClose();
        }
      }
    });


    southPanel = new JPanel();
    southPanel.add(btnOk);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(titleFaddingLabel, BorderLayout.NORTH);
    getContentPane().add(scrollPane, BorderLayout.CENTER);
    getContentPane().add(southPanel, BorderLayout.SOUTH);


  }

  public static InstructionsScreenDialog createInstructionsScreen(Frame frame, String dialogName) {
    return createInstructionsScreen(frame, false, dialogName);
  }


  public static InstructionsScreenDialog createInstructionsScreen(Frame frame, boolean modal, String dialogName) {
    try {
      try {
        // With no frame given, MainFrame is used as parent; a NullPointerException there is only
        // logged, and construction goes on with a null frame.
        if (frame == null) frame = MainFrame.getInstance();
      } catch(NullPointerException npe)       {
        ExceptionHandler.handleWithLogOnly(npe, "Error");
      }
      return new InstructionsScreenDialog(frame, modal, dialogName);
    }catch(Exception e)    {
      ExceptionHandler.handleWithDialog(e, "");
      return null;
    }
  }


  public static InstructionsScreenDialog createInstructionsScreen(JDialog dialog, String dialogName) {
    return createInstructionsScreen(dialog, false, dialogName);
  }


  public static InstructionsScreenDialog createInstructionsScreen(JDialog dialog, boolean modal, String dialogName) {
    try {
      return new InstructionsScreenDialog(dialog, modal, dialogName);
    } catch(Exception e) {
      ExceptionHandler.handleWithDialog(e, "");
      return null;
    }
  }


  public boolean showAutomatInfo() {
    return this.isAutomDisplay;
  }


  /**
   * Clears the document and appends every entry. Before each entry except the first, a separator
   * is added in the color of the previous entry, because custVsGeneral still holds that entry's
   * flag. For example, "1abc" then "0def" gives "abc" in yellow, a yellow separator, then "def" in
   * white. An entry that fails to unzip or split is reported and skipped, and the flag from the
   * previous entry is kept.
   */
  protected void repaintInstructionsDlg() throws BadLocationException {
    if (userInstructions == null) return;
    Iterator it = userInstructions.iterator();
    String crtInstruction = null;
    boolean custVsGeneral = true;

    StyledDocument doc = (StyledDocument)txtInstructions.getDocument();
    doc.remove(0, doc.getLength());

    boolean firstTime = true;

    while (it.hasNext()) {
      if(firstTime == false) { doc.insertString(doc.getLength(), "\n\r" + getLine(), custVsGeneral ? simpleAttributeSetYELLOW : simpleAttributeSetWHITE); }
      firstTime = false;
      byte[] compressedString = (byte[])it.next();

      try {
        crtInstruction = ABSUtil.unzipString(compressedString);
        // first character tells customer ("1") or general instruction
        custVsGeneral = crtInstruction.substring(0, 1).equals("1");
        crtInstruction = crtInstruction.substring(1);
        doc.insertString(doc.getLength(), crtInstruction, custVsGeneral ? simpleAttributeSetYELLOW :simpleAttributeSetWHITE);
      } catch(Exception e) {
        ExceptionHandler.handle(e);
      }
    }

    // Scrolls back to the top after the text is rebuilt.
    txtInstructions.setCaretPosition(0);
  } // end repaintInstructionsDlg()






  public boolean isUserInfo(Customer customer) {
    if (customer != null && customer.getID() > 0) {
      return hasUserInstructions(customer.getID());
    }
    return false;
  }

  public boolean isUserInfo(long customerID) {
    // Ids of 0 or below are rejected without asking the server.
    if (customerID <= 0) return false;
    return hasUserInstructions(customerID);
  }

  /**
   * Asks the server at most once per customer id for this dialog. A failed call is logged and
   * cached as false, so it is not retried for that id.
   */
  private boolean hasUserInstructions(long custId) {
    if (custId <= 0) return false; 

    if (allUserInstructions == null) allUserInstructions = new HashMap();
    Long key = custId;
    Boolean value = (Boolean)allUserInstructions.get(key);

    if (value == null) {
    	
      try {
        boolean defined = ProxyAppServer.getInstance()
        	.getApplicationAccessMgr()
        	.hasUserInstructionsDefinedForDialog(custId, dialogName);
        
        value = defined;
      
      } catch(Exception ex) {
        ExceptionHandler.handleWithLogOnly(ex, "");
      }

      if (value == null) { value = false; }

      allUserInstructions.put(key, value);
    }

    return value.booleanValue();
  }

  public boolean isAutomaticUserInfo(Customer customer) {
    if (customer != null && customer.getID() > 0) {
      try {
        // Asked fresh on every call, not cached.
        this.isAutomDisplay = ProxyAppServer.getInstance().getApplicationAccessMgr().isAutomaticDisplay(customer, dialogName);
      } catch(Exception e) {
        // On failure the loaded list is dropped, an error dialog is shown, and the previous
        // isAutomDisplay value is returned.
        this.userInstructions = null;
        ExceptionHandler.handleWithDialog(e, "");
      }
      return isAutomDisplay;
    }

    this.isAutomDisplay = false;
    return isAutomDisplay;
  }

  public void setManualDisplayInfo(boolean b) {
    this.bManualDisplay = b;
  }

  /**
   * Id of the customer whose list is cached: -3 at start and after setCustomer gets no valid
   * customer, -1 after dispose or a lookup with a null customer.
   */
  long prevId = -3;
  /**
   * Returns the cached list when the same customer is asked for again. Otherwise InScan and
   * OutScan (when not "BDE") take a settings map keyed by customer id, and other screens ask the
   * server for this customer and screen. The list stored under customer.getID() becomes the new
   * userInstructions.
   */
  private ArrayList getUserInstruction(Customer customer) {

    if (customer != null && prevId == customer.getID()) return this.userInstructions;
    if (customer == null && prevId == -1) return this.userInstructions;

    HashMap hm = null;

    if (dialogName.equals("InScan") && !"BDE".equalsIgnoreCase(dbName)) {
      hm = ABSSettings.getUseInstructionPerScanInscan();

    } else if (dialogName.equals("OutScan") && !"BDE".equalsIgnoreCase(dbName)) {
      hm = ABSSettings.getUseInstructionPerOutScan();
    } else {
      try {
        if (customer != null && customer.getID() > 0) {
          hm = ProxyAppServer.getInstance().getApplicationAccessMgr().getInstructionsPerScreen(customer, dialogName);
        } else {
          hm = null;
        }
      } catch(Exception e) {
        ExceptionHandler.handleWithDialog(e, "");
      }
    }

    // The settings maps are looked up with customer.getID(), so this step needs a non-null
    // customer; setCustomer only calls in with id > 0. If hm is null, the list is cleared.
    if (hm != null) {
      this.userInstructions = (ArrayList) hm.get(customer.getID());
    } else {
      this.userInstructions = null;
    }

    // Records whose list is now cached, so a repeat call for the same id skips the lookup.
    prevId = customer != null ? customer.getID() : -1;

    return this.userInstructions;
  }


  public void setCustomer(Customer customer) {
    this.setCustomer(customer, true);
  }

  public void setCustomer(Customer customer, boolean popupInstructions) {
    try {
  
      // Customers with no id above 0 get no list and no lookup.
      this.userInstructions = customer != null && customer.getID() > 0 ? getUserInstruction(customer) : null;
      // Resetting to -3 makes sure the next valid customer is loaded fresh.
      if (customer == null || customer.getID() <= 0) prevId = -3;

      // isAutomaticUserInfo is called only when the list is non-empty, and it runs even when
      // bManualDisplay is set, so isAutomDisplay is refreshed either way.
      if (  userInstructions != null
      &&    userInstructions.size() > 0
      && ( isAutomaticUserInfo(customer) || bManualDisplay)
      && popupInstructions) {
        repaintInstructionsDlg();
        // The header then shows the customer's number and name instead of the dialog title.
        if(customer != null) titleFaddingLabel.setText("" + customer.getNumber() + " " + customer.getName());
        else titleFaddingLabel.setText("");

        btnOk.requestFocus();
        setVisible(true);

        // Runs after setVisible returns, when the scroll pane has its displayed size, so getLine
        // makes separators to the real width.
        repaintInstructionsDlg();

      } else {

        // Hidden whenever the list is empty or display is neither automatic nor manual.
        setVisible(false);

      }
    } catch(Exception e) {
      // Any failure drops the loaded list and is shown in an error dialog.
      this.userInstructions = null;
      ExceptionHandler.handleWithDialog(e, "");
    }

  }


  /**
   * @return a separator line of underscores sized to the current width of the scroll pane
   */
  private String getLine() {

    // Scroll pane width minus 100, never below 50. For a width of 420, that gives 320, then (900 +
    // 2880) / 100 = 37.8, truncated to 37, minus 2, so 35 underscores. The 50 floor gives 11
    // underscores.
    double crtWidth = Math.max(scrollPane.getSize().getWidth() - 100, 50);

    int noOf_ = (int) ((900 + 9 * crtWidth) / 100 );
    noOf_ = noOf_ - 2;

    StringBuffer line = new StringBuffer("");
    for(int i = 1; i <= noOf_; i++) { line.append("_"); }
    // Each separator ends with the same "\n\r" break used between entries.
    line.append("\n\r");

    return line.toString();
  }


  /**
   * @param codeFieldForScan The codeField to set.
   */
  public void setCodeFieldForScan(JIDCodeField codeFieldForScan) {
    this.codeFieldForScan = codeFieldForScan;
  }

  /**
   * @return Returns the codeField.
   */
  public JIDCodeField getCodeFieldForScan() {
    return codeFieldForScan;
  }

  public JDialog getDialog() {
    // The parent dialog; null when the instance was built with a Frame parent.
    return this.dialog;
  }


  /**
   * Bound to the OK button and the Escape key in jbInit.
   */
  protected class ActionClose extends AbstractAction {
    public void actionPerformed(ActionEvent e) {
      actionClose();
    }
  }

}
