/*
 * Edits the finishing methods assigned to a client. Rows come from setClient or populate rather
 * than from getCollection, and additions go through an inner dialog that sets all active finishing
 * methods against those already in the grid. A header checkbox gates editing: refreshToolbar
 * enables the editing buttons only at access level 0 with the box ticked. The box becomes disabled
 * and ticked as soon as the grid holds rows. saveAllLines sends the whole row list to the server
 * and then reloads it. Single deletions go to the server through deleteRecord, which uses the
 * client passed to setClient.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientFinishingMethod;
import obvatia.models.product.FinishingMethodChildTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class ClientFinishingMethodTable  extends JABSTablePanel{
	
	 /**
	  * Only createHeaderPanel assigns this bundle, and the constructor reads it right after super
	  * returns.
	  */
	 private ABSResourceBundle res;
	  /**
	   * Created on the first add and reused after that; torn down in actionDestroy.
	   */
	  private MyAvailableFinishingMethodsDlg dataEntryDialogSC = null;
	  private JABSCheckBox cbOnlyThisFM;
	  /**
	   * Set by setClient; deleteRecord and the dialog's row conversion read its ID, so they need
	   * it non-null.
	   */
	  private Client client;

	  
	  public ClientFinishingMethodTable( JABSPresentationObject parentDataEntryForm) {
		 
		  super(false, 101); 
		  setTitle(res.getString("Finishing_Methods_per"));
		    
		    setAccessLevel(parentDataEntryForm.getAccessLevel());
		    setDelFromDatabase(true);
		  
		    setParentPresentationObject(parentDataEntryForm);
		    
		   setDisplayCounterInStatusBar(false);
		   table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		    titleLabel.setVisible(false);
	  }
	  
	  @Override
	  public void tableChanged(TableModelEvent tme) {
	    super.tableChanged(tme);
	    // Once rows exist the checkbox is locked and ticked, so it can only be changed while the
	    // grid is empty.
	    cbOnlyThisFM.setEnabled(tableModel.getRowCount() == 0);
	    if (tableModel.getRowCount() > 0)
	      cbOnlyThisFM.setSelected(true);
	  }

	  @Override
	  public void dialogClosed() {
	    super.dialogClosed();
	    // The dialog may have added or removed rows, so the lock on the checkbox is evaluated
	    // again.
	    cbOnlyThisFM.setEnabled(tableModel.getRowCount() == 0);
	  }
	   
	  @Override
	  protected void createHeaderPanel() {
	    res =  ABSResourceBundle.getBundle("Client_Res");

	    MyItemListener myItemListener = new MyItemListener();
	    cbOnlyThisFM = new JABSCheckBox();
	    cbOnlyThisFM.setText(res.getString("cbOnlyThisFM_Text"));
	    // Toggling the box refreshes the toolbar, because the box is part of the access test in
	    // refreshToolbar.
	    cbOnlyThisFM.addItemListener(myItemListener);

	    JPanel myPanel = new JPanel();
	    myPanel.add(cbOnlyThisFM);

	    headerPanel = new JPanel();
		headerPanel.setLayout(new BorderLayout());
	    headerPanel.add(myPanel, BorderLayout.WEST);
	 }
	  
	  
	  public void setClient(Client client) {
		    this.client = client;
		    if(client==null) {
		    	    // A null client clears the grid; otherwise rows come from the client object
		    	    // itself, with no server call.
		    	    tableModel.removeAllRows();
		    }
		    else {
		       tableModel.setDataArray(client.getAllFinishingMethods());
		    }

			// The checkbox follows whether any rows exist, and an already created dialog is
			// switched to the new client.
			cbOnlyThisFM.setSelected(tableModel.getRowCount() > 0);
			if(dataEntryDialogSC != null)
			    dataEntryDialogSC.setClient(client);
	  }

	
	public ArrayList getAllFinishingMethods()
	{
		return tableModel.getDataArray();
	}
	  
	  @Override 
	  protected void addAction()
	  {
		  	try {
	        if (dataEntryDialogSC == null)
	          dataEntryDialogSC = new MyAvailableFinishingMethodsDlg(getAccessLevel(), this);
	        // The dialog is reused across clients, so it is pointed at the current client each
	        // time it opens.
	        dataEntryDialogSC.setParentObject(client);
	        dataEntryDialogSC.setClient(client);
	        dataEntryDialogSC.actionOpen(2, this,getParentPresentationObject());
			 } catch (Exception ex) {
			    ExceptionHandler.handleWithDialog(ex, res.getString("Error1"), getParentFrame());
			 }
	  }
	  
	  protected DataEntryFormIC createDataEntryDialog() throws Exception
	  {
		  return null;
	  }
	  
      public void saveAllLines() {
      // Takes the client from the parent object, not from the client field set by setClient.
      Client client = (Client)getParentObject();
      // An empty grid is not sent. The user gets a warning, but the reload below still runs.
      if (tableModel.getRowCount() <= 0) {
        JOptionPane.showMessageDialog(getParentPresentationObject(), res.getString("At_least_one_record"), res.getString("Warning"), JOptionPane.WARNING_MESSAGE);
      }
      else {
        try {

        	ProxyAppServer.getInstance().getPWBMgr().updateAllClientFinishingMethods(client.getID(),tableModel.getDataArray());
           
        }
        catch (Exception ex) {
          ExceptionHandler.handleWithDialog(ex, "");
        }
      }
      // reload the saved state from the server
      try {
    	  // Runs even after a failed update, so the grid ends up showing what the server holds.
    	  tableModel.setDataArray(ProxyAppServer.getInstance().getPWBMgr().getAllClientFinishingMethods(client.getID()));
      }
      catch (Exception ex) {
        ExceptionHandler.handleWithDialog(ex, "");
      }

    }
      
      public void deleteRecord(long id) throws Exception{
    	  ProxyAppServer.getInstance().getPWBMgr().deleteClientFinishingMethod(client.getID(),id);
      }
      
      
      protected IABSTableModel initTableModel() {
    	  return new FinishingMethodChildTableModel();
      }
	  
	  
	  /**
	   * Shows model columns 0, 1 and 3; column 2 is not displayed.
	   */
	  protected TableColumnModel initTableColumnModel() {
		    TableColumnModel tcm = new DefaultTableColumnModel();
		    
		    tcm.addColumn(new TableColumn(0,75));
		    tcm.addColumn(new TableColumn(1,350));
		    tcm.addColumn(new TableColumn(3,75));

		    return tcm;
		  }
	  
	  
	  //--------------------------------------------------------------------------------------------------------------------
	  public Collection getCollection(SelectionCriteria conditions) throws Exception {
	    
	    // Always null; rows are supplied through setClient and populate instead.
	    return null;
	  }
	  
	  //--------------------------------------------------------------------------------------------------------------------
	  public void populate(ArrayList data) {
	    // Requires the table model to be an ABSPOChildTableModel; any other model makes this cast
	    // throw.
	    ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;
	    poChildTM.populate(data);
	  }
	  
	  //--------------------------------------------------------------------------------------------------------------------
	  public ArrayList getHeaderForPrint() {

	      ArrayList header = new ArrayList();
	      // Assumes a parent client with a customer is set; a null at either step throws.
	      Client client = (Client)getParentObject();
	      Customer customer = client.getCustomer();
	      header.add(new ABSPrintGridHeaderRow(res.getString("Customer"), String.valueOf(customer.getNumber()), customer.getName()));
	      header.add(new ABSPrintGridHeaderRow(res.getString("txtClient_Text"), String.valueOf(client.getClientNumber()), client.getName()));

	      return header;
	  }
	  
	  
	  @Override
	  public boolean actionDestroy(boolean poolJPO) {

	    // If the base teardown refuses, the dialog is left alone and false is returned.
	    if (!super.actionDestroy(poolJPO)) {
	      return false;
	    }
	    if (dataEntryDialogSC != null) {
	    	dataEntryDialogSC.actionDestroy();
	    }
	    return true;
	  }
	  
	  
		  protected void refreshToolbar() {
		      // Editing buttons need both access level 0 and the ticked checkbox. Print needs only
		      // rows, and show-columns is always enabled.
		      boolean fullAccess = getAccessLevel() == 0 && cbOnlyThisFM.isSelected();
		      boolean gridFilled = tableModel.getRowCount() != 0;

		      // currentConfig is a bit mask: each button is touched only when its bit is set. For
		      // example, 0x41 updates only Add and Print and leaves the others as they were.
		      if ((currentConfig & 1) != 0)
		        btnAdd.setEnabled(fullAccess);
		      if ((currentConfig & 2) != 0)
		        btnModify.setEnabled(fullAccess && gridFilled);
		      if ((currentConfig & 4) != 0)
		        btnDelete.setEnabled(fullAccess && gridFilled);
		      if ((currentConfig & 8) != 0)
		        btnDuplicate.setEnabled(fullAccess && gridFilled);
		      if ((currentConfig & 0x40) != 0)
		        btnPrint.setEnabled(gridFilled);
		      if ((currentConfig & 0x20) != 0)
		        btnShowColumns.setEnabled(true);
		      if ((currentConfig & 0x80) != 0)
		        btnDeleteAll.setEnabled(fullAccess && gridFilled);
		    }

	      
	      /**
	       * Dialog that sets active finishing methods against the grid's current rows and turns
	       * each chosen method into a ClientFinishingMethod row for the outer table.
	       */
	      public class MyAvailableFinishingMethodsDlg extends JABSAvailableOptions {
	    		/**
	    		 * Only this dialog's createHeaderPanel assigns it, and the constructor reads it
	    		 * after super returns.
	    		 */
	    		private ABSResourceBundle res;

	    	    private JLabel lblClient;
	    	    private JABSRedisplayField txtClient;
	    	    
	    	    public MyAvailableFinishingMethodsDlg(int accessLevel, JABSTablePanel tablePanel) {
	    	    	super(accessLevel, tablePanel,true);
	    	    	 setTitleForm(res.getString("Maintain_Finishing"));
	    	    	 setTitleAvailable(res.getString("Available_Finishing"));
	    	    	 setTitleSelected(res.getString("Selected_Finishing"));
	    	    }
	    
	    public void fillHeaderPanelControls() {
	    }
	    
	     public void setClient(Client client)
	     {
	     	// A null client shows empty text.
	     	if(client!= null)
	     		txtClient.setText(String.valueOf(client.getClientNumber()), client.getName());
	     	else
	     		txtClient.setText("");
	     }
	    
	    @Override
		public ArrayList getInitialCollectionAvailable() 
		{
			ArrayList allData = new ArrayList();
			try {
				SelectionCriteria sc=new SelectionCriteria();
				// Only active finishing methods are loaded; on an error the list stays empty and
				// the error is shown to the user.
				sc.addCondition("code", 2,"*",9);
				sc.addCondition("active",1, Boolean.TRUE,9);
				allData = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, FinishingMethod.class);
	        } catch (Exception ex) {
	            ex.printStackTrace();
	            ExceptionHandler.handleWithDialog(ex, res.getString("Error1"));
	        }
			return allData;
		}
		
		@Override
		public ArrayList getCollectionSelected() 
		{
			ArrayList selectedArray = new ArrayList();
			// rows flagged for deletion are not shown as selected
			for (Iterator it = parentTablePanel.getTableModel().getDataArray().iterator(); it.hasNext(); )
			{
				ClientFinishingMethod cfm = (ClientFinishingMethod) it.next();
				// Rows flagged 'D' stay in the grid's array until saved, so they are filtered out
				// here.
				if(cfm.getDbFlag() != 'D')
					selectedArray.add(cfm);
			}
			return selectedArray;
		}
		
		@Override
		public PersistentObject selectedObject2TableObject(PersistentObject po) {

			FinishingMethod fm = (FinishingMethod)po;

			// The new row takes the finishing method's ID and the outer table's client ID, so a
			// client must be set before methods are chosen.
			ClientFinishingMethod cfm = new ClientFinishingMethod(po.getID());
			cfm.setClientID(ClientFinishingMethodTable.this.client.getID());
			cfm.setCode(fm.getCode());
			cfm.setAllDescriptions(fm.getAllDescriptions());
			return cfm;
		}

	protected void createHeaderPanel() {
		    res = ABSResourceBundle.getBundle( "Client_Res");
		    headerPanel = new JPanel();

		    lblClient = new JLabel();
		    txtClient = new JABSRedisplayField();
		    lblClient.setText(res.getString("txtClient_Text"));
		    txtClient = new JABSRedisplayField();
		    txtClient.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

		    lblClient.setLabelFor(txtClient);

		    // Called once the label and field exist; the method is empty in this class.
		    fillHeaderPanelControls();

		    JPanel myPanel = new JPanel();
		    myPanel.add(lblClient);
		    myPanel.add(txtClient);

		    headerPanel.setLayout(new BorderLayout());
		    headerPanel.add(myPanel, BorderLayout.WEST);

		  }

}
	  
	  private class MyItemListener implements ItemListener {
		    public void itemStateChanged(ItemEvent ie) {
		      // Lets a checkbox toggle re-enable or disable the editing buttons straight away.
		      refreshToolbar();
		    }
		  }
}
