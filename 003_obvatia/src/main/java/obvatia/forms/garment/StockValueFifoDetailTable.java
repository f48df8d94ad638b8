/*
 * Shows StockValueFifo detail rows for a stockroom, product, size and customer in a table panel,
 * loaded from the stock room manager on the application server. populate stores the filters and
 * reloads, and getCollection sends them with the entire-history check box; toggling the box
 * reloads with the stored filters. Each selection change enables a split button only for a row
 * holding more than one unit of actual stock. That button opens one SplitStockValueFifoDialog for
 * the selected row, which is disposed when another split opens or the panel is destroyed. Column 3
 * amounts are right-aligned with a fixed number of fraction digits.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockValueFifo;
import obvatia.bl.product.SizeDefinition;
import obvatia.models.garment.StockValueFifoTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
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
import obvatia.util.SelectionCriteria;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class StockValueFifoDetailTable extends JABSTablePanel implements
		ListSelectionListener {
	/**
	 * Loaded only in getButtonsToolBarSpecial, yet read by the constructor and every other text
	 * lookup, so that method must have run first or getString throws on null.
	 */
	ABSResourceBundle res;
	/**
	 * Fraction digits used by AmountCellRenderer and passed to the split dialog; the one-argument
	 * constructor sets 0.
	 */
	int decimals;
	
	JABSCheckBox cbShowEntireHistory;

	/**
	 * Created in getButtonsToolBarSpecial; valueChanged dereferences it, so the toolbar must exist
	 * before any selection event or refresh.
	 */
	JABSButton btnSplitLine;

	long stockroomID;
	long productID;
	long sizeID;
	long customerID;
	
	/**
	 * Holds the one open split dialog, or null before the first split.
	 */
	SplitStockValueFifoDialog splitDialog;
	
	//**************************************************************************************************/
	public StockValueFifoDetailTable(JABSPresentationObject parentDataEntryForm) {
		this(parentDataEntryForm, 0);
	}
	//**************************************************************************************************/
	public StockValueFifoDetailTable(JABSPresentationObject parentDataEntryForm, int decimals) {
		super(false, 114);
		this.setParentPresentationObject(parentDataEntryForm);
		this.setAccessLevel(parentDataEntryForm.getAccessLevel());
		this.setTitle(res.getString("titleProducts"));
		this.decimals = decimals;		
	}
	//**************************************************************************************************/
	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (btnModify.isEnabled()) {
			// The view row is converted to a model row because sorting can make the two orders
			// differ.
			StockValueFifo obj = (StockValueFifo) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
			// Splitting needs at least two units: a quantity of 1 leaves the button disabled and 3
			// enables it. An empty selection gives no object, and the button also stays disabled.
			btnSplitLine.setEnabled(obj != null && obj.getQtyActualStock() > 1);
		} else {
			// Without modify rights, or with modify disabled, splitting is never offered.
			btnSplitLine.setEnabled(false);
		}
	}
	//**************************************************************************************************/
	 @Override
	protected void refreshToolbar() {
	        super.refreshToolbar();
	        // The event argument is not read, so null is passed to re-evaluate the split button
	        // after each toolbar refresh.
	        valueChanged(null);
	 }
	// **************************************************************************************************//
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The dialog gets this panel's own access level.
		return new StockroomValueFifoDialog(getAccessLevel(),
				tableModel);
	}
		//**************************************************************************************************/
		protected void createAddToolPanel() {
			// getCollection reads this box's state, so the panel has to be built before the first
			// load.
			cbShowEntireHistory = new JABSCheckBox();
			cbShowEntireHistory.setText(res.getString("cbShowEntireHistory_Text"));

			cbShowEntireHistory.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Reloads using the filters from the last populate call, now with or without
					// the full history.
					populate(getSelectionCriteriaFromDB());
				}
			});
			
			addToolPanel = new JPanel();
			addToolPanel.add(cbShowEntireHistory);
		}
		//**************************************************************************************************/
		// **************************************************************************************************//
		   protected ArrayList getButtonsToolBarSpecial() {
		        res = ABSResourceBundle.getBundle("StockValueFifo_Res");

		        ArrayList listToolBar = new ArrayList();
                // The split button is the only extra toolbar entry, and its handler always acts on
                // the current selection.
                btnSplitLine = new JABSButton(true);
                btnSplitLine.setText(res.getString("btnSplitLine_Text"));
                btnSplitLine.setTABTraverseable(false);
                btnSplitLine.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Stockvaluationsplit.gif"));
                btnSplitLine.addActionListener(new java.awt.event.ActionListener() {
                            public void actionPerformed(java.awt.event.ActionEvent e) {
                                actionSplitLine();
                            }
                        });
		        listToolBar.add(btnSplitLine);
		        return listToolBar;
		    }    
		   // **************************************************************************************************//
	@Override
	public void deleteRecord(long id) throws Exception {
	}
	// **************************************************************************************************//
	@Override
	protected IABSTableModel initTableModel() {
		return new StockValueFifoTableModel();
	}
	//**************************************************************************************************/
	@Override
	protected TableColumnModel initTableColumnModel() {
		// Eight columns bound to model indexes 0 to 7, each 80 pixels wide.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 80));
		tcm.addColumn(new TableColumn(1, 80));
		tcm.addColumn(new TableColumn(2, 80));
		tcm.addColumn(new TableColumn(3, 80));
		tcm.addColumn(new TableColumn(4, 80));
		tcm.addColumn(new TableColumn(5, 80));
		tcm.addColumn(new TableColumn(6, 80));
		tcm.addColumn(new TableColumn(7, 80));
		return tcm;
	}
	//**************************************************************************************************/
	/**
	 * @param stockroomID
	 * @param productID
	 * @param sizeID
	 */
	public void populate(long stockroomID, long productID, long sizeID, long customerID) {
		// The filters are stored before the reload because getCollection reads these fields
		// instead of taking parameters.
		this.stockroomID = stockroomID;
		this.productID = productID;
		this.sizeID = sizeID;
		this.customerID = customerID;
		populate(this.getSelectionCriteriaFromDB());
	}
	//**************************************************************************************************/
	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// Unlike the date-filtered variants, only the four IDs and the history flag narrow the
		// query.
		return ((ProxyAppServer.getInstance().getStockRoomMgr()).getAllStockValueFifoDetails(stockroomID, productID, sizeID, customerID, cbShowEntireHistory.isSelected(), sc));
	}
	//**************************************************************************************************/
	private class StockroomValueFifoDialog extends JDataEntryDialog {
		public StockroomValueFifoDialog(int accessLevel, IABSTableModel myModel)
				throws Exception {
			super(accessLevel, myModel);
			this.setTitleForm(res.getString("Stockroom_Value_FIFO_"));
		}
		//**************************************************************************************************/
		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JStockValueFifoDetail();
		}
	}
	//**************************************************************************************************/
	protected void configureTable() {
		// Only column 3 gets the amount renderer; the other columns keep the table's defaults.
		table.setCellRenderer(3, new AmountCellRenderer());
		table.getSelectionModel().addListSelectionListener(this);
		table.addSortCriteria(0, false, false);
	}
	
	class AmountCellRenderer extends DefaultTableCellRenderer {		
		public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col){
		      		     		      
		      // A cell renderer is reused for every cell, so the alignment is set on each call.
		      setHorizontalAlignment(JLabel.RIGHT);
		      
		      if (value == null) {		    	 
		    	  // An empty cell renders blank, and its tooltip is cleared so no tooltip from a
		    	  // previously rendered cell remains.
		    	  java.awt.Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
		    	  		      
		          setToolTipText(null);
		          
		          return comp;
		      } else {
		    	  // Column 3 values must be Double; any other type throws ClassCastException here.
		    	  Double amount = (Double)value;
		    	  
			      // A fresh default-locale format is built for each cell.
			      NumberFormat numberFormat = NumberFormat.getInstance();
			    		            
			      // Equal minimum and maximum give exactly `decimals` digits. With 2, the value
			      // 1234.5 renders as 1,234.50 in a locale that groups with commas; with 0, the
			      // value 1234.6 renders as 1,235.
			      numberFormat.setMaximumFractionDigits(decimals);
			      numberFormat.setMinimumFractionDigits(decimals);   		            
			    		      		      
			      java.awt.Component comp = super.getTableCellRendererComponent(table, numberFormat.format(amount.doubleValue()), isSelected, hasFocus, row, col);
			      		            		        
			      return comp;
		      }
		}
	}
	//**************************************************************************************************/
	protected void actionSplitLine() {
        // Any earlier split dialog is disposed, so at most one stays open.
        if (splitDialog != null)
        	splitDialog.dispose();
        // The dialog receives the ID of the selected row's StockValueFifo. This needs a selected
        // row, which holds whenever the button is enabled.
        splitDialog = new SplitStockValueFifoDialog(this.getParentFrame(), (JStockroomValueFifo) this.getParentPresentationObject(), this.decimals, ((StockValueFifo) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()))).getID());
        splitDialog.setVisible(true);
	}
    //**************************************************************************************************//
    public boolean actionDestroy(boolean poolJPO) {
    	// Disposes the split dialog before the panel itself is torn down, so the dialog does not
    	// outlive its parent.
    	if (splitDialog != null)
    		splitDialog.dispose();
        return super.actionDestroy(poolJPO);
    }
	@Override
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		// The cast requires the parent presentation object to be a JStockroomValueFifo; any other
		// parent throws ClassCastException here.
		JStockroomValueFifo parentPres=(JStockroomValueFifo)getParentPresentationObject();
		header.add(new ABSPrintGridHeaderRow(res.getString("Stockroom"),parentPres.stockroom.getCode(),parentPres.stockroom.getName()));
		header.add(new ABSPrintGridHeaderRow(res.getString("Product1"),parentPres.product.getCode(),parentPres.product.getDescription(ABSSettings.getCurrentLanguage())));
		header.add(new ABSPrintGridHeaderRow(res.getString("Size"),((SizeDefinition)parentPres.cmbSize.getSelectedItem()).getCode(),((SizeDefinition)parentPres.cmbSize.getSelectedItem()).getDescription(ABSSettings.getCurrentLanguage())));
		// Selector value 1 adds an all-products row and 2 adds the customer's number and name; any
		// other value adds nothing, leaving three header rows.
		switch(parentPres.rbSelect.getSelectedValue()){
			case 1:	header.add(new ABSPrintGridHeaderRow(res.getString("All_products"),"",""));
				break;
			case 2:	header.add(new ABSPrintGridHeaderRow(res.getString("Related_to_customer"),parentPres.srfCustomer.getSelectedCustomer().getNumber(),parentPres.srfCustomer.getSelectedCustomer().getName()));
				break;
		}
		return header;
	}


	
}
