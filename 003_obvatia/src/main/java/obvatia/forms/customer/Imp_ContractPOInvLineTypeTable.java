/*
 * Shows imported invoice line type records per contract PO in a table, filtered by status
 * checkboxes and a date range in a header panel. getCollection first checks the dates with
 * isObjectValid, then adds one condition per status and per enabled, non-empty date field, and
 * loads the records through the customer manager from ProxyAppServer. On each selection change,
 * valueChanged enables the reprocess button only when every selected row has status 3.
 * Reprocessing sends the selected IDs as one parenthesised list and then reloads with
 * populateLastSelectionCriteria. setDateFieldsState turns the date pickers off when only New is
 * checked.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Imp_ContractPOInvLineType;
import obvatia.models.customer.Imp_ContractPOInvLineTypeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSLoadButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class Imp_ContractPOInvLineTypeTable extends JABSTablePanel implements ListSelectionListener {

		/**
		 * Label bundle for this table; createHeaderPanel replaces it with the Imp_ContractPO_Res
		 * bundle, so later lookups use that bundle.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("Imp_ContractPOInvLineType_Res");

		protected JLabel lblStatus;
		private JABSCheckBox cbNew;
		private JABSCheckBox cbError;
		private JABSCheckBox cbImported;
		
		protected JLabel lblFromDate;
		protected JABSDateField dfFromDate;

		protected JLabel lblToDate;
		protected JABSDateField dfToDate;
		
		protected JABSLoadButton btnLoad;
		
		protected JABSButton btnReprocess;

		//Dialog form

		protected Imp_ContractPOInvLineTypeDialog imp_ContractPOInvLineTypeDialog = null;

		/**
		 * Multiple-interval selection lets several rows be reprocessed at once, and registering
		 * this panel as the selection listener lets valueChanged update btnReprocess on every
		 * selection change.
		 */
		public Imp_ContractPOInvLineTypeTable(Frame f)  {
			super(true, 118);
			setTitle(res.getString("titleImportInvoiceLineTypePerPO"));
		  table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      table.getSelectionModel().addListSelectionListener((ListSelectionListener)this);      
			populate();
		}

		/**
		 * Returns null without querying when isObjectValid fails; that method has already shown
		 * the error dialog. Each status condition is always added with its checkbox's boolean, so
		 * an unchecked box is sent as false rather than left out.
		 */
		public Collection getCollection(SelectionCriteria conditions) throws Exception {
			if (isObjectValid()){
				if (conditions == null){
					conditions = new SelectionCriteria();
				}
				conditions.addCondition("statusNew", 1, cbNew.isSelected(), 9);
				conditions.addCondition("statusError", 1, cbError.isSelected(), 9);
				conditions.addCondition("statusImported", 1, cbImported.isSelected(), 9);
				// Dates are only sent when the field is enabled and filled, so with only New
				// checked, setDateFieldsState has disabled them and no date range applies.
				if(dfFromDate.isEnabled() && dfFromDate.getDate()!= null){
					conditions.addCondition("fromDate", 1, dfFromDate.getDate(), 9);
				}
				if(dfToDate.isEnabled() && dfToDate.getDate()!= null){
					conditions.addCondition("toDate", 1, dfToDate.getDate(), 9);
				}
				return ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(conditions, Imp_ContractPOInvLineType.class);
			}else
				return null;
		}

		/**
		 * Removes the record with this ID through the customer manager's generic delete for this
		 * record type.
		 */
		public void deleteRecord(long id) throws Exception {
			ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, Imp_ContractPOInvLineType.class);
		}

		protected DataEntryFormIC createDataEntryDialog() throws Exception {
			// Kept in a field so actionDestroy can dispose of it when the panel is torn down.
			imp_ContractPOInvLineTypeDialog = new Imp_ContractPOInvLineTypeDialog(getAccessLevel(), tableModel);
			return imp_ContractPOInvLineTypeDialog;
		}

		 protected IABSTableModel initTableModel() {
			 Imp_ContractPOInvLineTypeTableModel tm = new Imp_ContractPOInvLineTypeTableModel();
			 return tm;
		 }

		protected TableColumnModel initTableColumnModel(){
			TableColumnModel tcm = new DefaultTableColumnModel();
	
			// Each column is bound to a model index from 0 to 4, with preferred widths of 75, 300,
			// 150, 150 and 150 pixels.
			tcm.addColumn(new TableColumn(0,75));
			tcm.addColumn(new TableColumn(1,300));
			tcm.addColumn(new TableColumn(2,150));
			tcm.addColumn(new TableColumn(3,150));
			tcm.addColumn(new TableColumn(4,150));
			return tcm;
		}
		
		/**
		 * Here reprocess is enabled whenever at least one row is selected; valueChanged applies
		 * the stricter all-rows-in-error rule on each selection change.
		 */
		protected void refreshToolbar(){
			super.refreshToolbar();
			if (btnReprocess != null){
				btnReprocess.setEnabled(table.getSelectedRows().length > 0);
			}
		}
		
		/**
		 * Builds the single extra toolbar button; if res is still null at this point, it falls
		 * back to the Imp_ContractPO_Res bundle. Exceptions from reprocessing go to
		 * ExceptionHandler instead of escaping the event thread.
		 */
		protected ArrayList getButtonsToolBarSpecial(){
			ArrayList listToolBar = new ArrayList();

			if(res == null){
				res = ABSResourceBundle.getBundle("Imp_ContractPO_Res");		
		}


			btnReprocess = new JABSButton(true);
			btnReprocess.setText(res.getString("btnReProcess"));
			btnReprocess.setToolTipText(res.getString("btnReProcess"));
			btnReprocess.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
			btnReprocess.setFocusPainted(false);
			btnReprocess.setTABTraverseable(false);
			btnReprocess.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					try{
						actionReprocessSelectedRows();
					} catch (Exception ex) {
						ExceptionHandler.handle(ex);
					}
				}
			});
			listToolBar.add(btnReprocess);

			return listToolBar;

		}
		/**
		 * Starts with Error checked, New and Imported unchecked, and both date fields enabled and
		 * set to today. The status row holds New and Error stacked in a sub-panel, then Imported;
		 * the date row sits below it, and the Load button is placed to the right.
		 */
		protected void createHeaderPanel(){
			
			res = ABSResourceBundle.getBundle("Imp_ContractPO_Res");

			headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		lblStatus = new JLabel();
		lblStatus.setText(res.getString("lblStatus"));
		lblStatus.setPreferredSize(obvatia.swing.ABSGridBagPanel.SHORT_FIELD);
		cbNew = new JABSCheckBox(res.getString("cbNew"));
		cbNew.setSelected(false);
		cbNew.setPreferredSize(obvatia.swing.ABSGridBagPanel.SHORT_FIELD);
		cbNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				setDateFieldsState();

			}
		});
		cbError = new JABSCheckBox(res.getString("cbError"));
		cbError.setSelected(true);
		cbError.setPreferredSize(obvatia.swing.ABSGridBagPanel.SHORT_FIELD);
		cbError.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				setDateFieldsState();
			}
		});
		cbImported = new JABSCheckBox(res.getString("cbImported"));
		cbImported.setSelected(false);
		cbImported.setPreferredSize(obvatia.swing.ABSGridBagPanel.SHORT_FIELD);
		cbImported.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Checking Imported makes both dates mandatory in the fields themselves, matching
				// the check in isObjectValid.
				dfFromDate.setNotNull(cbImported.isSelected());
				dfToDate.setNotNull(cbImported.isSelected());
				setDateFieldsState();
			}
		});
		
		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate"));
		dfFromDate = new JABSDateField(Calendar.getInstance());
		dfFromDate.setEnabled(true);
		dfFromDate.setPreferredSize(obvatia.swing.ABSGridBagPanel.MEDIUM_FIELD);
		lblFromDate.setLabelFor(dfFromDate);

		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblToDate"));
		lblToDate.setPreferredSize(obvatia.swing.ABSGridBagPanel.MEDIUM_FIELD);
		dfToDate = new JABSDateField(Calendar.getInstance());
		dfToDate.setEnabled(true);
		dfToDate.setPreferredSize(obvatia.swing.ABSGridBagPanel.MEDIUM_FIELD);
		lblToDate.setLabelFor(dfToDate);
		
		btnLoad = new JABSLoadButton();
		btnLoad.setPreferredSize(new Dimension(150, 31));
		btnLoad.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				try {
					// Loading only happens when the dates pass validation; otherwise isObjectValid
					// has already shown its message.
					if (isObjectValid()){
						populateLastSelectionCriteria();
					}
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
			}
		});

		ABSGridBagPanel leftPanelUp = new ABSGridBagPanel();
		leftPanelUp.addFilledComponent(cbNew,1,1);
		leftPanelUp.addFilledComponent(cbError,1,2);
		
		ABSGridBagPanel leftPanel = new ABSGridBagPanel();
		leftPanel.addComponent(lblStatus,1,1);
		leftPanel.addComponent(leftPanelUp,1,2);
		leftPanel.addComponent(cbImported,1,3);
		leftPanel.addComponent(lblFromDate,2,1);
		leftPanel.addComponent(dfFromDate,2,2);
		leftPanel.addComponent(lblToDate,2,3);
		leftPanel.addComponent(dfToDate,2,4);
		
		ABSGridBagPanel myPanel = new ABSGridBagPanel();
		myPanel.addFilledComponent(leftPanel,1,1);
		myPanel.addFilledComponent(btnLoad,1,2);

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout());
		centerPanel.add(myPanel, BorderLayout.CENTER);

		headerPanel.add(centerPanel);
		}
		/**
		 * Rejects a start date later than the end date; for example, a from date of the 6th with a
		 * to date of the 5th compares above zero and fails, while equal dates pass. With Imported
		 * checked, both dates are required, and the message names the start date first if both are
		 * missing.
		 */
		public boolean isObjectValid(){
			//Check the dates are valid
			Date startDate = dfFromDate.getDate();
			Date endDate = dfToDate.getDate();
			if (startDate != null && endDate !=null){
				if (ABSUtil.compareSQLDates(startDate, endDate) > 0 ){
					JOptionPane.showMessageDialog(this, res.getString("msgStartDateShouldBe"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						return false;
				}
			}
			
			if (cbImported.isSelected()) {
				if(startDate == null || endDate == null){
					JOptionPane.showMessageDialog(this, (startDate == null ? res.getString("startDateMandatory") : res.getString("endDateMandatory")), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}

			return true;
		}
		
		/*
		 * If all checkboxes are unchecked except the New checkbox then the pickers are disabled,
		 * otherwise they are enabled and, when re-enabled, their date defaults to today
		 * */
		public void setDateFieldsState(){
			
			// Only the New-only combination disables the pickers. They are re-enabled and reset to
			// today only when both are currently disabled, so switching between other combinations
			// keeps the dates the user entered.
			if(cbNew.isSelected() && !cbError.isSelected() && !cbImported.isSelected()){
				dfFromDate.setEnabled(false);
				dfToDate.setEnabled(false);
			}else if(!dfFromDate.isEnabled() && !dfToDate.isEnabled()){
				dfFromDate.setEnabled(true);
				dfFromDate.setDate(new java.sql.Date(Calendar.getInstance().getTimeInMillis()));
				dfToDate.setEnabled(true);
				dfToDate.setDate(new java.sql.Date(Calendar.getInstance().getTimeInMillis()));
			}
			
		}
		
		/**
		 * Disposes of the cached entry dialog before the superclass teardown, so a later call
		 * builds a fresh one.
		 */
		public boolean actionDestroy(boolean poolJPO) { 
			if (imp_ContractPOInvLineTypeDialog != null) {
			  imp_ContractPOInvLineTypeDialog.dispose();
			  imp_ContractPOInvLineTypeDialog = null;
			}
			return super.actionDestroy(poolJPO);
		}
		
		/**
		 * The flag starts true only when something is selected, and any row whose status is not 3
		 * clears it and stops the loop. Selecting rows with statuses 3 and 3 enables reprocess,
		 * while 3 and 1 disables it. View rows are converted to model rows because sorting can
		 * reorder the view.
		 */
		public void valueChanged( ListSelectionEvent e ){
			int[] selectedRows = table.getSelectedRows();
			boolean isGeneralStatusError = selectedRows.length > 0;
			for (int i = 0; i < selectedRows.length; i++){
	    	Imp_ContractPOInvLineType imp_ContractPOInvLineType = (Imp_ContractPOInvLineType) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
	    	// status 3 is the error status
	    	if (imp_ContractPOInvLineType.getStatus() != 3){
	    		isGeneralStatusError = false;
	    		break;
	    	}
			}
			btnReprocess.setEnabled(isGeneralStatusError);
		}

		/**
		 * Builds a list such as "(0 ,12 ,15)" for selected IDs 12 and 15. The leading 0 means an
		 * empty selection still yields the well-formed list "(0)". The table then reloads with the
		 * last criteria so updated statuses show.
		 */
		public void actionReprocessSelectedRows() throws Exception {
			int[] selectedRows = table.getSelectedRows();
			StringBuffer ids = new StringBuffer("(0");
			for (int i = 0; i < selectedRows.length; i++){
				Imp_ContractPOInvLineType imp_ContractPOInvLineType = (Imp_ContractPOInvLineType) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRows[i]));
	    	ids.append(" ," + imp_ContractPOInvLineType.getID());
			}
			ids.append(")");
			ProxyAppServer.getInstance().getCustomerMgr().reprocessImp_ContractPOInvLineType(ids.toString());
			populateLastSelectionCriteria();
		}

		/**
		 * Entry dialog over the same table model; its form fields come from the
		 * JImp_ContractPOInvLineType presentation object.
		 */
		private class Imp_ContractPOInvLineTypeDialog extends JDataEntryDialog {
			public Imp_ContractPOInvLineTypeDialog(int accessLevel, IABSTableModel myModel) throws Exception {
       	super(accessLevel, myModel, true);
       	setTitleForm(res.getString("titleContractPOILTImport"));
			}			
			protected JABSPresentationObject createPresentationObject(){
				return new JImp_ContractPOInvLineType();
			}
		}

	/**
	 * Processes one record, the first selected row, passing its ID and system user ID. A returned
	 * status of 3 shows an error message, and the table reloads whether or not processing
	 * succeeded.
	 */
	public void actionProcessDirectSelectedRows() throws Exception {
		int selectedRow = table.getSelectedRow();
	    Imp_ContractPOInvLineType imp_ContractPOInvLineType = (Imp_ContractPOInvLineType) tableModel.getObjectAt(table.convertViewRowToModelRow(selectedRow));
	    int status =  ProxyAppServer.getInstance().getCustomerMgr().processDirectImp_ContractPOInvLnType(imp_ContractPOInvLineType.getID(), imp_ContractPOInvLineType.getSystemUserID());
	    // status 3 is the error status
	    if (status == 3){
			  JOptionPane.showMessageDialog(this, res.getString("msgErrorProcessing"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	    }
    	populateLastSelectionCriteria();
	}
	}
