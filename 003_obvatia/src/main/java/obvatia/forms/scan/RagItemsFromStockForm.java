/*
 * Scans item ID codes and loads each qualifying unique item into a rag-from-stock entry panel. It
 * rejects items already ragged, items whose status code is not "10", and items held in a stockroom
 * that another business unit manages. The scan device calls actionScanPerformed, which locks the
 * ID field, checks the item through the application server and colours the north panel as OK or
 * error. One shared Swing timer later restores the saved background and, only after a failed scan,
 * makes the ID field editable again. clearAllFields keeps the user's selection controls from one
 * scan to the next.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.scan.RaggedItem;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemModification;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.Timer;

public class RagItemsFromStockForm extends JDataEntryPanel implements ActionListener {
	ABSResourceBundle res = ABSResourceBundle.getBundle("RagItemsFromStock_Res");
	private JRagItemsFromStock presentation;
	/**
	 * Delay in milliseconds for the message timer, read from the SCANMESSAGETIME setting, or 800
	 * when that lookup fails.
	 */
	private int scanMessageTime;
	private Timer timer;
	/**
	 * North panel background as captured at construction; the timer callback puts it back.
	 */
	private Color savColor;
	/**
	 * Most recent scan event, read by the timer callback; every timer start comes after this is
	 * assigned, so the callback never sees it unset.
	 */
	private ScanEvent savEvent;
	//*********************************************************************************
	// Constructors & Initialization
	//*********************************************************************************
	public RagItemsFromStockForm(Frame f) {
		this(0, f);
	}
	
	public RagItemsFromStockForm(int accessType, Frame f) {
		super(accessType, f, "", false);
		this.setTitle(res.getString("titleRag_Items_from_Stock"));
    try
		{
    	// presentation must already be set here by createPresentationObject, since this
    	// constructor never assigns it; if the COM devices panel cannot be attached, a dialog is
    	// shown and construction continues.
    	this.titleLabel.add(presentation.txtPrimaryID.getCOMDevicesPanel(), BorderLayout.EAST);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleWithDialog(ex,res.getString("msgCannot_open_comports"));
		}		
    
		try {
		  scanMessageTime = ProxyAppServer.getInstance().getIntegerSettingValue("SCANMESSAGETIME");
		}
		catch(Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex,res.getString("msgError"));
			scanMessageTime = 800;
		} 		  
    // The panel must be opaque for the scan colours to be painted; the colour read next is the one
    // the timer restores.
    presentation.northPanel.setOpaque(true);
		savColor = presentation.northPanel.getBackground();
		// Swing timers repeat by default, so actionPerformed stops this one on its first tick to
		// make it fire once per scan.
		timer = new Timer(scanMessageTime, this);
	}
	//*********************************************************************************
	
	@Override
	public void openComports() throws Exception {
		 if (presentation != null) 
		 {
		   presentation.txtPrimaryID.startReading();
		   // Focus moves to the ID field only while it is editable, so not during the lockout
		   // after a scan.
		   if (presentation.txtPrimaryID.isEditable())
		     presentation.txtPrimaryID.requestFocus();
		 }		  
	}

	@Override
	public void closeComports() {
		if (presentation != null)
			presentation.txtPrimaryID.stopReading();
	}
		  		 
  @Override
	public void firstModifiableFieldGetFocus() { }

  @Override
	public PersistentObject getParentObject() {
		return null;
	}

  @Override
	public void firstKeyFieldGetFocus() {	}

	/**
	 * Always returns false, so no record is opened through this path.
	 */
	public boolean actionOpen(int mode, JABSTable table, PersistentObject persistentObject) {
		return false;
	}

	@Override
	public boolean actionSave() {
		return true;
	}

	@Override
	public void actionEnterPressed() { }

	public void actionScanPerformed(ScanEvent event) { 
	  // Stored for the timer callback; the ID field stays read-only until the timer fires, and
	  // after a successful scan the timer does not unlock it.
	  savEvent = event;		  
  	presentation.txtPrimaryID.setEditable(false);		  
		if (event.isScanOk())
		{				
			String idCode = event.getIDCode();
          try {
        	  PersistentObject po = ProxyAppServer.getInstance().getScanMgr().getUniqueItemForRagFromStock(idCode);
        	  // Exact class check: only an object whose runtime class is RaggedItem counts as
        	  // already ragged, and every other non-null result is cast to UniqueItem below.
        	  if ( (po != null) && (po.getClass() == RaggedItem.class) ) {
      		     event.setScanOk(false);
      		     timer.start();
      		     presentation.northPanel.setBackground(ABSScanSettings.COLOR_ERROR);
        	  	 JOptionPane.showMessageDialog(this, res.getString("msgItem_is_already"),
 	                     res.getString("msgError"),
        	                                  JOptionPane.ERROR_MESSAGE);
        	  		return;
        	  }
        	  else if ( (po != null) &&
        	  		!((UniqueItem)po).getStatus().getCode().equals("10")) {					     
      		     event.setScanOk(false);
      		     timer.start();
      		     presentation.northPanel.setBackground(ABSScanSettings.COLOR_ERROR);
      		     // Uses the description in the current language when one exists, otherwise the
      		     // factory description.
      		     String status_descr = 
      		    		 ((UniqueItem)po).getStatus().getDescription(ABSSettings.getCurrentLanguage())==null ? 
      		    	    ((UniqueItem)po).getStatus().getFactoryDescription() :
      		    	     ((UniqueItem)po).getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
        	  	 JOptionPane.showMessageDialog(this, 
        	  			res.getString("msgRagging_not_possible")+" "+status_descr+" !",
 	                     res.getString("msgError"),
	                                  JOptionPane.ERROR_MESSAGE);										
        	  return;
        	  }
        	  else if ( (po != null) && 
        			(((UniqueItem)po).getUniqueItemFixedInfo().getStockRoomLocation().
  	                  getStockRoom().getManagedByBU().getID() != ABSSettings.getCurrentBusinessUnit().getID()) ) {
      		     event.setScanOk(false);
      		     timer.start();
      		     presentation.northPanel.setBackground(ABSScanSettings.COLOR_ERROR);
        	  	 JOptionPane.showMessageDialog(this, res.getString("msgRagging_not_possible1"),
	                     res.getString("msgError"),
	                     JOptionPane.ERROR_MESSAGE);										
        	  return;
        	  }					          
        	  else if (po != null)
        	  {
        		  UniqueItem uniqueitem = (UniqueItem)po;
      	        // Available stock for the same stockroom, product, size, quality grade and
      	        // ownership. A missing related customer is passed as -1, and the modified-stock
      	        // flag comes from isUniqueItemModifiedStock.
      	        int stock = ProxyAppServer.getInstance().getStockRoomMgr().getAvailableUniqueStockQuantity(
      	        		uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom().getID(),
      	        		uniqueitem.getProduct().getID(), uniqueitem.getSizeDefinition().getID(), 
      	        		uniqueitem.getUniqueItemFixedInfo().getQualityGrade().getID(),uniqueitem.isCustomerOwned(),
      	        		(uniqueitem.getRelatedCustomer() == null ? -1L : 
      	        			uniqueitem.getRelatedCustomer().getID()), isUniqueItemModifiedStock(uniqueitem), true);
			   	      // Zero or negative stock asks for confirmation. YES_OPTION and OK_OPTION are
			   	      // both 0, so Yes goes on to load the item, while No or closing the dialog
			   	      // rejects the scan.
			   	      if (stock <= 0) {
			    	    	 int ret = JOptionPane.showConfirmDialog(this, 
	   		 	                  	res.getString("msgYou_are_about_to_rag1"), 
	   	 	                        res.getString("msgWarning"),
	   	 	                        JOptionPane.YES_NO_OPTION);
	    			     if (ret != JOptionPane.OK_OPTION) {					    				 
          		     event.setScanOk(false);
          		     timer.start();
          		     presentation.northPanel.setBackground(ABSScanSettings.COLOR_ERROR);
          		     return;
	    			     }
			    	     else
					         presentation.txtPrimaryID.requestFocus();
      	  	} 
			  }					        
					    
					    // Reached both for a null result and for an item that passed every check;
					    // in both cases the current object is set and the timer started before the
					    // null test.
					    presentation.setCurrentObject(po); 
				  		actionAfterLoad();
				  		timer.start();
			      // A null lookup means the ID code was not found; the scan is marked failed so
			      // the timer unlocks the ID field, and the form is cleared.
			      if (po == null) {
    	 		       event.setScanOk(false);
    	 		       presentation.northPanel.setBackground(ABSScanSettings.COLOR_ERROR);
    	 		       JOptionPane.showMessageDialog(this, res.getString("msgID_Code") + idCode + res.getString("msgnot_found_"), 
    	 		    		   res.getString("msgError"), JOptionPane.ERROR_MESSAGE);   	 		      
    					   clearAllFields();
					    }
					    else
    				    	presentation.northPanel.setBackground(ABSScanSettings.COLOR_OK);
    			} catch (Exception e) {
    				// Any lookup or check failure is reported as ID code not found, whatever the
    				// actual cause.
    				event.setScanOk(false);      		  
				    timer.start();
				    presentation.northPanel.setBackground(ABSScanSettings.COLOR_ERROR);
    			    ExceptionHandler.handleWithDialog(e, res.getString("msgID_Code") + idCode + res.getString("msgnot_found_"));
    			    clearAllFields();
              }					    
    	} 
			else {
		  	 // The device layer rejected the scan: its own error message is shown and the current
		  	 // object is dropped. The event is already not OK, so the timer will unlock the field.
		  	 timer.start();
		  	 presentation.northPanel.setBackground(ABSScanSettings.COLOR_ERROR);						  						
	     	 JOptionPane.showMessageDialog(this, event.getErrorMessage(), 
	                     res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	     	 presentation.setCurrentObject(null);
	     	 clearAllFields();
     	 }
	}
	
	@Override
	public void enableKeyFields() { }

	@Override
	public void enableAllFields() {
		super.enableAllFields();
	}

	@Override
	public void disableAllFields() {
	   super.disableAllFields();
	   // After the base class disables everything, the second-tab selection controls, quantity and
	   // reason become usable again, while btnReturn2 stays disabled.
	   presentation.cmbStockroom2.setEnabled(true);
	   presentation.srfProduct2.setEnabled(true);
	   presentation.cbCustomerOwned2.setEnabled(true);
	   presentation.cmbRagReason2.setEnabled(true);
     presentation.btnReturn2.setEnabled(false);
     presentation.sfQuantity.setEnabled(true);
     presentation.cmbReason2.setEnabled(true);		     
	}

	@Override
	public void clearAllFields() {
		// Selections are captured before the base clear and written back after it, so stockroom,
		// product, customer, ownership flags and both reason choices survive each scan's reset.
		Object ragReason = presentation.cmbRagReason.getSelectedItem();
		Object ragReason2 = presentation.cmbRagReason2.getSelectedItem();
		Object stockroom = presentation.cmbStockroom2.getSelectedItem();
		boolean isCustomerOwned = presentation.cbCustomerOwned2.isSelected();
		boolean isCustomerRelated = presentation.cbCustomerRelated2.isSelected(); 
		Object customer = presentation.cmbCustomer2.getSelectedItem();
		Product prod = presentation.srfProduct2.getSelectedProduct();
			
        Object reason = presentation.cmbReason.getSelectedItem();
        Object reason2 = presentation.cmbReason2.getSelectedItem();
        
		super.clearAllFields();
		presentation.cmbRagReason.setSelectedItem(ragReason);
	  presentation.srfProduct2.setPersistentObject(prod);			  
	  presentation.cmbStockroom2.setSelectedItem(stockroom);
	  presentation.cbCustomerOwned2.setSelected(isCustomerOwned);
	  presentation.cbCustomerRelated2.setSelected(isCustomerRelated);
	  presentation.cmbCustomer2.setSelectedItem(customer);
	  presentation.cmbRagReason2.setSelectedItem(ragReason2);
	 
         presentation.cmbReason.setSelectedItem(reason);
         presentation.cmbReason2.setSelectedItem(reason2);
      
	}

	@Override
	protected JABSPresentationObject createPresentationObject() {
		presentation = new JRagItemsFromStock();
		presentation.txtPrimaryID.setEditable(true);
		// Every scan from the device is delivered to actionScanPerformed.
		presentation.txtPrimaryID.setScanConsumer(this::actionScanPerformed);	
		return presentation;
	}

	@Override
	protected PersistentObject getPersistentObject() {
		return null;
	}
	
	@Override
	public boolean actionDestroy() {
	  // If the base class refuses, the device keeps reading; a failed shutdown is only reported,
	  // and destroy still returns true.
	  if (!super.actionDestroy()) return false;
		try
		{
			presentation.txtPrimaryID.shutdown();
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleWithDialog(ex,res.getString("msgCannot_close_comports"));
		}
		return true;
	}

	@Override
	public void actionModify() { }
	
  @Override
  public void actionPerformed(ActionEvent e) {
		  // Events from any other source are ignored.
		  if (e.getSource() == timer) {			  
			  if (timer.isRunning()) timer.stop();
	  		// Only a failed scan unlocks the ID field; a successful one leaves it read-only.
	  		if (!savEvent.isScanOk())
	  		 	presentation.txtPrimaryID.setEditable(true);
  	 	  presentation.northPanel.setBackground(savColor);
		  }
	}

	/**
	 * Returns true as soon as any modification is not standard-size stock, and false for null or
	 * empty modifications. Example: [standard, non-standard] returns true at the second element.
	 */
	public boolean isUniqueItemModifiedStock(UniqueItem uniqueitem)
	{
		ArrayList modifications = uniqueitem.getAllUniqueItemModifications();
		if(modifications == null || modifications.size() == 0) return false;
			
		Iterator it = modifications.iterator();
		while(it.hasNext())
		{
			UniqueItemModification modif = (UniqueItemModification)it.next();
			if(!modif.isStockWithStandardSize())
				return true;
		}	
		return false;
	}	
		
}
