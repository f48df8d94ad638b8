/*
 * Shows StockValueAvgpp detail rows for one stockroom, product, size, customer and grade in a
 * table panel, loaded from the stock room manager on the application server. A caller sets the
 * filters through the seven-argument populate, which stores them in fields and reloads.
 * getCollection reads those fields along with the entire-history check box and the optional date
 * range, and toggling the box reloads with the stored filters. Rows open in a nested dialog whose
 * save button is hidden. getHeaderForPrint builds the printed header from the selections on the
 * parent JStockroomValueAvgpp form.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockValueAvgpp;
import obvatia.bl.product.SizeDefinition;
import obvatia.models.garment.StockValueAvgppTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class StockValueAvgppDetailTable extends JABSTablePanel implements
		ListSelectionListener {
	/**
	 * Loaded only in getButtonsToolBarSpecial, yet read by the constructor, the check box, the
	 * dialog and the print header, so that method must have run before any of them or getString
	 * throws on null.
	 */
	ABSResourceBundle res;
	/**
	 * Fraction digit count given to the constructor; it is 0 when the one-argument constructor is
	 * used.
	 */
	int decimals;
	
	JABSCheckBox cbShowEntireHistory;

	/**
	 * Filter values stored by populate and passed unchanged to the server query in getCollection.
	 */
	long stockroomID;
	long productID;
	long sizeID;
	long customerID;
	long gradeID;
	
	/**
	 * Optional range bounds; a null bound is sent to the server as 0.
	 */
	Date dateFrom;
	Date dateTo;
	
	//**************************************************************************************************/
	public StockValueAvgppDetailTable(JABSPresentationObject parentDataEntryForm) {
		// Delegates with a fraction digit count of 0.
		this(parentDataEntryForm, 0);
	}
	//**************************************************************************************************/
	public StockValueAvgppDetailTable(JABSPresentationObject parentDataEntryForm, int decimals) {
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
			@SuppressWarnings("unused")
			StockValueAvgpp objectAt = (StockValueAvgpp) tableModel.getObjectAt(table.convertViewRowToModelRow(table
					.getSelectedRow()));
		}
	}
	//**************************************************************************************************/
	 @Override
	protected void refreshToolbar() {
	        super.refreshToolbar();
	        // The event argument is not read, so passing null re-runs the selection handling after
	        // each toolbar refresh.
	        valueChanged(null);
	 }
	// **************************************************************************************************//
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new StockroomValueAvgppDialog(3,
				tableModel);
	}
		//**************************************************************************************************/
		protected void createAddToolPanel() {
			// getCollection reads this box's state, so this panel has to be built before the first
			// load.
			cbShowEntireHistory = new JABSCheckBox();
			cbShowEntireHistory.setText(res.getString("cbShowEntireHistory_Text"));

			cbShowEntireHistory.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Reloads using the filters stored by the last populate call, now with or
					// without the full history.
					populate(getSelectionCriteriaFromDB());
				}
			});
			
			addToolPanel = new JPanel();
			addToolPanel.add(cbShowEntireHistory);
		}
		//**************************************************************************************************/
		// **************************************************************************************************//
		   protected ArrayList getButtonsToolBarSpecial() {
		        // Apart from loading the shared bundle into res, this returns an empty list, so
		        // the table adds no extra toolbar buttons.
		        res = ABSResourceBundle.getBundle("StockValueFifo_Res");

		        ArrayList listToolBar = new ArrayList();
		        return listToolBar;
		    }    
		   // **************************************************************************************************//
	@Override
	public void deleteRecord(long id) throws Exception {
	}
	// **************************************************************************************************//
	@Override
	protected IABSTableModel initTableModel() {
		return new StockValueAvgppTableModel();
	}
	//**************************************************************************************************/
	@Override
	protected TableColumnModel initTableColumnModel() {
		// Nine columns bound to model indexes 0 to 8, each 80 pixels wide; the table model must
		// supply at least that many.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 80));
		tcm.addColumn(new TableColumn(1, 80));
		tcm.addColumn(new TableColumn(2, 80));
		tcm.addColumn(new TableColumn(3, 80));		
		tcm.addColumn(new TableColumn(4, 80));		tcm.addColumn(new TableColumn(5, 80));
		tcm.addColumn(new TableColumn(6, 80));
		tcm.addColumn(new TableColumn(7, 80));
		tcm.addColumn(new TableColumn(8, 80));
		return tcm;
	}
	//**************************************************************************************************/
	/**
	 * @param stockroomID
	 * @param productID
	 * @param sizeID
	 */
	public void populate(long stockroomID, long productID, long sizeID, long customerID, long gradeID, Date dateFrom, Date dateTo) {
		// The filters are stored before the reload because getCollection reads these fields rather
		// than taking parameters.
		this.stockroomID = stockroomID;
		this.productID = productID;
		this.sizeID = sizeID;
		this.customerID = customerID;
		this.gradeID = gradeID;
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
		populate(this.getSelectionCriteriaFromDB());
	}
	//**************************************************************************************************/
	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// Null dates become 0. For example, with dateFrom null and dateTo set, the call sends 0 as
		// the start and the converted dateTo as the end.
		return ((ProxyAppServer.getInstance().getStockRoomMgr()).getAllStockValueAvgppDetails(stockroomID, productID, sizeID, customerID, gradeID, cbShowEntireHistory.isSelected(), (dateFrom != null) ? ABSUtil.fromDateToLong(dateFrom) : 0, (dateTo != null) ? ABSUtil.fromDateToLong(dateTo) : 0, sc));
	}
	//**************************************************************************************************/
	private class StockroomValueAvgppDialog extends JDataEntryDialog {
		public StockroomValueAvgppDialog(int accessLevel, IABSTableModel myModel)
				throws Exception {
			super(accessLevel, myModel);
			this.setTitleForm(res.getString("Stockroom_Value_AVGPP_"));
		}
		//**************************************************************************************************/
		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JStockValueAvgppDetail();
		}
		//**************************************************************************************************/
		@Override
		protected void refreshToolbar() {
			super.refreshToolbar();
			// Hiding save leaves the dialog for viewing only.
			btnSave.setVisible(false);
		}
	}
	//**************************************************************************************************/
	protected void configureTable() {
		table.getSelectionModel().addListSelectionListener(this);
		// Rows are initially sorted on column 0.
		table.addSortCriteria(0, false, false);
	}
	@Override
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		// The cast requires the parent presentation object to be a JStockroomValueAvgpp; any other
		// parent throws ClassCastException here.
		JStockroomValueAvgpp parentPres=(JStockroomValueAvgpp)getParentPresentationObject();
		header.add(new ABSPrintGridHeaderRow(res.getString("Stockroom"),parentPres.stockroom.getCode(),parentPres.stockroom.getName()));
		header.add(new ABSPrintGridHeaderRow(res.getString("Product1"),parentPres.product.getCode(),parentPres.product.getDescription(ABSSettings.getCurrentLanguage())));
		header.add(new ABSPrintGridHeaderRow(res.getString("Size"),((SizeDefinition)parentPres.cmbSize.getSelectedItem()).getCode(),((SizeDefinition)parentPres.cmbSize.getSelectedItem()).getDescription(ABSSettings.getCurrentLanguage())));
		// Selector value 1 adds an all-products row and 2 adds the selected customer's number and
		// name; any other value adds nothing. The header therefore has three or four rows.
		switch(parentPres.rbSelect.getSelectedValue()){
			case 1:	header.add(new ABSPrintGridHeaderRow(res.getString("All_products"),"",""));
				break;
			case 2:	header.add(new ABSPrintGridHeaderRow(res.getString("Related_to_customer"),parentPres.srfCustomer.getSelectedCustomer().getNumber(),parentPres.srfCustomer.getSelectedCustomer().getName()));
				break;
		}
		return header;
	}

	/**
	 * @return the dateFrom
	 */
	public Date getDateFrom() {
		return dateFrom;
	}

	/**
	 * @param dateFrom the dateFrom to set
	 */
	public void setDateFrom(Date dateFrom) {
		// Only stores the value; populate must be called to reload with it.
		this.dateFrom = dateFrom;
	}

	/**
	 * @return the dateTo
	 */
	public Date getDateTo() {
		return dateTo;
	}

	/**
	 * @param dateTo the dateTo to set
	 */
	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}


	
}
