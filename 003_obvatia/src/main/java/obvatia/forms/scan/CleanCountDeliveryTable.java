/*
 * Loads, edits and saves clean count lines. populate(point, date) stores the distribution point
 * and delivery date, clears the changed flag and reloads. getCollection adds those two as
 * conditions and fetches CleanCountDelivery objects; it returns an empty list if either is
 * missing. New lines are entered in CleanCountDialog, whose presentation receives the point, date,
 * batch job and the processing and internal business unit IDs. A successful save in that dialog
 * marks the table changed. actionSave then writes every row of the model and clears the flag.
 * containsLine lets callers detect a second line with the same product, size and finishing method.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.CleanCountDelivery;
import obvatia.bl.scan.BatchJob;
import obvatia.models.scan.CleanCountDeliveryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The clean counts per product of a distribution point on a delivery date, for the sort batch
 * outscanned: counts are typed in the grid or added per line, and saved together.
 */
public class CleanCountDeliveryTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanSortBatchForm_Res");
	private final BatchJob batchJob;
	private DistributionPoint distributionPoint;
	private Date deliveryDate;
	private JOutscanSortBatch2 outscanScreen;
	/**
	 * These IDs stay -1 until their setters are called; the processing and internal business unit
	 * IDs are passed to each new line's presentation.
	 */
	private long processingBusinessUnitId = -1;
	private long internalBusinessUnitId = -1;
	private long processingPlantDepartmentId = -1;
	private long internalPlantDepartmentId = -1;
	private boolean changed;

	public CleanCountDeliveryTable(BatchJob batchJob) {
		super(false, CONFIG_ADD | CONFIG_DELETE);
		this.batchJob = batchJob;
		setDelFromDatabase(false);
		setTitle(res.getString("titleCleanCount"));
	}

	/** Shows the counts of the distribution point on the date. */
	public void populate(DistributionPoint distributionPoint, Date deliveryDate) {
		this.distributionPoint = distributionPoint;
		this.deliveryDate = deliveryDate;
		// The flag is cleared before reloading, so a freshly loaded point and date count as having
		// nothing unsaved.
		changed = false;
		populate();
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		if (distributionPoint == null || deliveryDate == null) {
			return new ArrayList();
		}
		// The caller's criteria object is reused when given, so these two conditions are added to
		// it rather than to a copy.
		SelectionCriteria sc = conditions == null ? new SelectionCriteria() : conditions;
		sc.addConditionWithDeletePrevious("distributionPoint", 1, Long.valueOf(distributionPoint.getID()), 9);
		sc.addConditionWithDeletePrevious("deliveryDate", 1, deliveryDate, 9);
		return ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(sc, CleanCountDelivery.class);
	}

	/** @return whether a line of the product, size and finishing method of the given line is shown */
	public boolean containsLine(CleanCountDelivery line) {
		// Every row is compared except the given line itself, found by identity, so a line already
		// in the model does not match itself. For example, another row with product ID 5, size ID
		// 2 and no finishing method matches a line with the same values and gives true.
		for (Object o : tableModel.getDataArray()) {
			CleanCountDelivery ccd = (CleanCountDelivery) o;
			if (ccd != line && same(ccd.getProduct(), line.getProduct()) && same(ccd.getSizeDefinition(), line.getSizeDefinition())
					&& same(ccd.getFinishingMethod(), line.getFinishingMethod())) {
				return true;
			}
		}
		return false;
	}

	private static boolean same(obvatia.bl.PersistentObject a, obvatia.bl.PersistentObject b) {
		// Two nulls count as the same, a null and a non-null never do, and otherwise the IDs
		// decide.
		return a == null ? b == null : b != null && a.getID() == b.getID();
	}

	/** Marks the counts as changed or saved. */
	public void setSomethingChanged(boolean somethingChanged) {
		changed = somethingChanged;
	}

	/** @return whether counts were changed and are not saved yet */
	public boolean isBtnSaveEnabled() {
		return changed;
	}

	/** Saves every line: new lines are added, the others stored. */
	public boolean actionSave() {
		try {
			for (Object o : tableModel.getDataArray()) {
				CleanCountDelivery ccd = (CleanCountDelivery) o;
				// An ID of 0 or below marks a line not stored yet. For example, a line from the
				// dialog with ID 0 is added, while a loaded line with ID 42 is updated.
				if (ccd.getID() <= 0) {
					ProxyAppServer.getInstance().getDeliveryMgr().addCleanCountDelivery(ccd);
				} else {
					ProxyAppServer.getInstance().getDeliveryMgr().genericUpdate(ccd);
				}
			}
			// This is reached only if every line was written. A failure part way leaves changed
			// true, while the lines before the failing one have already been sent.
			changed = false;
			return true;
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgCannotSave"));
			return false;
		}
	}

	public void setOutscanScreen(JOutscanSortBatch2 outscanScreen) {
		this.outscanScreen = outscanScreen;
	}

	public JOutscanSortBatch2 getOutscanScreen() {
		return outscanScreen;
	}

	public void setProcessingBusinessUnitId(long processingBusinessUnitId) {
		this.processingBusinessUnitId = processingBusinessUnitId;
	}

	public void setInternalBusinessUnitId(long internalBusinessUnitId) {
		this.internalBusinessUnitId = internalBusinessUnitId;
	}

	public void setProcessingPlantDepartmentId(long processingPlantDepartmentId) {
		this.processingPlantDepartmentId = processingPlantDepartmentId;
	}

	public void setInternalPlantDepartmentId(long internalPlantDepartmentId) {
		this.internalPlantDepartmentId = internalPlantDepartmentId;
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// New lines are entered in a dialog that works on this table's own model.
		return new CleanCountDialog(getAccessLevel(), tableModel);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new CleanCountDeliveryTableModel(true);
	}

	/** Entry of one count line for the distribution point and date shown. */
	private class CleanCountDialog extends JDataEntryDialog {
		private static final long serialVersionUID = 1L;

		CleanCountDialog(int accessLevel, IABSTableModel model) throws Exception {
			super(accessLevel, model, false);
			setTitleForm(res.getString("titleCleanCount"));
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			JCleanCountPerConsPoint presentation = new JCleanCountPerConsPoint();
			// The presentation receives the point, date, batch job and business unit IDs that the
			// table holds when it is created.
			presentation.setDistributionPoint(distributionPoint, deliveryDate, batchJob, processingBusinessUnitId,
					internalBusinessUnitId);
			return presentation;
		}

		@Override
		public boolean actionSave() {
			// Only a successful dialog save sets the table's changed flag, which is what
			// isBtnSaveEnabled reports.
			boolean saved = super.actionSave();
			if (saved) {
				changed = true;
			}
			return saved;
		}
	}
}
