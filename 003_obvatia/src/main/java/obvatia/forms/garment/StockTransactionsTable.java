/*
 * Shows the transactions of the stock definition that the parent form has open, read-only, with no
 * dialog and no delete. populate(grade, date) stores the two filters in fields and reloads.
 * getCollection then builds new criteria from those fields on each reload.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockTransaction;
import obvatia.models.garment.StockTransactionsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The stock transactions of the stock item shown by the parent form, for one quality grade (or all
 * grades when none is given) from a start date on (or all dates when none is given).
 */
public class StockTransactionsTable extends JABSTablePanel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("InquiryStockQuantity_Res");

	/**
	 * The grade and date persist between reloads, so a plain populate() uses the last filters
	 * given.
	 */
	private QualityGrade quality;
	private Date startDate;

	public StockTransactionsTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 96);
		setTitle(res.getString("titleStockTransactions"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	public void deleteRecord(long id) throws Exception {
	}

	protected IABSTableModel initTableModel() {
		return new StockTransactionsTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		// Widths of the eight model columns in model order.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 90));
		tcm.addColumn(new TableColumn(1, 180));
		tcm.addColumn(new TableColumn(2, 80));
		tcm.addColumn(new TableColumn(3, 70));
		tcm.addColumn(new TableColumn(4, 90));
		tcm.addColumn(new TableColumn(5, 90));
		tcm.addColumn(new TableColumn(6, 90));
		tcm.addColumn(new TableColumn(7, 130));
		return tcm;
	}

	public QualityGrade getQuality() {
		return quality;
	}

	public Date getStartDate() {
		return startDate;
	}

	/** Reloads the transactions for the given grade and start date. */
	public void populate(QualityGrade quality, Date startDate) {
		this.quality = quality;
		this.startDate = startDate;
		// The fields are set before populate() because getCollection reads them during the reload.
		populate();
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// No query runs while the parent form has no object or an unsaved one (ID 0 or below); the
		// grid then gets null.
		if (getParentPresentationObject() == null || getParentPresentationObject().getCurrentObject() == null
				|| getParentPresentationObject().getCurrentObject().getID() <= 0)
			return null;
		// The sc argument is not used; only the parent ID and these fields filter.
		SelectionCriteria conditions = new SelectionCriteria();
		conditions.addCondition("stockDefinitionPerItem", SelectionCriteria.EQUAL,
				Long.valueOf(getParentPresentationObject().getCurrentObject().getID()), SelectionCriteria.AND);
		if (quality != null)
			conditions.addCondition("Grade Code", SelectionCriteria.EQUAL, Long.valueOf(quality.getID()), SelectionCriteria.AND);
		if (startDate != null)
			conditions.addCondition("transactionDate", 4, startDate, SelectionCriteria.AND);
		return ProxyAppServer.getInstance().getStockRoomMgr().genericGetAll(conditions, StockTransaction.class);
	}
}
