package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNoteVO;
import obvatia.models.delivery.DeliveryVariationsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSEditableTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The delivery variations (product quantities to deliver) of one distribution point, edited in
 * the grid and stored with the distribution point; packing notes are generated from them and
 * their scrutiny is approved from here.
 */
public class DeliveryVariationsChildTable extends JABSTablePanel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryVariations_Res");
	private final long processingBuID;
	private final long internalBuID;
	private final boolean calledFromORS;
	private Customer customer;
	private long distributionPointID = -1;

	public DeliveryVariationsChildTable(JABSPresentationObject parentDataEntryForm, long processingBuID, long internalBuID,
			boolean calledFromORS) {
		super(false, 96);
		this.processingBuID = processingBuID;
		this.internalBuID = internalBuID;
		this.calledFromORS = calledFromORS;
		setParentPresentationObject(parentDataEntryForm);
		setTitle(res.getString("Title"));
	}

	/**
	 * Numbers the notes within their department in the order given: the result holds the number
	 * of notes per department ID at index 0 and the notes (as PackingNoteVO, with their sequence)
	 * at index 1.
	 */
	public static ArrayList calculateSequencePerDepartment(ArrayList notes) {
		HashMap<Long, Integer> totals = new HashMap<Long, Integer>();
		ArrayList<PackingNoteVO> vos = new ArrayList<PackingNoteVO>();
		for (Object note : notes) {
			PackingNoteVO vo = PackingNoteVO.extractVO(note);
			if (vo == null) {
				continue;
			}
			Long department = Long.valueOf(vo.getDepartmentID());
			int sequence = totals.containsKey(department) ? totals.get(department).intValue() + 1 : 1;
			totals.put(department, Integer.valueOf(sequence));
			vo.setSequence(sequence);
			vos.add(vo);
		}
		ArrayList result = new ArrayList();
		result.add(totals);
		result.add(vos);
		return result;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	/** The variations of the distribution point. */
	public void populate(long distributionPointID) {
		this.distributionPointID = distributionPointID;
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("distributionPoint", 1, Long.valueOf(distributionPointID), 9);
		if (processingBuID > 0) {
			sc.addCondition("processBusinessUnit", 1, Long.valueOf(processingBuID), 9);
		}
		populate(sc);
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return distributionPointID <= 0 ? null : ProxyAppServer.getInstance().getDeliveryMgr().getAllDeliveryVariations(sc, calledFromORS);
	}

	/** Whether rows were added or changed since the variations were read. */
	public boolean areNewRowsInTable() {
		return ((ABSEditableTableModel) tableModel).isSomethingChanged();
	}

	/** Stores the changed variations with the distribution point; false when that failed. */
	public boolean actionSave() {
		if (distributionPointID > 0 && areNewRowsInTable()) {
			try {
				ProxyAppServer.getInstance().getDeliveryMgr().storeDeliveryVariations(distributionPointID, tableModel.getDataArray());
				((ABSEditableTableModel) tableModel).setSomethingChanged(false);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
				return false;
			}
		}
		return true;
	}

	/** The toolbar with its buttons usable or, when not enabled, read-only. */
	public void refreshToolbar(boolean enabled) {
		adjustToolbarButtons(!enabled);
	}

	protected void refreshToolbar() {
		super.refreshToolbar();
	}

	public void approveScrutiny(Date date, boolean allReferences, String reference) throws Exception {
		ProxyAppServer.getInstance().getDeliveryMgr().approveScrutiny(distributionPointID, date, allReferences, reference);
		populate(distributionPointID);
	}

	public void generatePackingNotes(Date deliveryDate, boolean allDepartments, int deliveriesType, String reference,
			boolean printTransportLabels, String pnRemark, String dnRemark, boolean prePackingNotes, boolean splitByReference,
			long nrOfContainers) throws Exception {
		ProxyAppServer.getInstance().getDeliveryMgr().generatePackingNotesFromDeliveryVariations(distributionPointID, processingBuID,
				internalBuID, deliveryDate, allDepartments, deliveriesType, reference, printTransportLabels, pnRemark, dnRemark,
				prePackingNotes, splitByReference, nrOfContainers);
		populate(distributionPointID);
	}

	public void deleteRecord(long id) throws Exception {
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	protected IABSTableModel initTableModel() {
		return new DeliveryVariationsTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		for (int col = 0; col < tableModel.getColumnCount(); col++) {
			tcm.addColumn(new TableColumn(col, 80));
		}
		return tcm;
	}
}
