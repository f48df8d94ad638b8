/*
 * Runs a scanner dialog that quick-assembles packs onto an optional cart: the operator scans a
 * first pack code, then a last pack code, and one server call processes both together. The
 * inherited cart field is rebuilt to take the first pack and passes its scans to the inherited
 * scanPerformedPack. The pack field takes the last pack through scanPerformedLastPack, which also
 * fills the contents table. The two scan results live in uniqueItemScanInfo and
 * uniqueItemScanInfoLast, and together with the scanOk flags they decide when the F10 quick
 * assemble button is enabled. actionQuickAssemble sends both primary IDs, the cart, the employees
 * and a stay to the server, warns about the packs the reply lists, then clears both results and
 * returns focus to the first-pack field.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.Stay;
import obvatia.bl.ors.CartInfo;
import obvatia.bl.plant.Employee;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.diagnostics.ClientDiagnostics;
import obvatia.forms.MainFrame;
import obvatia.forms.ors.OrPackContentsTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JGenericScanPanelORS;
import obvatia.scan.JIDCodeField;
import obvatia.scan.JIDCodeLabel;
import obvatia.scan.JScanButton;
import obvatia.scan.ScanEvent;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSoundsProvider;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SoundPlayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class AssemblePackQuickLoadDlg extends JGenericScanPanelORS 
{
  protected ABSResourceBundle res = ABSResourceBundle.getBundle("ORPack_Res");
	/**
	 * scanType that getScanInfo treats as the last-pack lookup; scanPerformedLastPack passes it
	 * even though it sets currentScan to 2.
	 */
	protected static final int PACKCODE_SCAN_LAST = 3;
	
	public static final Color COLOR_FOREGROUND  = new Color(250,250,250);
	
	//vars
	protected JLabel lblCart;
	protected JABSRedisplayField txtCartUniqueID;
	protected JABSRedisplayField txtCartCode;
	protected JIDCodeLabel IDCodeLabelFirstPack; 
	protected JLabel lblScanFirstPack;
	protected JABSFaddingLabel titleScanFirstPack;
	protected JABSFaddingLabel titleSterilizationProcess1;
	protected JIDCodeField IDCodeFieldFirstPack;	
  protected JABSFaddingLabel titleScanLastPack;
  protected JScanButton btnQuickAssemble;
  protected JScanButton btnStop;	
	protected JLabel lblPack;
  protected JLabel lblExpirationDate;
	protected JABSRedisplayField txtPack;
  protected JABSRedisplayDate dfExpirationDate;			
  protected OrPackContentsTable orPackContentsTable; 
  /**
   * Outcome of the latest last-pack scan: set true when the scan starts, false when the lookup
   * throws, returns null or validateScanInfo rejects.
   */
  boolean scanOkLastPack;
  /**
   * Server info for the last pack, set by scanPerformedLastPack; it is reset to null, together
   * with uniqueItemScanInfo, only after a quick assemble completes without an exception.
   */
  protected UniqueItemScanInfo uniqueItemScanInfoLast;
  /**
   * Cart the packs are loaded onto; may be null (the no-argument constructor passes null), in
   * which case the server gets cart ID -1 and maximum volume 0, and validateScanInfo skips its
   * non-sterile check.
   */
  CartInfo parentCart;
  private Employee loadEmployee;
  private Employee assembleEmployee;  
  /**
   * True only when the plant of the current business unit has the ORSDEPOSIT module; stays false
   * if that lookup throws. It takes part in choosing the stay in actionQuickAssemble.
   */
  private boolean hasORSDeposit;	
	
  /**
   * Opens on the main frame with no cart and no employees, so the server call later gets -1 for
   * each of those IDs.
   */
  public AssemblePackQuickLoadDlg() throws Exception
  {
    this(MainFrame.getInstance(), null, null, null);
  }

  public AssemblePackQuickLoadDlg(Frame f, CartInfo parentCart, Employee assembleEmployee, Employee loadEmployee) throws Exception
  {
    super(f);
    parentFrame = f;
    this.parentCart = parentCart;
    this.assembleEmployee = assembleEmployee;
    this.loadEmployee = loadEmployee;
    setTitle(res.getString("AssembleORPacksQuickLoad"));
    try
    {
      hasORSDeposit = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ORSDEPOSIT");
    } catch(Exception ex)
    {
      // A failed module lookup is only logged, leaving hasORSDeposit false so the dialog still
      // opens.
      ExceptionHandler.handleWithLogOnly(ex, "");
    }    
    // initialize writes into txtCartUniqueID and txtCartCode, so initControls must already have
    // created them; jbInit then places the pack fields, the contents table and the toolbar
    // buttons.
    initialize();
    jbInit();
  }
  
  /************************************************************
   * Opens the comports for the scanners
   **********************************************************/
  @Override
  public void openComports() throws Exception
  {
    super.openComports();
  }

  /************************************************************
   * Closes the comports for the scanners
   **********************************************************/
  @Override
  public void closeComports()
  {
    super.closeComports();
  }

 /************************************************************
  * Inits components for scan lines
  ***********************************************************/
  @Override
  protected void initControls()
  {
    super.initControls();
    
    // Reloaded here because, if initControls runs from the superclass constructor, this class's
    // field initializers have not run yet and res would still be null.
    res = ABSResourceBundle.getBundle("ORPack_Res");
    ABSResourceBundle resScan = ABSResourceBundle.getBundle("Scan_Res");    
    // Read-only table of the last scanned pack's contents; actionScanPerfomedPackLast fills it and
    // actionQuickAssemble empties it.
    orPackContentsTable = new OrPackContentsTable(false);
		orPackContentsTable.setEnabled(false);
		
    // The inherited field is replaced by a JIDCodeFieldNew that reopens the comports on focus, and
    // the new instance must be added to innerPanelCart in its place.
    innerPanelCart.remove(IDCodeFieldCart);
		
		//change event for the IDCodeField so that we can open/close comports
		IDCodeFieldCart = new JIDCodeFieldNew()
		{
      public void focusGained(FocusEvent e)
		  {
        try
        {
          // Closing all comports and then opening comport 1 routes scanner input to this field
          // each time it gains focus; a failure is only printed.
          AssemblePackQuickLoadDlg.this.closeComports();
          AssemblePackQuickLoadDlg.this.openComports(1);
        } catch(Exception ex)
        {
          ex.printStackTrace();
        }
		  }		  
		}; 
		innerPanelCart.add(IDCodeFieldCart);
		
		//set scan configuration for the new IDCodeField
		try
    {
      IDCodeFieldCart.setUniqueIdConfigurations(ProxyAppServer.getInstance().getConfigurationMgrHelper().getAllUniqueIdConfigurations(ABSSettings.getCurrentBusinessUnit().getID(), 6));
    } catch(Exception ex)
    {
      // A failure to load the configurations is reported but does not stop the dialog from being
      // built.
      ExceptionHandler.handle(ex);    
    }		
  	
		// The first pack is scanned through the cart field and goes to the inherited
		// scanPerformedPack; the pack field takes the last pack.
		IDCodeFieldCart.setScanConsumer(c->scanPerformedPack(c));
		IDCodeFieldPack.setScanConsumer(c->actionScanPerfomedPackLast(c));
		// Stays disabled until a first-pack scan succeeds; scanEndPack and clearIDCode(2) enable
		// it once scanOkPack is set.
		IDCodeFieldPack.setEnabled(false);
    
		IDCodeLabelCart.setText(resScan.getString("ID_Code"));
    
    lblCart = new JLabel();                  
    lblCart.setText(res.getString("lblCart"));
    lblCart.setPreferredSize(ABSGridBagPanel.MEDIUM_3_FIELD);    

    titleScanFirstPack = new JABSFaddingLabel();
    titleScanFirstPack.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
    titleScanFirstPack.setText(resORS.getString("titleScanFirstPack"));
    lblScanFirstPack = new JLabel();
    lblScanFirstPack.setOpaque(false);
    lblScanFirstPack.setForeground(Color.WHITE);
    lblScanFirstPack.setFont(UIManager.getFont("FaddingLabel.font"));
    titleScanFirstPack.add(lblScanFirstPack, BorderLayout.EAST);
        

    titlePack.setText(resORS.getString("titleScanLastPack"));
    titleSterilizationProcess1 = new JABSFaddingLabel();
    titleSterilizationProcess1.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    titleSterilizationProcess1.setText(resORS.getString("titleSterilizationProcess"));
    // The inherited sterilization and load titles are blanked; in the header,
    // titleSterilizationProcess1 carries the sterilization title instead.
    titleSterilizationProcess.setText("");
    titleLoad.setText("");
    
    
    IDCodeLabelCart = new JIDCodeLabel();
    
    IDCodeLabelPack.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);              
    
    txtCartUniqueID = new JABSRedisplayField();
    txtCartUniqueID.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    txtCartCode = new JABSRedisplayField();
    txtCartCode.setPreferredSize(ABSGridBagPanel.MEDIUM_3_FIELD);

    
    lblPack = new JLabel(); 
    lblPack.setText(res.getString("lblPack"));
    lblPack.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
       
    txtPack = new JABSRedisplayField();
    txtPack.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    
    lblExpirationDate = new JLabel();
    lblExpirationDate.setText(res.getString("lblExpirationDate"));
    lblExpirationDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        
    dfExpirationDate = new JABSRedisplayDate();
    dfExpirationDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
      
    // F10 triggers quick assemble; the button starts disabled, and scanEndPack and scanEndLastPack
    // enable it only when both scans are OK.
    btnQuickAssemble = new JScanButton(KeyEvent.VK_F10, res.getString("btnQuickAssemble"), new QuickAssembleAction());
    btnQuickAssemble.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/quickassemblepack.gif"));
    btnQuickAssemble.setEnabled(false);
          
    // Escape routes to actionStop, which asks for confirmation before closing.
    btnStop = new JScanButton(KeyEvent.VK_ESCAPE,res.getString("btnStop"), new StopAction());
    btnStop.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
  }
  
 /************************************************************
  * Action Override to ask for UNIQUE item code
  ***********************************************************/
  @Override
  protected void actionIDCodeScanned(UniqueItemScanInfo uniqueItemScanInfo) throws Exception
  {
    // Only shows the prompt text in the message area; the scanned info passed in is not used.
    txtMessageArea.setText(res.getString(" txtMessageArea_Text2"));
  }

  /************************************************************
   * Override to only accept an item while no pack has been scanned
   ***********************************************************/
  @Override
  protected boolean validateUniqueItem(UniqueItemScanInfo newUniqueItemScanInfo) throws Exception
  {
    // Accepts an item only while no first pack is held, so a new first pack is refused until quick
    // assemble resets uniqueItemScanInfo to null.
    if (uniqueItemScanInfo == null)
    {
      return true;
    } else
    {
      return false;
    }
  }

  /************************************************************
   * Override to also disable the quick assemble button
   ***********************************************************/ 	
	@Override
	protected boolean scanStartCart()
	{
	  btnQuickAssemble.setEnabled(false);
		return super.scanStartCart();
	}
	
	/**
	 * Disables quick assemble and then runs the inherited scanStartPack rather than the override
	 * below, so the pack field is not disabled here; its result decides whether
	 * scanPerformedLastPack continues.
	 */
	protected boolean scanStartLastPack()
	{
	  btnQuickAssemble.setEnabled(false);
		return super.scanStartPack();
	}	
	
  /************************************************************
   * Override to enable quick assemble when the scans are OK
   ***********************************************************/ 	
	@Override 
	protected void scanEndCart()
	{
	  // Enables quick assemble only when a first pack is held and both scanOkCart and scanOkPack
	  // are true; in every other case the button keeps its current state.
	  if (uniqueItemScanInfo != null)
    {
	    if (scanOkCart && scanOkPack)
	    {
	      btnQuickAssemble.setEnabled(true);
	    }
    }
	}
	
  /**
   * When a last pack is held, the button is enabled only if scanOkLastPack and scanOkPack are both
   * true and disabled otherwise; with no last pack the button is left as it is.
   */
  protected void scanEndLastPack()
  {
    if (uniqueItemScanInfoLast != null)
    {
      if (scanOkLastPack && scanOkPack)
      {
        btnQuickAssemble.setEnabled(true);
      }
      else
      {
        btnQuickAssemble.setEnabled(false);
      }
    }
  }  
	
  /************************************************************
   * Disables the pack field and quick assemble while scanning
   ***********************************************************/  
  @Override
  protected boolean scanStartPack()
  {
    // Always returns true, so this check never refuses a first-pack scan.
    IDCodeFieldPack.setEnabled(false);
    btnQuickAssemble.setEnabled(false);
    return true;
  }	
	
	@Override 
	protected void scanEndPack()
	{
	  // Clears the first-pack field text; the button and the pack field are only touched when both
	  // a first and a last pack are held.
	  IDCodeFieldCart.setText("");
    if (uniqueItemScanInfo != null)
    {
      if (uniqueItemScanInfoLast != null)
      {
      if (scanOkLastPack && scanOkPack)
      {
        btnQuickAssemble.setEnabled(true);
      }
      if (scanOkPack)
      {
        IDCodeFieldPack.setEnabled(true);
      }      
      }
    }
	}
  
  @Override
  protected void clearIDCode(int fieldType)
  {
    // Both field types first reset the message area colour and turn off all scan signal lights.
    txtMessageArea.setBackground(savColor);
  	ABSSettings.sendEventSignalLightScanALLOff();
  	
  	if (fieldType == 1)
    {
      IDCodePanelCart.setBackground(savColor);
      IDCodeFieldCart.setText("");
      IDCodeFieldCart.requestFocus();
      // After the first-pack field is reset, the button state is recomputed from the last-pack
      // scan.
      scanEndLastPack(); 
    } else
    {
      IDCodePanelPack.setBackground(savColor);
      IDCodeFieldPack.setText("");
      // Once the first pack has scanned OK, input moves to the pack field and the first-pack field
      // stays locked until actionQuickAssemble unlocks it.
      if (scanOkPack)
      {
        IDCodeFieldPack.setEditable(true);
        IDCodeFieldPack.setEnabled(true);
        IDCodeFieldPack.requestFocus();
        IDCodeFieldCart.setEditable(false);
        IDCodeFieldCart.setEnabled(false);
      }
      scanEndPack();
    }  	
  }

 /************************************************************
  * Maps the Cart that is being packed
  ***********************************************************/	
	private void initialize()
  {
    if (parentCart != null)
    {
      // Shows the cart's unique primary ID, or the cart number when it has none; with no cart,
      // both fields stay empty.
      txtCartUniqueID.setText(parentCart.getCartUniqueID() != null ? parentCart.getCartUniqueID().getPrimaryID() : String.valueOf(parentCart.getCartNumber()));
      if (parentCart.getCartType() != null)
      {
      	// Uses the description in the current language, or empty text when the cart type has none
      	// in that language.
      	txtCartCode.setText(parentCart.getCartType().getCode(), (parentCart.getCartType().getDescription(ABSSettings.getCurrentLanguage()) != null ? parentCart.getCartType().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : ""));
      }      
    }
  }
	

  /************************************************************
   * Override to add pack fields, contents table and toolbar buttons
   ***********************************************************/	
  @Override
  protected void jbInit()
  {
    // The pack product goes under the previous-scan panel and the expiry date under the load
    // panel, while the contents table spans eight columns below all scan panels.
    underPreviousScan1Panel.addFilledComponent(lblPack, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL);    
    underPreviousScan1Panel.addFilledComponent(txtPack,  1, 2, 1, 1, GridBagConstraints.HORIZONTAL);
    
    underLoadPanel.addComponent(lblExpirationDate, 1, 1);
    underLoadPanel.addFilledComponent(dfExpirationDate,  1, 2, 1, 1, GridBagConstraints.HORIZONTAL);    

    underAllScanPanels.addFilledComponent(orPackContentsTable, 1, 1, 8, 1, GridBagConstraints.HORIZONTAL); 
    
    JPanel localPanel = new JPanel(new BorderLayout(1,1));
    localPanel.add(btnQuickAssemble, BorderLayout.WEST);
    localPanel.add(btnStop, BorderLayout.EAST);
    
    addToToolBar(localPanel);
  }
  
  
  @Override
  protected void jbInitContentPanel()
  {
    super.jbInitContentPanel();
    // Moves the sterilization process display out of the main grid into the first-pack scan panel.
    gridBagPanel.remove(sterilizationProcess);
    innerPanelCart.add(sterilizationProcess);
  }  
  
 /************************************************************
  * Overriden to destroy the pack contents table
	************************************************************/  
  @Override
  public boolean actionDestroy()
  {
  	// Destroys the table once and nulls the field, so a repeated call skips this step.
  	if (orPackContentsTable != null)
  	{
  		orPackContentsTable.actionDestroy(false);
  		orPackContentsTable = null;
  	}
    return super.actionDestroy();
  }
  
 /************************************************************
  * Action to assemble the pack to the cart
	************************************************************/	
	protected void actionQuickAssemble()
	{
	  try
	  {
      // Without both a first and a last pack, nothing is sent and only the screen reset after the
      // catch runs.
      if (uniqueItemScanInfo != null && uniqueItemScanInfoLast != null) 
      {
        // When ssNextCartButtonAction is set and a cart exists, the server is asked whether the
        // cart is still available; if that call throws, the error is logged and the cart is
        // treated as available.
        if (ssNextCartButtonAction && parentCart != null)
        {
        	boolean isCartStillAvailable = true;
        	try
        	{
        		isCartStillAvailable = ProxyAppServer.getInstance().getOrsMgr().isCartStillAvailable(parentCart.getID());
        	}catch (Exception e)
        	{
        		ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        	}
          	  	
        	if (!isCartStillAvailable)
        	{    		
        	  JOptionPane.showMessageDialog(this, res.getString("msgCartIsCompleted1") + " " 
        	                                + (parentCart.getCartUniqueID() != null ? parentCart.getCartUniqueID().getPrimaryID() : parentCart.getCartNumber()) + " "
        	                                + res.getString("msgCartIsCompleted2"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
        	  // This return skips the reset steps after the catch, so the fields and the contents
        	  // table keep their state, and actionExit does nothing in this class.
        	  closeComports();
        	  actionExit(true, true);
        	  return;
        	}
        }
        Stay stay;
        
        // With the ORSDEPOSIT module, a first pack whose treatment type ID is zero or less, and a
        // non-empty non-sterile deposit location, the stay comes from getStayID with 45; every
        // other case uses 30.
        if (hasORSDeposit && uniqueItemScanInfo.getTreatmentTypeID() <= 0 && !ABSUtil.isEmpty(ABSSettings.getCurrentBusinessUnit().getDepositLocationNonSterile()))      
        {      
          stay = new Stay(ProxyAppServer.getInstance().getAppServerMgr().getStayID(3, 45, Locale.getDefault()));
        }
        else
        {
          stay = new Stay(ProxyAppServer.getInstance().getAppServerMgr().getStayID(3, 30, Locale.getDefault()));
        }      
        
        // Both buttons are disabled during the server call; afterwards only Stop is re-enabled,
        // and quick assemble waits for the next pair of scans.
        btnQuickAssemble.setEnabled(false);
        btnStop.setEnabled(false);
        
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // Passes -1 for a missing cart or employee, 0 as maximum volume when there is no cart or
        // cart type, the current time, and the first pack's treatment type ID.
        String checkRangeResult = ProxyAppServer.getInstance().getProductMgr().quickLoadORSAssembler(uniqueItemScanInfo.getPrimaryID(), 
        		                  uniqueItemScanInfoLast.getPrimaryID(), 
                                  parentCart != null ? parentCart.getID() : -1, 
                                  parentCart != null && parentCart.getCartType() != null ? parentCart.getCartType().getMaxVolume() : 0,  
                                  loadEmployee != null ? loadEmployee.getID() : -1, 
                                  assembleEmployee != null ? assembleEmployee.getID() : -1, 
                                  new Timestamp(System.currentTimeMillis()), 
                                  stay, 1, uniqueItemScanInfo.getTreatmentTypeID());
        
        // A non-null result is split at its first '/': the part before lists packs already
        // assigned and the part after lists codes that cannot be processed. For "P1,P2/P9" the
        // first warning names P1,P2 and the second names P9, while "/" or null show no warning. A
        // non-null result without '/' makes substring throw, and the catch below then shows the
        // exception's message as an error.
        String packsAlreadyAssigned = checkRangeResult != null ? checkRangeResult.substring(0, checkRangeResult.indexOf("/")) : "";          
        if (!packsAlreadyAssigned.equals(""))
        {
          String message = resORS.getString("msgPacks")
                                + " " + packsAlreadyAssigned + " " 
                                + resORS.getString("msgAlreadyAssigned");
          JOptionPane.showMessageDialog(parentFrame,
                                        message,
                                        resORS.getString("Warning"),
                                        JOptionPane.WARNING_MESSAGE);
        }          
        String differentPacks = checkRangeResult != null ? checkRangeResult.substring(checkRangeResult.indexOf("/")+1) : "";
        if (!differentPacks.equals(""))
        {
          String message = resORS.getString("msgIdCodes")
                                + " " + differentPacks + " " 
                                + resORS.getString("msgIdCannotBeProcessed");
          JOptionPane.showMessageDialog(parentFrame,
                                        message,
                                        resORS.getString("Warning"),
                                        JOptionPane.WARNING_MESSAGE);
        }

	      // Both scans are cleared only on this path, so after an exception the first pack stays
	      // held and validateUniqueItem keeps refusing a new one.
	      uniqueItemScanInfo = null;
	      uniqueItemScanInfoLast = null;	        
      }    
	  }catch(Exception ex)
	  {
	    // Any failure, including one from the server call, is shown with the exception's message,
	    // and the screen reset below still runs.
	    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), resORS.getString("Error"), JOptionPane.ERROR_MESSAGE);
	  }
    // Prepares for a new first pack: the table is emptied, the pack field locked, and the
    // first-pack field unlocked and focused.
    orPackContentsTable.clearTable();
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    btnStop.setEnabled(true);
    IDCodeFieldPack.setEditable(false);
    IDCodeFieldPack.setEnabled(false);
    IDCodeFieldCart.setEditable(true);
    IDCodeFieldCart.setEnabled(true);      
    IDCodeFieldCart.requestFocus();    	  
	}
	
 /************************************************************
  * Action to stop assembling and close the dialog
  ************************************************************/	  
  protected void actionStop()
  {
    // Closes only when the user answers Yes; any other answer, including closing the prompt,
    // leaves the dialog open.
    int option = JOptionPane.showConfirmDialog(parentFrame, resORS.getString("msgAreYouSure"),
                                               resORS.getString("Warning"),
                                               JOptionPane.YES_NO_OPTION);
    if (option != JOptionPane.YES_OPTION)
    {
      return;
    }
    closeComports();
    actionExit(true);
  }

	/*****************************************************************************
	 * Builds the header with the cart and first pack scan fields
	 *****************************************************************************/
	@Override
	protected JPanel getHeaderPanel()
	{
		 JPanel hPanel = new JPanel();
		 hPanel.setLayout(new BorderLayout());
		 hPanel.add(titleLabel, BorderLayout.NORTH);
		 ABSGridBagPanel gridBagPanelHeader = new ABSGridBagPanel();
		 // Row 1 holds the cart label, unique ID and type, row 2 the first-pack and sterilization
		 // titles, and row 3 the first-pack scan panel across eight columns.
		 int lineNo = 1;
		 gridBagPanelHeader.addComponent(lblCart,       lineNo, 1);
     gridBagPanelHeader.addComponent(txtCartUniqueID,  lineNo, 2);
     gridBagPanelHeader.addComponent(txtCartCode,  lineNo, 3);
     lineNo++;
     gridBagPanelHeader.addFilledComponent(titleScanFirstPack, lineNo, 1, 3, 1, GridBagConstraints.HORIZONTAL);
     gridBagPanelHeader.addFilledComponent(titleSterilizationProcess1, lineNo, 4, 4, 1, GridBagConstraints.HORIZONTAL);
     lineNo++;
		 gridBagPanelHeader.addFilledComponent(IDCodePanelCart, lineNo, 1, 8, 1, GridBagConstraints.HORIZONTAL);
		 hPanel.add(gridBagPanelHeader, BorderLayout.PAGE_END);
		 
		 // The component next to the ID code goes on the east side only when one is supplied.
		 Component rigthComponent = getComponentNextToIdCode();
		 if (rigthComponent != null)
		 {
		   hPanel.add(rigthComponent, BorderLayout.EAST);
		 }
		 
		 return hPanel;
	}

  /************************************************************
   * Get the scanned object
   ***********************************************************/
  @Override
  protected UniqueItemScanInfo getScanInfo(String IDCode, int scanType) throws Exception
  {
    // scanType 2 does a plain lookup with 30. The last-pack type 3 is looked up only while a first
    // pack is held, passing that info, 31, and whether the code equals the first pack's primary
    // ID. Every other case returns null, which scanPerformedLastPack treats as a failed scan.
    if (scanType == 2)
    {
    	return ProxyAppServer.getInstance().getScanMgr().getUniqueItemInfoForScan(IDCode, 30);
    } else
    if (uniqueItemScanInfo != null)
    {
    	if (scanType == PACKCODE_SCAN_LAST)
    	{
    	  //last parameter tells whether the scanned code is the first pack
        return ProxyAppServer.getInstance().getScanMgr().getUniqueItemInfoForScanQuickAssembleORS(IDCode, uniqueItemScanInfo, 31, IDCode.equals(uniqueItemScanInfo.getPrimaryID()));    	
    	}
    }
    return null;
  }

 /************************************************************
  * Map Scan object to screen
  ***********************************************************/
  @Override
  protected void mapScanInfoToScreen(int scanType)
  {
    // scanType is not used: the first pack fills the pack, expiry and sterilization fields, and
    // the second previous-scan title shows the last pack's primary ID.
    if (uniqueItemScanInfo != null)
    {
    titlePreviousScan1.setText(resORS.getString("titlePreviousScan_Text") + " " +
                                  uniqueItemScanInfo.getPrimaryID());
    txtPack.setText(uniqueItemScanInfo.getProductCode(), uniqueItemScanInfo.getProductDescription());
    dfExpirationDate.setDate(uniqueItemScanInfo.getExpirationDate());

    // The background changes only when the treatment type has a colour, so a pack without one
    // keeps the previous colour while the code text is still replaced.
    if (uniqueItemScanInfo.getTreatmentTypeColor() != null)
    {
      sterilizationProcess.setBackground(ABSUtil.getColorFromHexaValue(uniqueItemScanInfo.getTreatmentTypeColor()));
    }
    sterilizationProcess.setText(uniqueItemScanInfo.getTreatmentTypeCode());    
    }
    if (uniqueItemScanInfoLast != null)
    {
      titlePreviousScan2.setText(resORS.getString("titlePreviousScan_Text") + " " +
                                uniqueItemScanInfoLast.getPrimaryID());
    }    
  }

  /************************************************************
   * Process the scan
   ***********************************************************/
  @Override
  protected void processScan() throws Exception
  {
      Stay stay = new Stay();
      stay.setStayNr(30);
      stay.setStayType((short) 2);      	
  }

  @Override
  protected boolean validateScanInfo()
  {
    // Checks the first pack in both scans, the last-pack scan included: with a cart present, a
    // treatment type ID of zero or less is rejected as non-sterile and the message area turns to
    // the error colour.
    if (uniqueItemScanInfo != null && 
        parentCart != null &&
        uniqueItemScanInfo.getTreatmentTypeID() <= 0)
    {
      txtMessageArea.setBackground(ABSScanSettings.COLOR_ERROR);
      txtMessageArea.setText(resORS.getString("msgNonSterilePack"));
      return false;
    }
    return true;
  }

  @Override
  protected void layoutControls()
  {
    super.layoutControls();
    // Enlarges the message area after the inherited layout has sized it.
    msgAreaPanel.setPreferredSize(new Dimension(700, 70));
  }
    
  /**
   * Bound to the F10 button created in initControls.
   */
  private class QuickAssembleAction extends AbstractAction
  {
  	@Override
  	public void actionPerformed(ActionEvent e)
  	{
  		actionQuickAssemble();
  	}
  }
  
  private class StopAction extends AbstractAction
  {
    @Override
    public void actionPerformed(ActionEvent e)
    {
      actionStop();
    }
  }

	@Override
	public void windowActivated(WindowEvent e) {		
	}  
	
	/*************************************************
   * Event when last pack is scanned
	 ************************************************/
	private void actionScanPerfomedPackLast(ScanEvent event)
	{
	  scanPerformedLastPack(event);
	  
	  // The contents table is refreshed whenever the lookup returned a last pack, even if
	  // validation then failed.
	  if (uniqueItemScanInfoLast != null)
	  {
	    orPackContentsTable.setFields(uniqueItemScanInfoLast.getProductID(), uniqueItemScanInfoLast.getId());
	    orPackContentsTable.populate();
	  }
	}
	
	/*****************************************************************************
   * Method to define what happens when last pack is scanned
   ****************************************************************************/
	protected synchronized void scanPerformedLastPack(ScanEvent se)
  {
    // Synchronized so that two scans cannot run this at the same time and interleave their writes
    // to uniqueItemScanInfoLast and scanOkLastPack.
    long beginTime = System.currentTimeMillis();
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
    try
    {
  		// When scan logging is on, numbered log lines bracket the lookup, the validation and the
  		// processing, so their times can be compared.
  		boolean isScansLoggingEnabled = ClientDiagnostics.isScansLoggingEnabled();
  		if (isScansLoggingEnabled)
  		{
  			ExceptionHandler.addToLog(ABSUtil._getHeaderForExtralogging(se.getIDCode()));
  		}
      txtMessageArea.setText("");
      currentScan = 2;
      
      scanOkLastPack = true; //assume is ok
      // If the inherited start check refuses, the method returns without a lookup, and the finally
      // block then clears both fields because the timer was not started.
      if (!scanStartLastPack())
      {
        return;
      }
      try
      {
    	  if (isScansLoggingEnabled)
      	{
    		  ExceptionHandler.addToLog("2. BEFORE GET SCAN INFO " + se.getIDCode() + " TIME: " + dateFormat.format(new Date(System.currentTimeMillis())));
      	}
    	  uniqueItemScanInfoLast = getScanInfo(se.getIDCode(), PACKCODE_SCAN_LAST);
  			if (isScansLoggingEnabled)
  		{
  			ExceptionHandler.addToLog("3. AFTER GET SCAN INFO " + se.getIDCode() + " TIME: " + dateFormat.format(new Date(System.currentTimeMillis())));
  			ExceptionHandler.addToLog("4. BEFORE VALIDATE ITEM " + se.getIDCode() + " TIME: " + dateFormat.format(new Date(System.currentTimeMillis())));
  		}
  			// A null lookup result, for example when no first pack is held, counts as a failed
  			// scan just like a validation failure.
  			if (!validateScanInfo() || uniqueItemScanInfoLast == null)
        {
          scanOkLastPack = false;
        }
  			if (isScansLoggingEnabled)
  			{
  				ExceptionHandler.addToLog("5. AFTER VALIDATE ITEM " + se.getIDCode() + " TIME: " + dateFormat.format(new Date(System.currentTimeMillis())));
  			}
      }catch(Exception ex)
      {
  			// On an exception, the pack panel and message area turn to the error colour, the error
  			// sound plays, and the success branch below is skipped.
  			processException2(ex, se);
        scanOkLastPack = false;
  			SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound());
        IDCodePanelPack.setBackground(ABSScanSettings.COLOR_ERROR);
  			txtMessageArea.setBackground(ABSScanSettings.COLOR_ERROR);
      }
      if (scanOkLastPack)
      {
  			SoundPlayer.playSound(ABSSoundsProvider.getInstance().getGoodScanningSound());
        
  			IDCodePanelPack.setBackground(ABSScanSettings.COLOR_OK);
  			txtMessageArea.setBackground(ABSScanSettings.COLOR_OK);
        txtMessageArea.setText(resORS.getString("msgScanOK"));
        
        // Maps both scans to the screen and clears the first-pack field text; an exception from
        // processScan is reported, but the scan stays marked OK.
        mapScanInfoToScreen(1);
        IDCodeFieldCart.setText("");
        try
        {
          if (isScansLoggingEnabled)
    	    {
    		    ExceptionHandler.addToLog("6. BEFORE PROCESS SCAN " + se.getIDCode() + " TIME: " + dateFormat.format(new Date(System.currentTimeMillis())));
    	    }
          processScan();
          if (isScansLoggingEnabled)
    	    {
    		    ExceptionHandler.addToLog("7. AFTER PROCESS SCAN " + se.getIDCode() + " TIME: " + dateFormat.format(new Date(System.currentTimeMillis())));
    	    }
        }catch(Exception ex)
        {
          ExceptionHandler.handle(ex);
        }
      }
    	if (isScansLoggingEnabled)
  		{
  			ExceptionHandler.addToLog(ABSUtil._getFooterForExtralogging(se.getIDCode(), beginTime));
  		}
    	
      // Reached after both a good and a bad scan; once the timer is running, the finally block
      // leaves the fields alone.
      timer.start();
    } finally
    {
      // The fields are cleared here only when the timer is not running, which means the method
      // returned or threw before timer.start(). The pack field is cleared first, so focus ends on
      // the first-pack field.
      if (!timer.isRunning())
      {
        clearIDCode(2);
        clearIDCode(1);	          
      }
    }
  }
	
  /**
   * Delegates with emptyCart set to false; actionStop uses this form.
   */
  public void actionExit(boolean stopAssemble)
  {
    actionExit(stopAssemble, false);
  }
  
  /************************************************************
   * Exit hook; does nothing in this dialog
   ***********************************************************/
  public void actionExit(boolean stopAssemble, boolean emptyCart)
  {
  }    
}
