/*
 * Shows a modal dialog with up to eight toggle buttons that page through a list of reason codes,
 * rag reasons, products or size definitions. Clicking a button selects that entry's ID in the
 * combo box and closes the dialog. Both constructors set defaults and call initialize, which
 * builds the layout and routes every button to actionPerformed. setVisible(true) resets paging and
 * calls updateDisplay. minIndex and noOfRows mark the page on show and are shared by
 * updateDisplay, actionUp and actionDown, which call one another to fill the buttons and enable
 * the page buttons; the Page Up and Page Down keys reach the same paging methods.
 */
package obvatia.forms.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.RagReason;
import obvatia.forms.product.ProductComboBox;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSFirstButton;
import obvatia.swing.button.JABSLastButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class JReasonCodePane extends JDialog implements ActionListener 
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("ReturnToStock_Res");
    private static final int NO_OF_ROWS = 8;
    private static final Dimension REASON_BTN_DIMENSION = new Dimension(450,45); 
	private JABSFaddingLabel titleLabel;
	private JABSCancelButton btnCancel;
	private JABSFirstButton btnPgUp;
	private JABSLastButton btnPgDown;
	/**
	 * Fixed pool of NO_OF_ROWS buttons reused for every page; slot k shows list entry minIndex +
	 * k.
	 */
	private MyToggleButton[] btnReasons;
	private JABSComboBox comboBox;
	/**
	 * Entries may be ReasonCode, RagReason, Product or SizeDefinition; any other type leaves its
	 * button with null text and ID -1.
	 */
	private ArrayList reasonCodes;
	private int minIndex; //index of the first displayed code
	/**
	 * Number of entries on the current page, from 0 to NO_OF_ROWS; it is below NO_OF_ROWS only on
	 * a short last page or an empty list.
	 */
	private int noOfRows;
	private OutScanForm outscanForm;
	private Date date;
	private boolean isPOS;
	/**
	 * Set by setVisible(true) so that updateDisplay keeps calling actionUp until page one; the
	 * paging actions clear it so that a user's page change is not undone.
	 */
	private boolean shouldJumpTillFirstPage;
  
  /**
   * Toggle button that carries the ID of the entry it currently shows, so a click can select that
   * entry by ID.
   */
  private class MyToggleButton extends JToggleButton {
    private long objectID;

    public void setObjectID(long objectID) {
      this.objectID = objectID;
    }

    public long getObjectID() {
      return this.objectID;
    }
  }
	
	 public JReasonCodePane(Frame f, JABSComboBox comboBox, ArrayList reasonCodes) {
   super(f);
	this.titleLabel  = new JABSFaddingLabel();
	this.btnCancel = new JABSCancelButton(false);
	this.btnPgUp = new JABSFirstButton(false);
	this.btnPgDown = new JABSLastButton(false);
	this.btnReasons = new MyToggleButton[NO_OF_ROWS];
	this.comboBox = null;
	this.minIndex = 0;
	this.noOfRows = 0;
	this.outscanForm = null;
	this.date = null;
	this.shouldJumpTillFirstPage = false;
    this.reasonCodes = reasonCodes;
	// Assigned before initialize so that the title chosen there can depend on whether this is a
	// product or size combo box.
	this.comboBox = comboBox;
    initialize();
    date = new Date(System.currentTimeMillis());
  }
  
  /**
   * comboBox stays null in this constructor, so initialize falls back to the titleLabel_Text
   * title.
   */
  public JReasonCodePane(Dialog f, ArrayList reasonCodes) {
	  super(f);
	this.titleLabel  = new JABSFaddingLabel();
	this.btnCancel = new JABSCancelButton(false);
	this.btnPgUp = new JABSFirstButton(false);
	this.btnPgDown = new JABSLastButton(false);
	this.btnReasons = new MyToggleButton[NO_OF_ROWS];
	this.comboBox = null;
	this.minIndex = 0;
	this.noOfRows = 0;
	this.outscanForm = null;
	this.date = null;
	this.shouldJumpTillFirstPage = false;
	    this.reasonCodes = reasonCodes;
	    initialize();
  }  
  
  /**
   * Each show starts again from index 0 before the dialog becomes visible. Hiding only passes
   * through to the superclass.
   */
  public void setVisible(boolean visible) {
    if(visible) {      
      minIndex = 0;
      // For example, 3 entries give noOfRows 3 and 20 entries give 8.
      noOfRows = Math.min(NO_OF_ROWS,reasonCodes.size());
      shouldJumpTillFirstPage = true;
      updateDisplay(true);
    }
    super.setVisible(visible);
  } 
  
  public void setTitleLabel(String text){
    titleLabel.setText(text);
  }
  
  /**
   * Fills the visible slots from reasonCodes[minIndex .. minIndex+noOfRows), hides the unused
   * slots, and enables Page Up when minIndex > 0 and Page Down when entries remain after this
   * page.
   */
  private void updateDisplay(boolean alwaysDisplaySelected) {
    // Nothing in this method sets this to true, so the forward jump below depends only on
    // alwaysDisplaySelected and whether Page Down is enabled.
    boolean selected = false;          
    for(int i = minIndex; i < minIndex +  noOfRows; i++) {
        DescriptionObject dobj = null;
        String code = null;
        long reasonID = -1;
        // Each supported type supplies a localized description, a code and an ID through the same
        // trio of calls.
        if (reasonCodes.get(i) instanceof ReasonCode) {
            ReasonCode reason = (ReasonCode) reasonCodes.get(i);
            dobj = reason.getDescription(ABSSettings.getCurrentLanguage());
            code = reason.getCode();
            reasonID = reason.getID();
        } else if (reasonCodes.get(i) instanceof RagReason) {
            RagReason reason = (RagReason) reasonCodes.get(i);
            dobj = reason.getDescription(ABSSettings.getCurrentLanguage());
            code = reason.getCode();
            reasonID = reason.getID();
        } else if (reasonCodes.get(i) instanceof Product) {
            Product product = (Product) reasonCodes.get(i);
            dobj = product.getDescription(ABSSettings.getCurrentLanguage());
            code = product.getCode();
            reasonID = product.getID();
        } else if (reasonCodes.get(i) instanceof SizeDefinition) {
            SizeDefinition sz = (SizeDefinition) reasonCodes.get(i);
            dobj = sz.getDescription(ABSSettings.getCurrentLanguage());
            code = sz.getCode();
            reasonID = sz.getID();
        }
        btnReasons[i - minIndex].setVisible(true);
        // The label is "code | description" when a description exists, and otherwise the code
        // alone.
        if(dobj != null && dobj.getDescription() != null) {
            btnReasons[i-minIndex].setText(code + " | " + dobj.getDescription());
        }
        else {
            btnReasons[i-minIndex].setText(code);
        }    
        btnReasons[i - minIndex].setObjectID(reasonID);
    }
    
    // Hides the slots past a short page; for example, minIndex 16 with noOfRows 4 hides slots 4 to
    // 7.
    for(int i = minIndex + noOfRows; i < minIndex + NO_OF_ROWS; i++) {
      btnReasons[i-minIndex].setVisible(false);
    }
    
    btnPgUp.setEnabled(minIndex > 0);
    btnPgDown.setEnabled(minIndex+noOfRows < reasonCodes.size());
    // With 20 entries and alwaysDisplaySelected true, this advances 0→8→16 by recursion and stops
    // where Page Down turns off. The return skips the rest of this call, and the deepest call does
    // the repaint.
    if(alwaysDisplaySelected && !selected && btnPgDown.isEnabled()){
        minIndex += NO_OF_ROWS;
        noOfRows = Math.min(NO_OF_ROWS,
            reasonCodes.size() - minIndex);
        updateDisplay(true);
        return;
    }                      
    // On the last page after a show, Page Up is enabled, so actionUp walks back (16→8→0). Each
    // actionUp call runs updateDisplay(false), which repeats this check until minIndex is 0.
    if(shouldJumpTillFirstPage && btnPgUp.isEnabled()) {
        actionUp();
    }
    
    repaint();
  }
  @Override
  public void actionPerformed(ActionEvent e) {
	  // Cancel and the page buttons are handled first. The reason-button loop below still runs for
	  // every event but matches only on a reason button.
	  if(e.getSource() == btnCancel){
		dispose();
	  }
	  else if(e.getSource() == btnPgUp){
		// The flag is cleared before paging, or updateDisplay would jump straight back to page
		// one.
		shouldJumpTillFirstPage = false;
		actionUp();  
	  }
	  else if(e.getSource() == btnPgDown){
		shouldJumpTillFirstPage = false;
		actionDown();  
	  }
	  for(int i = 0; i < NO_OF_ROWS; i++){
		if(e.getSource() == btnReasons[i]){
			// The stored ID, not the button text, selects the combo box item.
			comboBox.setSelectedItemByID(btnReasons[i].getObjectID());
			dispose();
		}
	  }

  }
  
  /**
   * Any earlier page is full, because minIndex starts at 0 and only moves in steps of NO_OF_ROWS,
   * so noOfRows can be reset to NO_OF_ROWS.
   */
  private void actionUp(){
    minIndex -= NO_OF_ROWS;
    noOfRows = NO_OF_ROWS;
    updateDisplay(false);
  }
  
  private void actionDown() {
    minIndex += NO_OF_ROWS;
    // The next page may be short; for example, 20 entries moving from 8 to 16 give min(8, 4) = 4
    // rows.
    noOfRows = Math.min(NO_OF_ROWS,
                        reasonCodes.size() - minIndex);
    updateDisplay(false);
  }  
  
  /**
   * Called once per constructor; it builds the whole layout, and pack sizes the dialog from the
   * preferred button sizes.
   */
  private void initialize() {
    setModal(true);
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    
    //Check if POS customer
    isPOS = false;
    try {
      // Compares the server's company short name to the POS customer code; any failure is only
      // logged and isPOS stays false.
      isPOS = (CustomerCode.POS.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName()));
    } catch(Exception ex) {ExceptionHandler.handleWithLogOnly(ex,"");}
    
    // The title depends on the type of comboBox, which is only set at this point when the Frame
    // constructor is used.
    titleLabel.setText((comboBox instanceof ProductComboBox) ? res.getString("lblProduct") : (comboBox instanceof SizeDefinitionComboBox) ? res.getString("lblSize") : res.getString("titleLabel_Text"));
    titleLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));
    btnCancel.setText(res.getString("btnCancel_Text"));
    btnCancel.setHorizontalTextPosition(SwingConstants.CENTER);
    btnCancel.setVerticalTextPosition(SwingConstants.BOTTOM);
    btnCancel.addActionListener(this);
    btnCancel.setFont(ABSScanSettings.BUTTON_FONT);
    btnPgUp.setText(res.getString("btnPgUp_Text"));
    btnPgUp.setToolTipText(res.getString("btnPgUp_Text"));
    btnPgUp.setHorizontalTextPosition(SwingConstants.CENTER);
    btnPgUp.setVerticalTextPosition(SwingConstants.BOTTOM);
    btnPgUp.addActionListener(this);
    btnPgUp.setFont(ABSScanSettings.BUTTON_FONT);
    // Page Up and Page Down bindings work anywhere in the focused window and fire on key release,
    // since the third argument is true. They also clear the jump flag before paging.
    AbstractAction firstAction = new AbstractAction("first") {
        public void actionPerformed(ActionEvent e) {
          shouldJumpTillFirstPage = false;
          actionUp();
        }
      };
    btnPgUp.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP,0,true),
                                                                     "first");
    btnPgUp.getActionMap().put(firstAction.getValue(Action.NAME),
                                      firstAction);

    btnPgDown.setText(res.getString("btnPgDown_Text"));
    btnPgDown.setToolTipText(res.getString("btnPgDown_Text"));
    btnPgDown.setHorizontalTextPosition(SwingConstants.CENTER);
    btnPgDown.setVerticalTextPosition(SwingConstants.BOTTOM);
    btnPgDown.addActionListener(this);
    btnPgDown.setFont(ABSScanSettings.BUTTON_FONT);
    AbstractAction lastAction = new AbstractAction("last") {
        public void actionPerformed(ActionEvent e) {
          shouldJumpTillFirstPage = false;
          actionDown();
        }
      };
    btnPgDown.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN,0,true),
                                                 "last");
    btnPgDown.getActionMap().put(lastAction.getValue(Action.NAME),
                                 lastAction);
    // Putting the buttons in one group keeps at most one of them selected at a time.
    ButtonGroup btnGroup = new ButtonGroup();
    for(int i = 0; i < NO_OF_ROWS; i++) {
      btnReasons[i] = new MyToggleButton();
      btnReasons[i].setPreferredSize(REASON_BTN_DIMENSION);
      btnReasons[i].addActionListener(this);
      btnReasons[i].setFont(ABSScanSettings.IDCODE_FONT);
      btnReasons[i].setFocusPainted(false);
      btnGroup.add(btnReasons[i]);
    }
    ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();       
    for(int i = 0; i < NO_OF_ROWS; i++) {
      gridBagPanel.addFilledComponent(btnReasons[i],i+1,1,1,1,GridBagConstraints.HORIZONTAL);
    }
    ABSGridBagPanel rightPanel = new ABSGridBagPanel();
    JPanel textPanel = new JPanel();
    textPanel.add(rightPanel,BorderLayout.CENTER);
    JPanel innerPanel = new JPanel();
    innerPanel.setLayout(new BorderLayout());
    innerPanel.add(gridBagPanel,BorderLayout.NORTH); 
    innerPanel.add(textPanel,BorderLayout.SOUTH);
    JPanel toolBarWest = new JPanel();
    toolBarWest.add(btnCancel);
    JPanel toolBarEast = new JPanel();
    toolBarEast.add(btnPgUp);
    toolBarEast.add(btnPgDown);
    JPanel toolBox = new JPanel();
    toolBox.setLayout(new BorderLayout());
    toolBox.add(toolBarWest,BorderLayout.WEST);
    toolBox.add(Box.createHorizontalGlue(),BorderLayout.CENTER);
    toolBox.add(toolBarEast,BorderLayout.EAST);
    getContentPane().add(titleLabel,BorderLayout.NORTH);
    getContentPane().add(innerPanel,BorderLayout.CENTER);
    getContentPane().add(toolBox,BorderLayout.SOUTH);
    setResizable(false);
    pack();
  }
  

  
  private boolean validateSelection() {
   return true;
  }

  public void setOutscanForm(OutScanForm outscanForm) {
    this.outscanForm = outscanForm;
  }

  public OutScanForm getOutscanForm() {
    return outscanForm;
  }

}
