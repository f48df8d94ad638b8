/*
 * Shows the residential items of the current client in a multi-select table and runs per-item
 * actions from toolbar buttons: view details, generate labels, set flags, reprint labels and move
 * items. populate keeps two lists, the full data and the subset whose status code is "10", and the
 * "only show assigned" checkbox switches the table model between them. Item statuses are loaded
 * through the application server and cached in a static table that all instances share. Each
 * action opens a fresh dialog and disposes the previous one, and actionDestroy disposes any that
 * are still open. Button states follow the table selection, the parent presentation's view-only
 * flag and the selected products.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.garment.LabelLayoutComboBox;
import obvatia.models.pwb.ItemsPerClientTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ItemsClientTable extends JABSTablePanel {
	ABSResourceBundle res;
	
	/**
	 * Subset of the full list holding only items whose status code is "10"; rebuilt on each
	 * populate and set to null when the data is null.
	 */
	private ArrayList onlyAssigned;
	/**
	 * The full list from the latest populate call; the checkbox listener shows it again when the
	 * filter is turned off.
	 */
	private ArrayList all;
	
	private JABSButton btnViewItems;
	private JABSButton btnGenerateLabels;
	private JABSButton btnFlagItem;
	private JABSButton btnReprintLabel;
	private JABSButton btnMoveClientItems;
	private JCheckBox cbOnlyShowAssigned;
	private Client client;
	private Customer customer;
	/**
	 * At most one flags, labels, print or move dialog is kept per kind; each listener disposes the
	 * old one before creating a new one.
	 */
	private UniqueResidentialItemFlagsDialog dataEntryDialogFlags = null;
	private GenerateLabelsDialog glf = null;
	
	private PrintClientLabelsDialog printLabelsDlg;
	private MoveClientItemsDialog moveClientItemsDlg;
	
	public ItemsClientTable(JABSPresentationObject parent) {
		super(true, 96);
		setTitle(res.getString("titleItems_Per_Client"));
		setParentPresentationObject(parent);
		setAccessLevel(parent.getAccessLevel());
		
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		// Button states are recomputed on every selection change: view and move need any selected
		// row, flag also needs a parent that is not view-only, and reprint also needs
		// verifyProductTOM to pass.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e) {
				ItemsPerClientPresentation pres = (ItemsPerClientPresentation)getParentPresentationObject();
				// getSelectedRow returns -1 when nothing is selected, so every button that depends
				// on a selection turns off in that case.
				int index = table.getSelectedRow();
				btnViewItems.setEnabled(-1 != index);
							
				btnMoveClientItems.setEnabled(index > -1);
				btnFlagItem.setEnabled(-1 != index && !pres.isJustView());
				btnReprintLabel.setEnabled(((-1 != index) && verifyProductTOM()));
			}
		});
		// A double click on a row acts like pressing the view button, so it opens the detail
		// dialog for the selected row.
		table.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {
				if (2 != e.getClickCount())
					return;
				btnViewItems.doClick();
			}
		});
	}
	
	/**
	 * Takes the item list for one client, refreshes the cached client and customer from the
	 * parent, and shows either the full list or the assigned subset, depending on the checkbox.
	 */
	public void populate(ArrayList data) {
	    all = data;
        ItemsPerClientPresentation pres = (ItemsPerClientPresentation) getParentPresentationObject();
	    if(pres != null) {
	        this.client = pres.getCurrentClient();
	        this.customer = pres.getCurrentCustomer();
	        // Attaching the customer to the client lets later actions, such as label generation,
	        // read the customer's residential settings through the client.
	        if(this.client != null)
	            this.client.setCustomer(customer);
	    	this.btnFlagItem.setVisible(!pres.isJustView());
	    	this.btnGenerateLabels.setVisible(!pres.isJustView());
	    }
		// With null data the subset is cleared and the table is emptied, so a later checkbox
		// toggle shows an empty table.
		if (null == data) {
		    onlyAssigned = null;
			getTableModel().setDataArray(null);
			return;
		}
        // The subset list is reused and cleared, so the list object the model may already hold is
        // refilled and not replaced.
        if (null == onlyAssigned)
            onlyAssigned = new ArrayList();
        else
            onlyAssigned.clear();
        Iterator i = data.iterator();
        while(i.hasNext()) {
            UniqueResidentialItem uri = (UniqueResidentialItem)i.next();
            // getStatus returns null if loading fails, and such an item is left out of the subset.
            Status status = getStatus(uri.getStatus().getID());
            // Example: three items whose status codes are "10", "20" and "10" give a subset of two
            // items in their original order; the full list keeps all three.
            if (null != status && "10".equals(status.getCode()))
                onlyAssigned.add(uri);
        }
        if (cbOnlyShowAssigned.isSelected())
            getTableModel().setDataArray(onlyAssigned);
        else
            getTableModel().setDataArray(data);
	}
	
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return null;
	}
	
	public void populate(SelectionCriteria sc) { }
	public void deleteRecord(long id) throws Exception { }

	protected  IABSTableModel initTableModel() {
		return new ItemsPerClientTableModel();
	}


	/**
	 * Each TableColumn is built from a model column index and a preferred width in pixels; model
	 * columns 10 and 11 are not added, so the view shows eleven columns and the last one maps to
	 * model index 12.
	 */
	protected  TableColumnModel initTableColumnModel(){
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0,82));
		tcm.addColumn(new TableColumn(1,105));
		tcm.addColumn(new TableColumn(2,75));
		tcm.addColumn(new TableColumn(3,87));
		tcm.addColumn(new TableColumn(4,111));
		tcm.addColumn(new TableColumn(5,75));
		tcm.addColumn(new TableColumn(6,75));
		tcm.addColumn(new TableColumn(7,90));
		tcm.addColumn(new TableColumn(8,90));
		tcm.addColumn(new TableColumn(9,105));
		tcm.addColumn(new TableColumn(12,75));
		return tcm;
	}
	
	
	/* (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#getButtonsToolBarSpecial()
	 */
	protected ArrayList getButtonsToolBarSpecial(){
		ArrayList listToolBar = new ArrayList();
	
		// The resource bundle is loaded here, and the constructor, createAddToolPanel and the
		// dialogs all read it through the res field.
		res = ABSResourceBundle.getBundle("ItemsPerClient_Res");
		btnViewItems = new JABSButton(true);
		btnViewItems.setText(res.getString("btnViewDetails_Text"));
		btnViewItems.setToolTipText(res.getString("btnViewDetails_Text"));
		btnViewItems.setTABTraverseable(false);
		btnViewItems.setEnabled(false);
		btnViewItems.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/find.gif"));
		btnViewItems.addActionListener(new ViewItemsListener());
		listToolBar.add(btnViewItems);
					
		btnGenerateLabels = new JABSButton(true);
		btnGenerateLabels.setText(res.getString("btnGenerateLabels_Text"));
		btnGenerateLabels.setToolTipText(res.getString("btnGenerateLabels_Text"));
		btnGenerateLabels.setTABTraverseable(false);
		btnGenerateLabels.setEnabled(false);
		btnGenerateLabels.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
		btnGenerateLabels.addActionListener(new GenerateLabelsListener());
		listToolBar.add(btnGenerateLabels);
		
		btnFlagItem = new JABSButton(true); 
		btnFlagItem.setText(res.getString("btnFlagItem_Text"));
		btnFlagItem.setToolTipText(res.getString("btnFlagItem_Text"));
		btnFlagItem.setTABTraverseable(false);		
		btnFlagItem.setEnabled(false);
		btnFlagItem.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/placeflag.gif"));	
		btnFlagItem.addActionListener(new FlagItemListener());
		listToolBar.add(btnFlagItem);

		//para poder reimprimir una etiqueta en particular.
		btnReprintLabel = new JABSButton(true);
		btnReprintLabel.setText(res.getString("btnReprintLabel_Text"));
		btnReprintLabel.setToolTipText(res.getString("btnReprintLabel_Text"));
		btnReprintLabel.setTABTraverseable(false);
		btnReprintLabel.setEnabled(false);
		btnReprintLabel.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printlabel.gif"));
		btnReprintLabel.addActionListener(new ReprintListener());
		listToolBar.add(btnReprintLabel);
		
		btnMoveClientItems = new JABSButton(true);
		btnMoveClientItems.setText(res.getString("buttonLabelMoveItems"));
		btnMoveClientItems.setToolTipText(res.getString("buttonLabelMoveItems"));
		btnMoveClientItems.setTABTraverseable(false);
		btnMoveClientItems.setEnabled(false);
		btnMoveClientItems.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveStop.gif"));
		btnMoveClientItems.addActionListener(new MoveClientItemsListener());
		listToolBar.add(btnMoveClientItems);
		
		return listToolBar;
	}
	
	public void setClient(Client client) {
		this.client = client;
	}
	
	public Client getClient() {
	    return this.client;
	}
	
	/**
	 * Disposes every dialog this panel opened before it hands teardown to the superclass, so no
	 * window outlives the panel.
	 */
	public boolean actionDestroy(boolean poolJPO) {
		if(dataEntryDialogFlags != null)
			dataEntryDialogFlags.dispose();
		if(glf != null)
			glf.dispose();

		if(moveClientItemsDlg != null)
			moveClientItemsDlg.dispose();
		if(printLabelsDlg != null)
			printLabelsDlg.dispose();
		
		return super.actionDestroy(poolJPO);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new URIDialog(getAccessLevel(), tableModel);
	}
	
	/**
	 * The mode argument is ignored: the dialog is always opened in mode 3, and the data-entry
	 * dialog is created lazily on first use.
	 */
	protected void openDialogFromExistingRow(int mode) throws Exception {
		mode = 3;
        if(null == dataEntryDialog)
			dataEntryDialog = createDataEntryDialog();
		super.openDialogFromExistingRow(mode);		
	}
	
	public void refreshGridFromParent() {
		((ItemsPerClientPresentation)getParentPresentationObject()).reloadData();
	}
	
	/**
	 * Called from outside this class to switch label generation on or off; populate only controls
	 * whether the button is visible.
	 */
	void enableGenLabel(boolean b) {
		btnGenerateLabels.setEnabled(b);
	}
	
    protected void createAddToolPanel() {
        addToolPanel = new JPanel();
        cbOnlyShowAssigned = new JCheckBox(res.getString("cbOnly_show_assigned"));
        cbOnlyShowAssigned.setSelected(false);
        addToolPanel.add(cbOnlyShowAssigned);
        cbOnlyShowAssigned.addItemListener(new OnlyAssignedItemListener());
    }

    /**
     * Both branches clear the checkbox, so the table returns to the full list if it was filtered;
     * passing true also locks the checkbox.
     */
    void updateShowOnlyAssigned(boolean b) {
        if (b) {
            cbOnlyShowAssigned.setSelected(false);
            cbOnlyShowAssigned.setEnabled(false);
        } else {
            cbOnlyShowAssigned.setSelected(false);
            cbOnlyShowAssigned.setEnabled(true);
        }
    }
    
    /**
     * Static cache keyed by the status ID as a decimal string, for example 42 becomes "42", so
     * each status is fetched from the server once per application run.
     */
    private static Hashtable statusTable = new Hashtable();

    /**
     * Returns the cached status, or loads it with a generic load through the delivery manager and
     * caches it; any exception is reported through ExceptionHandler and gives null.
     */
    private Status getStatus(long status_ID) {
        Status status = (Status)statusTable.get("" + status_ID);
        if (null != status)
            return status;
        try {
            status = (Status)ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(status_ID, Status.class);
            // Hashtable rejects null values, so a load that returns null throws here and takes the
            // catch path, and nothing is cached for that ID.
            statusTable.put(status_ID+"", status);
            return status;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return null;
        }
    }
    
    /**
     * Returns the selected items in view order, each mapped to its model row so sorting does not
     * change which object is taken; returns null, not an empty list, when no row is selected.
     */
    private ArrayList getSelectedProducts() {
    	ArrayList list = new ArrayList();
		int[] rows = table.getSelectedRows();
		if (rows.length == 0)
			return null;
		int viewIndex;
		int modelIndex;
		for (int i = 0; i < rows.length; i++) {
			viewIndex = rows[i];
			modelIndex = table.convertViewRowToModelRow(viewIndex);
			UniqueResidentialItem cpsf = (UniqueResidentialItem) tableModel.getObjectAt(modelIndex );
			list.add(cpsf);
		}
		
    	return list;
    }
    
    /**
     * Reprint is allowed only when every selected product row has no product or a product with
     * type-of-merchandise value 5, and the client has no inactive date that is on or before today.
     */
    private boolean verifyProductTOM() {
		int[] rows = table.getSelectedRows();
		if (rows.length == 0)
			return false;
		int viewIndex;
		int modelIndex;
		
		for (int i = 0; i < rows.length; i++) {
			viewIndex = rows[i];
			modelIndex = table.convertViewRowToModelRow(viewIndex);
			// Rows that are not product items are skipped, so a selection that holds only such
			// rows passes the check.
			Object o = tableModel.getObjectAt(modelIndex );
			if (!(o instanceof UniqueResidentialItemProduct))
				continue;
			UniqueResidentialItemProduct cpsf = (UniqueResidentialItemProduct) o;
			if (cpsf.getProduct() != null && cpsf.getProduct().getTypeOfMerchandise() != 5)
				return false;
			// Example: if the inactive date is today, compareSQLDates gives a result of 0 or less,
			// so reprint stays disabled; a future date lets the check go on.
			if(client.getDateInactive() != null && ABSUtil.compareSQLDates(client.getDateInactive(),new Date(System.currentTimeMillis())) <= 0)
				return false;
		}	
    	return true;
    }
	
	//---------------------------------------------------------------------------------------
	// Listener Classes
	//---------------------------------------------------------------------------------------

	
	private class ViewItemsListener extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			try{
				int index = table.getSelectedRow();
				if (-1 == index)
					return;
				index = table.convertViewRowToModelRow(index);
				// The dialog is opened from the table's current selection; the converted index is
				// not passed on.
				openDialogFromExistingRow(3);
			}catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex, res.getString("Error1"));
			}								
		}
	}
		
	private class GenerateLabelsListener extends AbstractAction {
		
		private ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");
		public void actionPerformed(ActionEvent e) {
			try {
				ItemsPerClientPresentation pres = (ItemsPerClientPresentation)getParentPresentationObject();
	            Client client = pres.getClient();
	            // When the customer's residential settings mark web-portal labels as nonzero, the
	            // user must confirm before label generation goes on; any answer other than Yes
	            // cancels it.
	            if (client.getCustomer().getCustomerResidentialSettings()!=null && client.getCustomer().getCustomerResidentialSettings().getWebPortalLabels()!= 0) {
	            	int ret = JOptionPane.showConfirmDialog(ItemsClientTable.this, res.getString("msgPrintsOwnLabels"), res.getString("msgWarning"), JOptionPane.YES_NO_OPTION);
	            	if (ret != JOptionPane.YES_OPTION)
	            		return;
	            }
	            if(glf != null) {
					glf.dispose();
					glf = null;       	
	            }
	            // A new dialog is built for each click, and the client is set on it after
	            // construction.
	            glf = new GenerateLabelsDialog(getParentFrame(), pres);
				glf.setClient(client);
	        } catch(Exception ex) {
	            ExceptionHandler.handleWithDialog(ex, res.getString("msgError1"));
	        }
  		}
	}

	private class FlagItemListener extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			try{
				ItemsPerClientPresentation pres = (ItemsPerClientPresentation)getParentPresentationObject();
				
				if(dataEntryDialogFlags != null) {
				   dataEntryDialogFlags.dispose();
				   dataEntryDialogFlags = null;
				}
				
				dataEntryDialogFlags = new UniqueResidentialItemFlagsDialog(pres ,pres.getAccessLevel());
				
				// With exactly one row selected, the flags dialog edits that item directly; with
				// several, the items go to the presentation object in add mode, so one flag entry
				// can cover all of them.
				int[] selected = table.getSelectedRows();
				int index;
				if(selected.length == 1) {
					index = table.convertViewRowToModelRow(table.getSelectedRow());
					// The model row is looked up in the model's data array, which is the full list
					// or the subset, depending on the checkbox.
					UniqueResidentialItem uniqueItem = (UniqueResidentialItem)getTableModel().getDataArray().get(index);	
								
					dataEntryDialogFlags.setParentObject(uniqueItem);
					// Clearing the item array keeps the single-item path from reusing a list left
					// over from a multi-selection.
					dataEntryDialogFlags.setUiArray(null);
					dataEntryDialogFlags.setVisible(true);
				
				} else {
					int row;
					dataEntryDialogFlags.setParentObject(null);
							
					// The multi-item path runs only when the dialog has a presentation object, and
					// it makes no explicit setVisible call.
					if(dataEntryDialogFlags.getPresentationObject() != null) {
							ArrayList arrayListUI = new ArrayList();
			
							for(int i=0; i<selected.length; i++){
								row = table.convertViewRowToModelRow(selected[i]);
								Object obj = getTableModel().getDataArray().get(row);
								arrayListUI.add((UniqueResidentialItem)obj);
							}
							
							((JUniqueResidentialItemFlags)dataEntryDialogFlags.getPresentationObject()).openInAddMode(arrayListUI);
					}	
				}
						
			}catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}								
		}
	}
	
	
	private class URIDialog extends JDataEntryDialog {
		public boolean updateFailed = false;
		public URIDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			setTitleForm(ItemsClientTable.this.res.getString("uri_dialog_title"));
		}
		protected JABSPresentationObject createPresentationObject() {
			// The anonymous subclass runs the normal take-out-of-circulation step, then reloads
			// the grid, so the change shows up in this table.
			return new JUniqueResidentialItem(true) {
				protected void actionTakeOutOfCirculation() {
					super.actionTakeOutOfCirculation();
					actionTakeOutOfCirculation2();
				}
			};
		}
		
		/**
		 * Treats the parent as being in modify mode when it has no parent presentation, or when
		 * the parent's mode is 2 or 3.
		 */
		protected boolean isParentInModifyMode(){
			boolean parentInModifyMode = true;
			if (tablePanel.getParentPresentationObject() != null){
				parentInModifyMode = tablePanel.getParentPresentationObject().getMode() == 2
					|| tablePanel.getParentPresentationObject().getMode() == 3;
			}
			return parentInModifyMode;
		}
		/**
		 * Reloads the data through the parent, then selects the first row and resets the dialog's
		 * record iterator; the row count is checked before the reload, so an empty table is left
		 * as it is.
		 */
		public void actionTakeOutOfCirculation2() {
			if(table.getRowCount() > 0) {
				refreshGridFromParent();
				table.setRowSelectionInterval(0, 0);
				updateIterator(table.getModelIndexIterator());
			}
		}
	}
	
	private class ReprintListener extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			try{
				if(printLabelsDlg != null) {
					printLabelsDlg.dispose();
					printLabelsDlg = null;
				}
				// The selected items are passed straight in, so the dialog receives null when
				// nothing is selected.
				printLabelsDlg = new PrintClientLabelsDialog(getParentFrame(), getSelectedProducts());
			}catch (Exception ex) {
				ExceptionHandler.handleWithDialog(ex, res.getString("Error1"));
			}								
		}		
	}
	
	   private class OnlyAssignedItemListener implements ItemListener {
	        /**
	         * Switches the model between the two lists built by the last populate; no status is
	         * reloaded.
	         */
	        public void itemStateChanged(ItemEvent ie) {
	            if (cbOnlyShowAssigned.isSelected())
	                getTableModel().setDataArray(onlyAssigned);
	            else
	                getTableModel().setDataArray(all);
	        }
	    }
	   
	    private class MoveClientItemsListener extends AbstractAction {
			private ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");
			public void actionPerformed(ActionEvent e) {
				try {
					if (moveClientItemsDlg != null) {
						moveClientItemsDlg.dispose();
						moveClientItemsDlg = null;
					}
					// Passes this panel to the move dialog along with the client and the selected
					// items.
					moveClientItemsDlg = new MoveClientItemsDialog(getParentFrame(), client, getSelectedProducts(), ItemsClientTable.this);
		        } catch(Exception ex) {
		            ExceptionHandler.handleWithDialog(ex, res.getString("Error1"));
		        }
	  		}
		}
	    
	    
	    
		/**
		 * Dialog that reprints labels for the chosen items; the label layout and the charge
		 * checkbox are set from server settings and from the customer's residential settings.
		 */
		protected class PrintClientLabelsDialog extends ABSSelectionDialog {
			ABSResourceBundle res;
			private JLabel chargeText;
			private JABSCheckBox chargeLabelsCb;
			private LabelLayoutComboBox cmbLabelLayout;
			private JLabel lblLabelLayout;

		    private ArrayList items;
			
			public PrintClientLabelsDialog() {
				this(MainFrame.getInstance(), null);
			}
			
			/**
			 * init reads the combo box and the checkbox, so it relies on initializeMainPanel
			 * having created them before it runs.
			 */
			public PrintClientLabelsDialog(Frame f, ArrayList items) {
				super(f);
				setTitle(res.getString("printClientLabelsTitle"));
				this.items = items;
				init();
				pack();
			}
			
			private void init(){
				// A CLIENTLABELLAYOUTCHOICE value of 0 locks the combo box to the preselected
				// layout; any other value lets the user pick a layout.
				int clientLabelLayoutChoice = ProxyAppServer.getInstance().getIntegerSettingValue("CLIENTLABELLAYOUTCHOICE");
				// The customer's own label layout is preselected when its residential settings
				// define one.
				if(customer.getCustomerResidentialSettings()!=null && customer.getCustomerResidentialSettings().getLabelLayout()!=null)
					cmbLabelLayout.setSelectedItem(customer.getCustomerResidentialSettings().getLabelLayout());
				if (clientLabelLayoutChoice == 0){
					cmbLabelLayout.setEnabled(false);
				}else{
					cmbLabelLayout.setEnabled(true);
				}
				
				// CHARGERESIDENTIALLABELS maps as follows: 0 or 4 gives unchecked and locked, 1 or
				// 2 gives checked and locked, 3 gives checked and editable, 5 gives unchecked and
				// editable; any other value leaves the checkbox as it was created.
				int chargeLabel = ProxyAppServer.getInstance().getIntegerSettingValue("CHARGERESIDENTIALLABELS");
				if (chargeLabel == 0 || chargeLabel == 4 ){
					chargeLabelsCb.setSelected(false);
					chargeLabelsCb.setEnabled(false);
				}else if (chargeLabel == 1 || chargeLabel == 2){
					chargeLabelsCb.setSelected(true);
					chargeLabelsCb.setEnabled(false);
				}else if(chargeLabel == 3){
					chargeLabelsCb.setSelected(true);//Customer Choice
					chargeLabelsCb.setEnabled(true);
				} else if (chargeLabel == 5){
					chargeLabelsCb.setSelected(false);//Customer Choice
					chargeLabelsCb.setEnabled(true);
				}
			}
			
			public void initializeMainPanel() throws Exception {
				res = ABSResourceBundle.getBundle("ItemsPerClient_Res");
				mainPanel = new ABSGridBagPanel();
				lblLabelLayout = new JLabel();
				lblLabelLayout.setText(res.getString("printClientLabelsLabelLayout"));
				// The factory argument 3 selects which set of layouts the combo box offers.
				cmbLabelLayout = LabelLayoutComboBox.createComboBox(3);
				cmbLabelLayout.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

				chargeLabelsCb = new JABSCheckBox(res.getString("printClientLabelsLabelCharge"));
				

				// Components are placed with row and column grid positions: the layout label and
				// combo box share row 1, and the checkbox sits under the combo box in row 2.
				mainPanel.addComponent(lblLabelLayout, 1, 1);
				mainPanel.addComponent(cmbLabelLayout, 1, 2);
				mainPanel.addComponent(chargeLabelsCb, 2, 2);
			}

		    /**
		     * The server builds the print data from the items, the workstation ID and the chosen
		     * layout's ID, and the result is sent straight to the label printer; the default
		     * cursor is restored whether this succeeds or fails.
		     */
		    protected void reprintLabels() {
		        try {
		        	ArrayList posToPrint = ProxyAppServer.getInstance().getPWBMgr().reprintLabels(items,
		            		ABSSettings.getWorkstationSettings().getID(),
		            		((PersistentObject)cmbLabelLayout.getSelectedItem()).getID());
				        		
		             ProxyAppServer.getInstance().printLabelDirectly(posToPrint );
		        	JOptionPane.showMessageDialog(this, res.getString("succ_print_label"));
		        } catch (Exception ex) {
		            ExceptionHandler.handleWithDialog(ex, res.getString("fail_print_label"));
		        } finally {
		            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		        }
		    }
		    /**
		     * Returns false without printing when no label printer is configured for the chosen
		     * layout on this workstation.
		     */
		    public boolean actionOk() {
		    	LabelPrinter codeLabelPrinter;
				try {
					codeLabelPrinter = ProxyAppServer.getInstance().getScanMgr().getConfiguredLabelPrinter(((PersistentObject)cmbLabelLayout.getSelectedItem()).getID(), ABSSettings.getWorkstationSettings().getID());
			    	if(codeLabelPrinter == null){
			    		JOptionPane.showMessageDialog(ItemsClientTable.this, res.getString("printClientLabelsLabelError"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			    		return false;
			    	}
				} catch (Exception ex) {
					// If the printer lookup throws, the exception is only logged, and the reprint
					// still runs.
					ExceptionHandler.handleWithLogOnly(ex, res.getString("Error1"));
				}
				reprintLabels();
		        return true;
		    }
		}

}
