/*
 * Runs a two-step scan screen that issues a bag's contents: a bag barcode is scanned first, then
 * chip codes are scanned one by one and each is assigned to a wearer inventory line of that bag.
 * The inherited scan handling reaches actionIDCodeScanned, which fills the bag details and loads
 * the lines into the nested table. scanEnd then switches input to the chip field. Chip reads
 * arrive at actionChipCodeScanned, which validates with the scan manager, assigns the chip and
 * refreshes the table. The refresh moves the selection to the next line still short of its
 * maximum, and returns to bag scanning once every line is complete. switchConfiguration decides
 * which of the two fields is live and which reader is open, and a Swing timer clears the chip
 * field a fixed time after each chip result.
 */
package obvatia.forms.scan;

import obvatia.bl.IPOChild;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.IScanListener;
import obvatia.scan.JGenericScanPanel;
import obvatia.scan.JIDCodeLabel;
import obvatia.scan.ScanEvent;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSColourIntegerCellRenderer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSColoredInteger;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSoundsProvider;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;
import obvatia.util.SoundPlayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class IssueBagContentsForm extends JGenericScanPanel { 
	private ABSResourceBundle res = ABSResourceBundle.getBundle("IssueBagContentsForm_Res");
	
	/**
	 * Modes passed to switchConfiguration: bag barcode input, or chip input against the selected
	 * line.
	 */
	private static final int BARCODE_SCAN = 1;
	private static final int CHIPCODE_SCAN = 2;
	
	/**
	 * True after a bag scan reached actionIDCodeScanned; while set, clearIDCode leaves the bag
	 * code visible during chip scanning. Only actionCancelScan resets it.
	 */
	private boolean waitingForAction = false;
	/**
	 * Reset to false at the start of every scanPerformed and set to true only in
	 * actionIDCodeScanned, so after super.scanPerformed it tells whether the bag was accepted.
	 */
	private boolean bagScanOk;
	private Color savColorTxt;
	/**
	 * Chip field background taken right after creation, restored by clearChipCode after the OK or
	 * error colour.
	 */
	private Color savColorChip;
	/**
	 * Set in the constructor from the configuration lists; the chip flag also decides whether chip
	 * mode enables the chip field at all.
	 */
	private boolean hasChipCodeConfiguration;
	private boolean hasBarCodeConfiguration;
	
	/**
	 * Started after each chip result; its tick reaches actionPerformed, which stops it and clears
	 * the chip field.
	 */
	protected Timer timerChipCode;

	/**
	 * True only while actionChipCodeScanned runs, so a timer tick arriving meanwhile does not wipe
	 * the field being processed.
	 */
	private boolean processingChipCode=false;
	


	// CUSTOMERS
	private JLabel lblCustomer;
	private JABSRedisplayField txtCustomer;	
	private JLabel lblSize;
	private JABSRedisplayField txtSize;
	
	// CHIP
	private JABSFaddingLabel titleChip;
	private JIDCodeLabel lblChipCode;
	private JIDCodeFieldNew IDChipCode;
	
	
	protected boolean editingCustomerField=false;
	
	
	
	// BAGS
	protected JABSFaddingLabel titleBag;
	protected JIDCodeLabel lblBag;
	protected JABSFaddingLabel titleBagDetails;
	protected JABSFaddingLabel titleBagContents;
	protected JABSFaddingLabel titleItemDetails;
	private JLabel lblTransactionCode;
	private JABSRedisplayField txtTransactionCode;
	private JLabel lblProduct;
	private JABSRedisplayField txtProduct;
	
	private IssueBagContentsTable issueBagContentsTable;
	
	private Customer customer;	
	/**
	 * Model row of the line being worked on; -1 when the table did not have exactly one row
	 * selected at the start of a refresh.
	 */
	private int currentSelectedRow;
	
	
	
	/*
	 * Constructor
	 */
	public IssueBagContentsForm(Frame f) throws Exception {
		super(f,33);	
		// initialize must run before jbInit, which places the components it creates, and before
		// the configuration lists are handed to IDChipCode below.
		initialize();

		jbInit();
	
		SelectionCriteria sc;
		
		sc = new SelectionCriteria();
		// Bag configurations for the current business unit; hasBarCodeConfiguration is true only
		// for a non-null, non-empty list.
		sc.addCondition("businessUnit", 1, ABSSettings.getCurrentBusinessUnit().getID(), 9);
		sc.addCondition("packageType", 1, 8, 9); 
		ArrayList configurationsBarCode = ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(sc);
		IDCodeField.setUniqueIdConfigurations(configurationsBarCode);
		hasBarCodeConfiguration = configurationsBarCode!= null  && configurationsBarCode.size() > 0; 

		
		// chip configurations
		sc = new SelectionCriteria();
		sc.addCondition("businessUnit", 1, ABSSettings.getCurrentBusinessUnit().getID(), 9);
		sc.addCondition("packageType", 1, 1, 9); 
		sc.addCondition("primaryID", 1, true, 9); 
		sc.addCondition("type", 1, 2, 9);
		ArrayList configurationsChipCode = ProxyAppServer.getInstance().getConfigurationMgr().getAllUniqueIdConfigurations(sc);
		IDChipCode.setUniqueIdConfigurations(configurationsChipCode);
		hasChipCodeConfiguration = configurationsChipCode!= null  && configurationsChipCode .size() > 0;
		
		// A missing bag or chip configuration aborts construction with a localized message, so the
		// form is never built with only one of the two.
		if (! hasBarCodeConfiguration )
			throw new ServerArchipelException(res.getString("msgPleaseDefineRangeBags"));
		if (! hasChipCodeConfiguration )
			throw new ServerArchipelException(res.getString("msgPleaseDefineRangeGarm"));

		// to prepare button and keyboard focus event switching
		this.switchConfiguration(BARCODE_SCAN);

		// The chip reader's device panel sits at the right of the chip title, because
		// addComDevicesPanel is overridden to add nothing.
		titleChip.add(IDChipCode.getCOMDevicesPanel(),BorderLayout.EAST );

		
		
		// Uses scanMessageTime as the delay and this form as listener, so each tick arrives in
		// actionPerformed.
		timerChipCode =  new Timer(scanMessageTime,this);
		
		
		// get customer
		customer=null;
		try
		{
			// A lookup failure is shown in a dialog but does not stop the form; customer stays
			// null and the customer field stays empty.
			customer = ProxyAppServer.getInstance().getCustomerMgr().getCustomerForLCTTransaction();
		}
		catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex,"");
		}
		if (customer!=null)
		{
			// The numeric customer number is turned into a string with the empty-string
			// concatenation and shown beside the search name.
			txtCustomer.setText( customer.getNumber()+"", customer.getSearchName());
		}

	}

	@Override
	protected void addComDevicesPanel() {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	synchronized public void actionPerformed(ActionEvent e){
		
		// javax.swing.Timer repeats by default, so stopping it on the first tick makes the clear
		// happen only once per chip result. Every other event goes to the inherited handler.
		if (e.getSource() == this.timerChipCode )
		{
			if (timerChipCode.isRunning()) timerChipCode.stop();
			if (!processingChipCode)
				clearChipCode();	
		}
		else super.actionPerformed(e);
	}

	/**
	 * Builds the bag detail, table, item detail and chip components.
	 */
	private void initialize() {
		this.titleBagDetails=new JABSFaddingLabel();
		titleBagDetails.setText(res.getString("lblBagDetails"));

		this.lblTransactionCode=new JLabel();
		lblTransactionCode.setText(res.getString("lblTransactionCode"));

		this.txtTransactionCode=new JABSRedisplayField();
		txtTransactionCode.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		
		this.titleBagContents=new  JABSFaddingLabel();
		titleBagContents.setText(res.getString("lblBagContents"));
		
		this.issueBagContentsTable=new IssueBagContentsTable();
		
		this.titleItemDetails=new JABSFaddingLabel();
		titleItemDetails.setText(res.getString("lblItemDetails"));
		
		this.lblProduct=new JLabel();
		lblProduct.setText(res.getString("lblProduct_Text"));
		
		this.txtProduct = new JABSRedisplayField();
		txtProduct.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);

		

		this.lblSize=new JLabel();
		lblSize.setText(res.getString("lblSize_Text"));
		
		this.txtSize = new JABSRedisplayField();
		txtSize.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		IDCodeLabel.setText(res.getString("lblBag"));

		titleChip = new JABSFaddingLabel();
		titleChip.setText(res.getString("lblChip"));

		lblChipCode = new JIDCodeLabel();
		lblChipCode.setText(res.getString("lblChip"));

		IDChipCode = new JIDCodeFieldNew();
		// The background is read before any OK or error colour is applied, so it is the field's
		// own colour.
		savColorChip = IDChipCode.getBackground(); 

		// Must come after IDChipCode is created, since switchConfiguration reaches closeComports,
		// which reads the chip field's enabled state.
		switchConfiguration(BARCODE_SCAN);

		// Every chip read from the field is routed to actionChipCodeScanned.
		IDChipCode.setScanConsumer(this::actionChipCodeScanned);
	}
	
	// CUSTOMERS
	protected JPanel getHeaderPanel() {
		
		// res is reloaded when still null, as it is if this runs before this class's field
		// initializers have run.
		if (res == null) res = ABSResourceBundle.getBundle("IssueBagContentsForm_Res");
		
		titleBag= new JABSFaddingLabel();
		titleBag.setText(res.getString("lblBag"));
		lblCustomer=new JLabel();
		lblCustomer.setText(res.getString("lblCustomer"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
		
		lblBag = new JIDCodeLabel();
		lblBag.setText(res.getString("lblBag"));
			

		// The returned panel is empty; the customer and bag components created above are placed
		// only in jbInit's content grid.
		return new ABSGridBagPanel(); 
	 }

	/**
	 * Lays everything out in one grid, one row per step of idx: title, customer, bag title, bag
	 * field, bag details title, transaction code, table, item details title, product with size,
	 * chip title, chip field.
	 */
	private void jbInit() {
		
		ABSGridBagPanel gridBagPanel=new ABSGridBagPanel();
		final int two = 2;
		
		int idx=1;
		
		gridBagPanel.addFilledComponent(titleLabel, idx, 1,8, 1, two);
		idx++;
		
		gridBagPanel.addComponent(lblCustomer, idx, 1, 1, 1);
		gridBagPanel.addComponent(txtCustomer, idx, 2, 1, 1);
		idx++;
		
		gridBagPanel.addFilledComponent(titleBag, idx, 1,8, 1, two);
		idx++;
		
		gridBagPanel.addComponent(IDCodeLabel, idx, 1, 1, 1);
		gridBagPanel.addFilledComponent(IDCodeField, idx, 2, 1, 1, two);
		idx++;

		gridBagPanel.addFilledComponent(titleBagDetails, idx, 1,8, 1, two);

		idx++;
		gridBagPanel.addComponent(lblTransactionCode, idx, 1, 1, 1);
		gridBagPanel.addComponent(txtTransactionCode, idx, 2, 1, 1);
		idx++;
		
		gridBagPanel.addFilledComponent(issueBagContentsTable, idx, 1,8, 1,two);
		idx++;
		
		gridBagPanel.addFilledComponent(titleItemDetails, idx, 1,8, 1,two);
		idx++;
		
		gridBagPanel.addComponent(lblProduct, idx, 1);
		gridBagPanel.addComponent(txtProduct, idx, 2,1,1);
		gridBagPanel.addComponent(lblSize, idx, 3, 1, 1);
		gridBagPanel.addComponent(txtSize, idx, 4, 1, 1);

		idx++;
		gridBagPanel.addFilledComponent(titleChip, idx, 1,8, 1,two);
		idx++;
		
		gridBagPanel.addComponent(lblChipCode, idx, 1, 1, 1);
		gridBagPanel.addFilledComponent(IDChipCode, idx, 2, 1, 1, two);
		
		idx++;

	
		 contentPanel.setLayout(new BorderLayout());
		 // NORTH keeps the grid at its preferred height at the top instead of stretching it over
		 // the panel.
		 contentPanel.add(gridBagPanel,BorderLayout.NORTH);
	}

	@Override
	protected void actionIDCodeScanned(final UniqueItemScanInfo uniqueItemScanInfo)  throws Exception{

		// Recorded first so scanPerformed can see that this bag scan got this far.
		bagScanOk=true;
		txtMessageArea.setText(res.getString("txtMessageArea_Text2"));	
		
		txtTransactionCode.setText(uniqueItemScanInfo.getBankCrSticker());
		txtProduct.setText( uniqueItemScanInfo.getProductCode(),uniqueItemScanInfo.getProductDescription());
		txtSize.setText(uniqueItemScanInfo.getSizeCodeCrSticker(), uniqueItemScanInfo.getSizeDescription());
		
		// Loads the bag's lines and selects the first one still short of its maximum.
		refreshTableIssueBagContents();
	}


	protected void layoutControls() {
		super.layoutControls();
		// Limits the message area between 80 and 180 pixels high, with 75 preferred.
		msgAreaPanel.setMinimumSize(new Dimension (10,80));
		msgAreaPanel.setMaximumSize(new Dimension (3000,180));
		msgAreaPanel.setPreferredSize(new Dimension (700,75));

	}

	@Override
	protected boolean validateUniqueItem(final UniqueItemScanInfo newUniqueItemScanInfo) throws Exception {
		// Every bag scan is accepted here; the checks happen per chip in actionChipCodeScanned.
		return true;
	}

	public synchronized void scanPerformed(ScanEvent se){
		bagScanOk=false;
		super.scanPerformed(se);
		// Keeps the bag in play only when this scan reached actionIDCodeScanned during the
		// inherited handling.
		waitingForAction = bagScanOk;
	}
	
	@Override
	protected void scanStart() {
	}
	@Override
	protected void scanEnd() {
		// Switches to chip input only once a bag item is held; clearIDCode also ends here, so
		// clearing after a bag scan leads into chip mode.
		if (uniqueItemScanInfo !=null)
			 switchConfiguration(CHIPCODE_SCAN);
	}
	
	protected void clearAllFields(final JPanel panel) {
		// The customer is loaded once in the constructor, so its text is saved across the
		// inherited clear and put back; the table rows are cleared as well.
		String savedCustText = txtCustomer.getText(); 
		super.clearAllFields(panel);
		txtCustomer.setText(savedCustText);
		issueBagContentsTable.getTableModel().removeAllRows();
	}

	
	protected void clearIDCode() {
		// While waitingForAction is set, the bag code stays on screen as the reference for the
		// chip scans.
		if ( ! waitingForAction )
			IDCodeField.setText("");
		IDCodeField.setEditable(true);
        IDCodeField.setEnabled(true);
        IDChipCode.requestFocus();
		
		IDCodePanel.setBackground(savColor);
		txtMessageArea.setBackground(savColor);
		scanEnd();
	}
	
	protected void clearChipCode() {
		IDChipCode.setText("");
		// Switches off the scan signal lights each time a chip result is cleared.
		ABSSettings.sendEventSignalLightScanALLOff();
		
		// Gives back the editability removed at the start of chip processing, but only if chip
		// configurations exist. When the chip field is disabled, the bag field is blanked instead.
		if (IDChipCode.isEnabled())
			IDChipCode.setEditable(hasChipCodeConfiguration);
		else IDCodeField.setText("");
		
		IDChipCode.setBackground(savColorChip);
		txtMessageArea.setBackground(savColor);
	}

    
    /**
     * @param option : BARCODE_SCAN to scan the bag, CHIPCODE_SCAN to scan the chip
 	 *  
     */
	private void switchConfiguration(int option) {
		
		// Ports close while the old enabled flags still show which reader is active; openComports
		// below then uses the new flags to open only the new mode's reader.
		closeComports();
		switch (option) {
		
		case BARCODE_SCAN : {
	        IDChipCode.setEditable(false);
			IDChipCode.setEnabled(false);
			IDChipCode.setText("");
			IDCodeField.setEnabled(true);
	        IDCodeField.setEditable(true);
	        IDCodeField.requestFocus();
			break;
		}
		case CHIPCODE_SCAN : {
	        IDCodeField.setEditable(false);
			IDCodeField.setEnabled(false);
			IDChipCode.setEnabled(hasChipCodeConfiguration);
			IDChipCode.setEditable(hasChipCodeConfiguration);
			IDChipCode.requestFocus();
			break;
		}
		}
		 
        // reopen the ports for the active field
		try {
			openComports();
		} catch (Exception e) {
			// A reopen failure is only printed, so the mode switch itself still completes.
			e.printStackTrace();
		}
		
		return ;

	}  
    	
	@Override
	public boolean actionDestroy() {
		
		// Readers close before the inherited teardown. The chip field and table are released only
		// when the inherited teardown agrees, and that answer is returned.
		closeComports();
		if (super.actionDestroy()) {
			if (this.IDChipCode != null) IDChipCode.shutdown();			
			if (this.issueBagContentsTable != null) {
				issueBagContentsTable.actionDestroy(false);
				issueBagContentsTable = null;
			}
			return true;
		}
		else return false;
	}
	
	private void actionCancelScan() {
		// Clearing the flag first lets later bag-field clears blank the code again.
		// switchConfiguration closes the ports a second time, which closeComports checks against.
		waitingForAction = false;
		closeComports();
		this.switchConfiguration(BARCODE_SCAN);
		IDCodeField.setText("");
	}
	
	@Override
    public void closeComports() {	
		super.closeComports();
		// Only an enabled chip field is reading (a chip scan makes it read-only but keeps it
		// reading), so the stop call is limited to that state. This must run before
		// switchConfiguration changes the flags.
		if(IDChipCode.isEnabled())
			IDChipCode.stopReading();		
	}
	
	@Override
	public void openComports() throws Exception {
		
		 // The bag reader opens only in bag mode, where the field is both enabled and editable.
		 // The chip reader starts whenever its field is enabled.
		 if (IDCodeField.isEnabled()  && IDCodeField.isEditable())
			 super.openComports();
        if (IDChipCode.isEnabled())
        	IDChipCode.startReading();  
	}
 		

	public class ChipCodeScanListener implements IScanListener {

		/**
		 * Sends each scan event to the same handler that the chip field's scan consumer uses.
		 */
		public void scanPerformed(ScanEvent event) { 
			actionChipCodeScanned(event);
		}
    }
	
	public class CancelScanAction extends AbstractAction{
		public void actionPerformed(ActionEvent e)  { 
			// Returns the form to bag scanning and clears the bag code.
			actionCancelScan(); 
		}
	}
	

	private void actionChipCodeScanned(ScanEvent event) {
		try {
			// Set before anything else and reset in finally, so the timer cannot clear the field
			// mid-run.
			processingChipCode= true;
			txtMessageArea.setText("");
			scanStart();
			// Blocks typing into the chip field while this read is handled; clearChipCode restores
			// it.
			IDChipCode.setEditable(false);
			boolean chipScanOk = event.isScanOk();
			String chipCode = event.getIDCode();
			String errMsg="";
			WearerInventory wi = null; 
			
			// With no lines loaded there is nothing to assign, so server validation is skipped and
			// the scan fails with this message.
			if (issueBagContentsTable.getTableModel().getDataArray()==null || issueBagContentsTable.getTableModel().getDataArray().size()==0)
				errMsg = res.getString("txtNoInventoriesFound");
				
			if (chipScanOk && errMsg.isEmpty()){
				try {
					// check the code  
					long weID = ProxyAppServer.getInstance().getScanMgr().validateChipCodeForIssuebagContentsScan(chipCode);
				
					wi = (WearerInventory)issueBagContentsTable.getTableModel().getObjectAt(issueBagContentsTable.getTable().convertViewRowToModelRow(issueBagContentsTable.getTable().getSelectedRow()));

					// Remaining quantity is max minus circulating; for example max 3 and circ 3
					// gives 0, so the chip is refused.
					if (  wi.getMaxInventory() - wi.getCircInventory() <=0   ) // product already fully issued
					{
						errMsg = res.getString("txtChipScanNotAllowed");
						chipScanOk = false;
					}
					
										
					if ( weID != -1 && weID != ((WearerInventory)wi).getWearerEmployment().getID())
					{
						Object[] options = { res.getString("msgChipInUse") };

						// When the chip belongs to another employment, any answer but OK (0)
						// leaves without sound, colour or timer, and finally then clears the chip
						// field at once.
						if (0 != JOptionPane.showConfirmDialog(this, options, "", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE)) 
							return;
					}
					else
					if (weID != -1 && weID == ((WearerInventory)wi).getWearerEmployment().getID())
					{
						errMsg = res.getString("msgChipAlreadyScanned");
						chipScanOk = false;
					}
				}
				catch(Exception ex) 
				{
					// When processException returns false the method leaves at once. Otherwise the
					// read counts as a failed scan.
					if (!processException(ex, event)) return ;
					else chipScanOk = false;
				}
			}
			if (chipScanOk)
			{
				SoundPlayer.playSound(ABSSoundsProvider.getInstance().getGoodScanningSound());
				IDChipCode.setBackground(ABSScanSettings.COLOR_OK);
				txtMessageArea.setText(res.getString("txtMessageArea_Text2"));
				txtMessageArea.setBackground(ABSScanSettings.COLOR_OK);		
				
				// assign component code to employee
				try {
					// Assigns the chip for this bag to the selected line, then the refresh moves
					// on to the next incomplete line.
					ProxyAppServer.getInstance().getScanMgr().processChipCodeForIssuebagContentsScan(uniqueItemScanInfo.getId(), chipCode, wi);
					
					refreshTableIssueBagContents();

					// currentSelectedRow stays -1 after the refresh only when no single row was
					// selected and no lines came back, so the form returns to bag scanning.
					if (currentSelectedRow == -1)
						switchConfiguration(BARCODE_SCAN);
					
				} catch (Exception ex) {
					// On a server failure the message comes from processException; only the sound
					// and error colours are set here.
					processException(ex);
					SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound());
					IDChipCode.setBackground(ABSScanSettings.COLOR_ERROR);
					txtMessageArea.setBackground(ABSScanSettings.COLOR_ERROR);
				}
			}
			else
			{
				SoundPlayer.playSound(ABSSoundsProvider.getInstance().getErrorScanningSound());	
				IDChipCode.setBackground(ABSScanSettings.COLOR_ERROR);
				txtMessageArea.setBackground(ABSScanSettings.COLOR_ERROR);
				// A reader error message takes priority over the validation message gathered
				// above.
				if (!event.isScanOk())
					txtMessageArea.setText(event.getErrorMessage());
				else if (errMsg!=null) 	
					txtMessageArea.setText(errMsg);	
			}
				
			// The chip field clears after scanMessageTime via actionPerformed.
			timerChipCode.start();
		}
		finally {
			processingChipCode= false; 
			// Early returns skip starting the timer, so in those cases the chip field is cleared
			// here at once.
			if (! timerChipCode.isRunning()) clearChipCode(); 
		}
	}
	
	
	private void refreshTableIssueBagContents(){
		
		// The selection is remembered before the table is repopulated, which resets it.
		if ( issueBagContentsTable.getTable().getSelectedRowCount() == 1)
			currentSelectedRow = issueBagContentsTable.getTable().convertViewRowToModelRow(issueBagContentsTable.getTable().getSelectedRow());
		else currentSelectedRow = -1;

		ArrayList listWI=null;
		
		try {
			
			listWI=ProxyAppServer.getInstance().getGarmentMgr().getWearerInventoriesForIssueBagContents(
				ABSUtil.toLong(this.uniqueItemScanInfo.getPrimaryID(),-1)); 
		} catch (Exception e) {
			// A failed lookup is only logged and the table is emptied; listWI stays null, so the
			// selection and mode stay as they were.
			ExceptionHandler.handleWithLogOnly(e, "Error when retrieving inventories for IssueBagContents.");
			issueBagContentsTable.getTableModel().removeAllRows();
		}
		
		if (listWI!=null && listWI.size()>0){
			boolean allLinesCompleted = true;
			issueBagContentsTable.populate(listWI);
			if (currentSelectedRow == -1)
			{	
				// On first load the search starts at row 0 and focus goes to the table.
				currentSelectedRow=0;
				issueBagContentsTable.grabFocus();
			}
			else
				if (currentSelectedRow == listWI.size() -1) // last product (scanned item quantity complete)
				{
					WearerInventory wiLast=  (WearerInventory)issueBagContentsTable.getTableModel().getObjectAt(issueBagContentsTable.getTable().convertViewRowToModelRow(currentSelectedRow )); 
					// If the last line is now complete, the search wraps to the top. For example,
					// with 3 lines and row 2 just filled, rows 0, 1 and 2 are tried in that order.
					if (wiLast.getCircInventory() == wiLast.getMaxInventory())
						currentSelectedRow=0;
				}
			
		
			// The first line from currentSelectedRow onward, wrapping round to the top, with circ
			// below max becomes the selection. If none is found, currentSelectedRow keeps its start
			// value, that row is still selected, and the scan is cancelled below.
			for(int k=0;k<listWI.size();k++) {
					int i=(currentSelectedRow+k)%listWI.size();
					WearerInventory wi=(WearerInventory)
							issueBagContentsTable.getTableModel().getObjectAt(issueBagContentsTable.getTable().convertViewRowToModelRow(i ));

					if (wi.getCircInventory()< wi.getMaxInventory()) 
					{	  
						 currentSelectedRow=i;			 
						 allLinesCompleted = false;
						 break;
					}
			}
			// The chosen row is selected, which also refills the product and size fields through
			// valueChanged.
			issueBagContentsTable.getTable().setRowSelectionInterval(currentSelectedRow,currentSelectedRow);
		
			// Every line is complete, so the form goes back to bag
			// scanning and clears the bag field.
			if (allLinesCompleted)
				actionCancelScan();

			return;
		}
		
	}
	
	
	
	// ::::::::::::::::
	// INNER CLASS : IssueBagContentsTable
	// ::::::::::::::::
	
	public class IssueBagContentsTable extends JABSTablePanel implements ListSelectionListener {

		  protected ABSResourceBundle res = ABSResourceBundle.getBundle("IssueBagContentsForm_Res");
		  
		  public IssueBagContentsTable(){
			  super(true, 0);													
			  this.setTitle(res.getString("lblBagContents"));

			  // Sorting and editing are off, so rows stay in the order the server returned them.
			  this.table.setSortingAllowed(false);
			  this.table.setEditingAllowed (false);
			  this.setPreferredSize(new Dimension(700, 145));
			  
			  table.getSelectionModel().addListSelectionListener(this);
		  }

		  public void valueChanged(ListSelectionEvent e) {
			  // -1 arrives when the selection is cleared, for example when all rows are removed.
			  if (table.getSelectedRow()==-1) return;
			  
			  WearerInventory wi = (WearerInventory)this.tableModel.getObjectAt( this.table.convertViewRowToModelRow(this.table.getSelectedRow()));
			   
			  // A missing product, or a description missing in the current language, shows as an
			  // empty string instead of failing.
			  txtProduct.setText( wi.getProduct()!=null ? wi.getProduct().getCode() : "", wi.getProduct()!=null && wi.getProduct().getDescription(ABSSettings.getCurrentLanguage()) !=null ? wi.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription() :""  );
			  txtSize.setText(   wi.getSizeDefinition()!=null ? wi.getSizeDefinition().getCode() : "", wi.getSizeDefinition()!=null && wi.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()) !=null ?wi.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription() :"" ); ;
			  
		  }
		  

		 
		  @Override
		protected TableColumnModel initTableColumnModel() {

			  // Widths in pixels for model columns 0 to 8, in the same order as getValueAtColumn.
			  final int  productCode = 70, productDesc = 100, sizeCode=60, finishCode=75, toDo=50, circinv=60 , maxinv=60, remark = 110, dateActive = 100;
			    TableColumnModel tcm = new DefaultTableColumnModel();
				
				tcm.addColumn(new TableColumn(0, productCode));	
				tcm.addColumn(new TableColumn(1, productDesc));
				tcm.addColumn(new TableColumn(2, sizeCode));
				tcm.addColumn(new TableColumn(3, finishCode));
				tcm.addColumn(new TableColumn(4, toDo));
				tcm.addColumn(new TableColumn(5, circinv));
				tcm.addColumn(new TableColumn(6, maxinv));	
				tcm.addColumn(new TableColumn(7, remark));
				tcm.addColumn(new TableColumn(8, dateActive ));
			
				return tcm;
		  }


		  @Override
		  protected IABSTableModel initTableModel() {
			  return new IssueBagContentsTableModel(this);
		  }
		  
		  public void populate(){

		  }
		  
		  public void populate(ArrayList data){
			  // The cast holds because initTableModel supplies an IssueBagContentsTableModel,
			  // which extends ABSPOChildTableModel.
			  ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;
			  poChildTM.populate(data);
		  }
		  
		  
		@Override
		  public Collection getCollection(SelectionCriteria conditions)
				throws Exception {
			  // Returns null; the rows come only through populate(ArrayList) from the form's
			  // refresh.
			  Collection c = null;
			  return c;
		  }

		  @Override
		public void deleteRecord(long id) throws Exception {
		  }

		  @Override
		  protected DataEntryFormIC createDataEntryDialog() throws Exception {
			  return null;
		  }
		  
		  
		  
////////////////////////////////////////////////////////////////////////////////////////////////////////////
//INNER CLASS for the IssueBagContentsTableModel
////////////////////////////////////////////////////////////////////////////////////////////////////////////	

private class IssueBagContentsTableModel extends ABSPOChildTableModel{
				  
				  ABSResourceBundle res = ABSResourceBundle.getBundle("IssueBagContentsForm_Res");
				  
				  JABSTablePanel parentTablePanel;

				  public IssueBagContentsTableModel(final JABSTablePanel parentTablePanel) {
					  
					  this.parentTablePanel = parentTablePanel;
				  }
				  
				/**
				 * Each row is a WearerInventory. Any NullPointerException while reading a value
				 * gives an empty cell instead of an error.
				 */
				protected Object getValueAtColumn(final IPOChild poChild, final int col) {
					WearerInventory wi  = (WearerInventory)poChild;
					  
					try {
						switch (col) {
						case 0: return wi.getProduct() !=null ? wi.getProduct().getCode() : null;
						case 1: return wi.getProduct() ==null || wi.getProduct().getDescription(ABSSettings.getCurrentLanguage()) ==null ? null : wi.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
						case 2: return wi.getSizeDefinition() !=null ? wi.getSizeDefinition().getCode() :  null;
						case 3: return wi.getFinishingMethod()!=null ? wi.getFinishingMethod().getCode():  null;
						// To-do is max minus circ with a colour from getBackGroundColor; for
						// example max 5 and circ 2 gives 3 in COLOR_ISSUE_0.
						case 4: return new MyColoredInteger(wi.getMaxInventory() - wi.getCircInventory(), getBackGroundColor(wi),false );
						case 5: return wi.getCircInventory();
						case 6: return wi.getMaxInventory();
						case 7: return wi.getRemark();
						case 8: return wi.getDateActive();
						default: return null;
						}
					} catch (NullPointerException e) {
						return null;
					}
				}
				
				  @Override
				  public void setValueAt(Object value, int row, int col){
				    
				  }
					  
					  
				  @Override
				  public boolean isCellEditable(int row, int col){
					  return false;	    
				  }
				  
				  @Override
				  public int getColumnCount(){
					  // Must match the nine columns built in initTableColumnModel.
					  return 9;
				  }
				  
				  @Override
				  public String getColumnName(int col){

					  String name = "";
					  
					  switch(col){					  
					  case 0: 	
						  name="ProductCode";
						  break;
					  case 1: 
						  name="ProductDesc";
						  break;
					  case 2: 
						  name="SizeCode";
						  break;
					  case 3: 
						  name="FinishingMethodCode";
						  break;
					  case 4: 
						  name="ToDo";
						  break;
					  case 5: 
						  name="CircInv";
						  break;
					  case 6: 
						  name="MaxInv";
						  break;
					  case 7: 
						  name="Remark";
						  break;
					  case 8: 
						  name="DateActive";
						  break;
					  }
					  
					  // Names are resource keys; an index outside 0 to 8 gets an empty header.
					  return name.isEmpty() ? "" : res.getString(name);  
					  
				  }
				  
				  @Override
				  public Class getColumnClass(int col){

					  switch( col ){			  
					  case 0: return String.class;
					  case 1: return String.class;
					  case 2: return String.class;
					  case 3: return String.class;
					  case 4: return ABSColoredInteger.class ;
					  case 5: return Integer.class;
					  case 6: return Integer.class;
					  case 7: return String.class;
					  case 8: return Date.class  ;

					  }		  
					  return String.class; // all Strings
				  }		  

				  
				   			  
				  public String getColumnProperty(int col){
					return null;// should do nothing here
				  }
				  
				 public void updateObject(final int row, final Object obj) {
				    // table must not be editable, so this function is useless
				  }
				 
				 	public Color getBackGroundColor(WearerInventory wi)
					{
						// Any remaining quantity gives COLOR_ISSUE_0; zero or negative, meaning
						// fully or over issued, gives COLOR_ISSUE_1.
						int todo = wi.getMaxInventory() - wi.getCircInventory();
						if (todo > 0)
							return ABSScanSettings.COLOR_ISSUE_0;
						else
							return ABSScanSettings.COLOR_ISSUE_1;
					}
				  
			  }
			 
		  
		protected void configureTable() {

			// Only the to-do column, index 4, uses the custom renderer.
			table.setCellRenderer(4, new MyColourIntegerCellRenderer(ABSScanSettings.COLOR_ISSUE_1, ABSScanSettings.COLOR_ISSUE_0, ABSScanSettings.COLOR_ISSUE_1,ABSScanSettings.COLOR_ISSUE_0));
		}

		}
		
		/**
		 * Draws MyColoredInteger cells in white text when not selected, with the default
		 * background only when the value asks for it. All other values use the inherited
		 * rendering.
		 */
		class MyColourIntegerCellRenderer  extends ABSColourIntegerCellRenderer  {
			   Color defaultColor; 
			   
			 public MyColourIntegerCellRenderer(final Color negativeColor, final Color zeroColor, final Color positiveColor, final Color newDefaultColor) {
                 super(negativeColor, zeroColor, positiveColor);
                 defaultColor = newDefaultColor;
             }
             
			public Component  getTableCellRendererComponent(final JTable table, 
												 final Object value,
												 final boolean isSelected, 
												 final boolean hasFocus,
												 final int row, 
												 final int col){
				if (value instanceof MyColoredInteger)
				{
					 boolean val = ((MyColoredInteger)value).isDefaultColor();
					 // The inherited component is built first so the colour overrides below are
					 // applied on top of it.
					 Component comp = super.getTableCellRendererComponent( table, value, isSelected, hasFocus,row, col );
					 if (!isSelected)
						 setForeground(Color.white);
					 // The model creates every to-do value with the flag false, so these cells
					 // keep the background set by the inherited renderer.
					 if (val)
						 setBackground(defaultColor);
					 return comp;
				}
				else return super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, col );
			}  
			 
		}
				
		/**
		 * An ABSColoredInteger that also carries whether the renderer should use its default
		 * background.
		 */
		public class MyColoredInteger extends ABSColoredInteger {
			boolean useDefaultColor;
			
			public MyColoredInteger(final long value, final Color color, final boolean useDefaultColor) {
				   
				super(value, color);
				this.useDefaultColor=useDefaultColor;
			   }

			@Override
			public long getValue() {
				return super.getValue();
			}
			
			public boolean isDefaultColor() {
				return useDefaultColor;
			}
		}
		
		
  }
