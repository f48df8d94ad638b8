/*
 * Table of WearerBudgetTransaction records for one WearerEmployment, shown inside a
 * BudgetInfoDialog passed in as the owning frame. populate() reads the "show from" date from that
 * dialog and builds criteria on employment id and transaction date. getCollection adds the
 * employment id and loads the rows through the garment manager's genericGetAll. When a row dialog
 * closes, the owning dialog refreshes its fields. The print header describes the customer, wearer,
 * function and the date filter in use.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.WearerBudgetTransaction;
import obvatia.bl.garment.WearerEmployment;
import obvatia.forms.ABSSimpleDialog;
import obvatia.models.garment.BudgetInfoTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class BudgetHistoryTable extends JABSTablePanel{
	
	ABSResourceBundle res = ABSResourceBundle.getBundle("BudgetInfo_Res");

	protected WearerEmployment we;
	/**
	 * Date of the last populate(Date) call, possibly null; printed in the header.
	 */
	private Date showFrom;

	protected JABSPrintWOButton btnPrintWorkOrder;
	protected AbstractAction actionPrintWorkOrder = null;
	protected ABSSimpleDialog thisFrame = null;
	
	public void dialogClosed() {
		super.dialogClosed();
		// The frame is optional here, but when present it must be a BudgetInfoDialog for the cast
		// to succeed.
		if (thisFrame != null) ((BudgetInfoDialog)thisFrame).refreshFields();
	}

	public WearerEmployment getWE(){
		return we;
	}

	public BudgetHistoryTable(JABSPresentationObject parentDataEntryForm, WearerEmployment we, ABSSimpleDialog frame){
		super(false/*no filter buttons*/, 97, true, false);
		this.we = we;
		this.thisFrame = frame;

		setTitle(res.getString("titleBudgetHistoryTable"));

        // With no parent form, or a parent in mode 3, the table is forced to access level 1;
        // otherwise it takes the parent's level.
        if (parentDataEntryForm == null || parentDataEntryForm.getMode() == 3){
		    setAccessLevel(1);
        }else{
            setAccessLevel(parentDataEntryForm.getAccessLevel());
        }

		setParentPresentationObject(parentDataEntryForm);
	}


	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		BudgetTransactionDialog btd = new BudgetTransactionDialog(getAccessLevel(), tableModel);
		return btd;
	}

    public void deleteRecord(long id) throws Exception {

    }

	/**
	 * initializes tablemodel
	 */
	protected  IABSTableModel initTableModel(){
		return new BudgetInfoTableModel();
	}

	/**
	 * initializes columnmodel
	 */
	protected TableColumnModel initTableColumnModel(){
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Nine columns of 80 pixels. Model index 7 is not shown, and index 9 comes before index 8.
		tcm.addColumn(new TableColumn(0, 80));
		tcm.addColumn(new TableColumn(1, 80));
		tcm.addColumn(new TableColumn(2, 80));
		tcm.addColumn(new TableColumn(3, 80));
		tcm.addColumn(new TableColumn(4, 80));
		tcm.addColumn(new TableColumn(5, 80));
		tcm.addColumn(new TableColumn(6, 80));
		tcm.addColumn(new TableColumn(9, 80));
		tcm.addColumn(new TableColumn(8, 80));
		return tcm;
	}

	public void populate() {
		// Requires thisFrame to be a non-null BudgetInfoDialog; there is no null check on this
		// path.
		Date d = ((BudgetInfoDialog)thisFrame).getDateShowFrom();
		populate(d);
	}

	public void populate(Date d) {
		showFrom = d;
	    //get inquiryconditions
	    SelectionCriteria sc = new SelectionCriteria();
	    sc.addCondition("wearerEmployment_ID",
	    		1, Long.valueOf(we.getID()), 9);
	    // The date condition is added only for a non-null date, so null lists transactions of any
	    // date.
	    if (d != null) sc.addCondition("transactionDate",
	    		4, d, 9);

	    populate(sc);
	}


	public Collection getCollection (SelectionCriteria sc) throws Exception{
		// With no employment, or an id of 0 or less, null is returned without a server call. Null
		// criteria are replaced by new ones before the employment condition is added.
		if (we != null && we.getID() > 0){
			if (sc == null) sc = new SelectionCriteria();
			sc.addCondition("wearerEmployment_ID",
		    		1, Long.valueOf(we.getID()), 9);
			return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, WearerBudgetTransaction.class);
		}
		return null;
	}

	public ArrayList getHeaderForPrint(){
		ArrayList header = new ArrayList();

		// The header uses the parent object rather than the field we; this local shadows the field
		// and must be a WearerEmployment.
		WearerEmployment we = (WearerEmployment)getParentObject();

		header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer"),
				Long.valueOf(we.getWearer().getCustomer().getNumber()), we.getWearer().getCustomer().getName()));
		header.add(new ABSPrintGridHeaderRow(res.getString("lblWearerEmployment"),
				Long.valueOf(we.getWearer().getWearerNumber()), we.getWearer().getFullName()));
		header.add(new ABSPrintGridHeaderRow(res.getString("lblFunction"),
				we.getWearerFunction().getCode(), we.getWearerFunction().getDescription()));
		header.add(new ABSPrintGridHeaderRow(res.getString("lblShowFromDate"), showFrom, ""));

		return header;
	}

	private JFrame hiddenFrame = null;

	/**
	 * Never returns null; one hidden frame, kept by this panel, is returned when the panel has no
	 * parent frame, so dialogs always have an owner.
	 */
	public JFrame getParentFrame() {
		JFrame frame = super.getParentFrame();
		if (frame == null) {
			// Created on the first call that finds no parent frame and reused afterwards.
			if (hiddenFrame == null) hiddenFrame = new JFrame();
			return hiddenFrame;
		}
		return frame;
	}

	/**
	 * Row dialog that edits one transaction in a JBudgetTransaction screen.
	 */
	public class BudgetTransactionDialog extends JDataEntryDialog{

		/**
		 * constructor
		 */
		public BudgetTransactionDialog(int accessLevel, IABSTableModel myModel) throws Exception{
			super(accessLevel, myModel);
			this.setTitleForm(BudgetHistoryTable.this.res.getString("dlgTitle"));

			// The record navigation buttons are hidden, so the dialog shows only the row it was
			// opened on.
			btnFirst.setVisible(false);
			btnNext.setVisible(false);
			btnPrevious.setVisible(false);
			btnLast.setVisible(false);
		}

		protected JABSPresentationObject createPresentationObject(){
			JABSPresentationObject screen = new JBudgetTransaction();
			return screen;
		}
	}
}
