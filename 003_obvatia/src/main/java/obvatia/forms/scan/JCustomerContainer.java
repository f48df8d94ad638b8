/*
 * Scan panel that takes in one customer container for a cleanroom batch. The constructor sets the
 * title, builds the fields, lays them out, and then, if batch information was given, asks the ORS
 * manager for the container already linked to that batch and shows it with the batch number and
 * customer name. Every scan is accepted: scanPerformed plays the good-scan sound, colors the panel
 * as OK, keeps the scanned code and starts the inherited timer. scanEnd closes the dialog given
 * through setParentDialog, after which getScannedContanerID hands back the code.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.ContainerScanInfo;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.dto.DTONumber2;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JGenericScanPanel;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSSoundsProvider;
import obvatia.util.ExceptionHandler;
import obvatia.util.SoundPlayer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JCustomerContainer extends JGenericScanPanel {

	private ABSResourceBundle res=ABSResourceBundle.getBundle("Inscan_Res");
	private JABSFaddingLabel  lblCurrentBatch;  								
	private JLabel lblCustomer; 
	private JABSRedisplayField txtCustomer;      
	private JLabel lblBatchNumber;
	private JABSRedisplayField txtBatchNumber;
	private JDialog parentDialog;
	private DTONumber2 cleanroomBatchInfo;
	private String scannedContanerID;
	
	/**
	 * Passing null skips all prefilling in populateBatchInfo.
	 */
	public JCustomerContainer(Frame parentFrame) throws Exception {
		this(parentFrame,null);
	}
	
	/**
	 * 
	 * @param parentFrame
	 * @param batchInfo : Nullable !
	 */
	public JCustomerContainer(Frame parentFrame, DTONumber2 batchInfo) throws Exception{
		super(parentFrame,13);
		setTitle(res.getString("CustomerContainer_Inscan"));
		this.cleanroomBatchInfo = batchInfo;
		// The fields must exist before jbInit lays them out and before populateBatchInfo writes to
		// them, which fixes this order.
		initialize();
		jbInit();
		populateBatchInfo();
	}
	
	private void populateBatchInfo() {
		if(cleanroomBatchInfo == null) return;
		try{
			scannedContanerID = ProxyAppServer.getInstance().getOrsMgr().
				getCustomerContainerForCleanroombatch(cleanroomBatchInfo.getID(), cleanroomBatchInfo.getNumber2());
		}catch(ServerArchipelException e){
			// After the error is reported the method goes on, so the ID field shows the previous
			// value, null after construction, while the batch fields are still filled.
			ExceptionHandler.handle(e);
		}
		IDCodeField.setText(scannedContanerID);
		txtBatchNumber.setText(String.valueOf(cleanroomBatchInfo.getNumber()));
		txtCustomer.setText(cleanroomBatchInfo.getName());
	}

	private void jbInit() {
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		
 		// Row 1 has the fading label across six columns; rows 2 and 3 each have a label in column
 		// 1 and a field across columns 2 to 6.
 		int lineNo = 1;
 		
 		gridBagPanel.addFilledComponent(
				lblCurrentBatch, 
				lineNo, 
				1, 
				6, 
				1,
				GridBagConstraints.HORIZONTAL);
		lineNo++;
 		
 		gridBagPanel.addComponent(
				lblBatchNumber, 
				lineNo, 
				1);
 		
		txtBatchNumber.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		gridBagPanel.addFilledComponent(
				txtBatchNumber, 
				lineNo, 
				2, 
				5, 
				1,
				GridBagConstraints.HORIZONTAL);     		
		
		lineNo++;
		
			
 		gridBagPanel.addComponent(
				lblCustomer, 
				lineNo, 
				1);
 		
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		gridBagPanel.addFilledComponent(
				txtCustomer, 
				lineNo, 
				2, 
				5, 
				1,
				GridBagConstraints.HORIZONTAL);     		
		
    	contentPanel.setLayout(new BorderLayout());
    	
    	JPanel innerPanel = new JPanel();
    	innerPanel.setLayout(new BorderLayout());
    	innerPanel.add(gridBagPanel,BorderLayout.CENTER);
    	// In the NORTH position the grid keeps its preferred height instead of stretching over the
    	// content panel.
    	contentPanel.add(innerPanel,BorderLayout.NORTH);
	}

	private void initialize() {
		lblCurrentBatch = new JABSFaddingLabel();
		lblCurrentBatch.setText(res.getString("lblCurrentBatch_Text"));						
		
		lblBatchNumber = new JLabel();
		lblBatchNumber.setText(res.getString("lblBatchNumber_Text"));   
		txtBatchNumber = new JABSRedisplayField();
		  
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));   
		txtCustomer = new JABSRedisplayField();
	}

	/**
	 * scanEnd casts this dialog to CustomerContainerInscanDialog, so it must be set, and be of
	 * that type, before a scan finishes.
	 */
	public void setParentDialog(JDialog dialog) {
		parentDialog = dialog; 		
	}
	
	@Override
	protected void actionIDCodeScanned(UniqueItemScanInfo uniqueItemScanInfo) throws Exception {
		// Not to be used, there are no unique items
	}
	
	/**
	 * An overload for container scans that does nothing.
	 */
	protected void actionIDCodeScanned(ContainerScanInfo containerScanInfo) throws Exception{
		// Nothing to do...
	}
	
	@Override
	protected boolean validateUniqueItem(UniqueItemScanInfo newUniqueItemScanInfo) throws Exception {
		return true;
	}
	
	/**
	 * Accepts every container without checks.
	 */
	protected boolean validateUniqueItem(ContainerScanInfo newContainerScanInfo) throws Exception {
		return true;
	}	
	
	@Override
	protected void scanStart() {	
		// Nothing to do...
	}
	
	@Override
	public synchronized void scanPerformed(ScanEvent se) {
	      try{	
	    	  // The ID is cleared first, so if an exception leaves this block before the scanned
	    	  // code is stored, the getter returns an empty string.
	    	  scannedContanerID ="";
	  		  txtMessageArea.setText("");
	  		  processing = true;
	  		  scanStart();
	    	  IDCodeField.setEditable(false);
	    	  messageFlagPane.setVisible(false);
	    	  SoundPlayer.playSound(ABSSoundsProvider.getInstance().getGoodScanningSound());
	    	  IDCodePanel.setBackground(ABSScanSettings.COLOR_OK);
			  txtMessageArea.setBackground(ABSScanSettings.COLOR_OK);
			  txtMessageArea.setText(res.getString("msgContainerAccepted"));
			  scannedContanerID = se.getIDCode();
			  timer.start();
	      }
	      finally{
	    	  // The ID field is cleared only when the timer was not started, that is when the
	    	  // block failed before timer.start; after a good scan the code stays on screen.
	    	  processing = false;
	    	  if(!timer.isRunning())
	    		  clearIDCode();
	      }
	}

	@Override
	protected void scanEnd() {
		((CustomerContainerInscanDialog)parentDialog).actionClose();		
	}

	/**
	 * Returns null if nothing was prefilled or scanned, and an empty string after a scan that
	 * failed partway.
	 */
	public String getScannedContanerID() {
		return scannedContanerID;
	}
}
