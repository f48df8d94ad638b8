/*
 * Detail form for one fixed-wearers entry that belongs to a parent product list per customer.
 * mapObjectToScreen shows the parent's customer, product, size and finishing method read-only, and
 * loads the entry's cost center, counts and dates into editable fields. mapScreenToObject writes
 * those values back. validateObject first checks the dates against the parent's active window,
 * then validateOverlap compares the input with the parent's other entries. The start and end dates
 * captured at the end of mapObjectToScreen are shared state that validateOverlap relies on to
 * recognise the entry being edited, so mapping must happen before validation.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.PlpcFixedWearers;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class JPlpcFixedWearerChangesDetail extends JABSPresentationObjectGeneric<PlpcFixedWearers> {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

	private JLabel lblCustomer;
	private JLabel lblProduct;
	private JLabel lblSizeAndFinishingMethod;
	private JLabel lblNoOfWearers;
	private JLabel lblNoOfChanges;

	private JABSRedisplayCustomer txtCustomer;
	private JABSRedisplayField txtProduct;
	private JABSRedisplayField txtSize;
	private JABSRedisplayField txtFinishingMethod;
	private JLabel lblDistributionPoint;
	private CostCenterComboBox cmbCostCenter;
	private JABSSpinField spNoOfWearers;
	private JABSSpinField spNoOfChanges;
	private JABSDateField dfStartDate;
	private JABSDateField dfEndDate;
	private JLabel lblStartDate;
	private JLabel lblEndDate;

	/**
	 * Snapshot of the date fields taken when mapping finishes; it stays fixed while the user edits
	 * the fields, which the mode 2 overlap check depends on.
	 */
	private Date oldStartDate;
	private Date oldEndDate;

	public JPlpcFixedWearerChangesDetail() {
		super();
		setCurrentObject(new PlpcFixedWearers());
	}

	@Override
	protected boolean validateObject() {
		// The parent supplies the active window. The checks below run in order, stop at the first
		// failure and show one error dialog.
		ProductListPerCustomer plpc = (ProductListPerCustomer) getParentObject();

		java.sql.Date startDate = dfStartDate.getSQLDate();
		java.sql.Date endDate = dfEndDate.getSQLDate();

		// Rejects a start later than the end; equal dates pass, so a single-day entry is allowed.
		if (ABSUtil.compareSQLDates(startDate, endDate) > 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgEnd_Date_should_be"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);

			return false;
		}
		if (ABSUtil.compareSQLDates(startDate, plpc.getDateActive()) < 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgStart_Date_should_be_greater_or_equal_then_dateActive"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);

			return false;
		}
		// The start must fall strictly before the parent's inactive date, whereas the end check
		// below also accepts equality.
		if (ABSUtil.compareSQLDates(startDate, plpc.getDateInactive()) >= 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgStart_Date_should_be_lower_then_dateInactive"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);

			return false;
		}
		if (ABSUtil.compareSQLDates(endDate, plpc.getDateActive()) < 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgEnd_Date_should_be_greater_or_equal_then_dateActive"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);

			return false;
		}
		// An end past the parent's inactive date is still accepted when it equals the ABS max
		// date, which mapScreenToObject stores for an empty end field; an open-ended entry passes,
		// but a concrete end one day after the inactive date fails.
		if (ABSUtil.compareSQLDates(endDate, plpc.getDateInactive()) > 0 && ABSUtil.compareSQLDates(endDate, ABSUtil.getABSMaxDate()) != 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgEnd_Date_should_be_lower_or_equal_then_dateInactive"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);

			return false;
		}

		// Overlap is only checked once every date rule has passed.
		return validateOverlap();
	}

	// rejects an entry overlapping another one with the same cost center, number of wearers and number of changes
	private boolean validateOverlap() {
		try {
			ProductListPerCustomer plpc = (ProductListPerCustomer) getParentObject();
			// Every entry of the parent is compared, including the one being edited; a null list
			// means there is nothing to compare and the check passes.
			ArrayList<PlpcFixedWearers> data = plpc.getAllPlpcFixedWearers();

			if (data != null) {
				for (Iterator iterator = data.iterator(); iterator.hasNext();) {
					PlpcFixedWearers pfw = (PlpcFixedWearers) iterator.next();

					// An entry clashes only when cost center ID, wearer count and change count all
					// match and the date ranges overlap; entries that differ in any of these may
					// share dates.
					if (getMode() == 1 && pfw.getCostCenter().getID() == ((CostCenter) cmbCostCenter.getSelectedItem()).getID()
							&& pfw.getNrOfWearers() == spNoOfWearers.getIntValue() && pfw.getNrOfChanges() == spNoOfChanges.getIntValue()
							&& ABSUtil.doOverLapSQL(pfw.getStartDate(), pfw.getEndDate(), dfStartDate.getSQLDate(), dfEndDate.getSQLDate())) {
						JOptionPane.showMessageDialog(getParent(), res.getString("msgOverlapping") + "\n", res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						return false;
					}

					// Mode 2 skips the entry being edited by matching its dates as loaded, so an
					// edit never clashes with itself; the start or the end must differ for
					// an entry to count.
					if (getMode() == 2
							&& (ABSUtil.compareSQLDates(pfw.getStartDate(), oldStartDate) != 0 || ABSUtil.compareSQLDates(pfw.getEndDate(), oldEndDate) != 0)
							&& pfw.getCostCenter().getID() == ((CostCenter) cmbCostCenter.getSelectedItem()).getID()
							&& pfw.getNrOfWearers() == spNoOfWearers.getIntValue() && pfw.getNrOfChanges() == spNoOfChanges.getIntValue()
							&& ABSUtil.doOverLapSQL(pfw.getStartDate(), pfw.getEndDate(), dfStartDate.getSQLDate(), dfEndDate.getSQLDate())) {
						JOptionPane.showMessageDialog(getParent(), res.getString("msgOverlapping") + "\n", res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						return false;
					}

				}
			}
		} catch (Exception e) {
			// Any exception while comparing is reported here, and the method then falls through to
			// return true.
			ExceptionHandler.handle(e);
		}

		return true;
	}

	@Override
	protected void jbInit() {
		// Reading the bundle again keeps res set even if jbInit runs before the field initialiser,
		// as happens when a superclass constructor calls it.
		res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

		ABSGridBagPanel containerPanel = new ABSGridBagPanel();
		// row is advanced only by the last component placed on each line, so every label shares a
		// row with its fields.
		int row = 1;

		lblCustomer = new JLabel(res.getString("lblCustomer"));
		txtCustomer = new JABSRedisplayCustomer();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);

		lblProduct = new JLabel(res.getString("lblProduct_Text2"));
		txtProduct = new JABSRedisplayField();
		txtProduct.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);

		lblSizeAndFinishingMethod = new JLabel(res.getString("lblSizeFinishingMehtod"));
		txtSize = new JABSRedisplayField();
		txtSize.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtFinishingMethod = new JABSRedisplayField();
		txtFinishingMethod.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		lblNoOfWearers = new JLabel(res.getString("lblNumberOfWearers"));
		spNoOfWearers = new JABSSpinField();
		// Both counts are limited to 0..99999 and start at 0.
		spNoOfWearers.setMinMaxValues(0, 99999);
		spNoOfWearers.setIntValue(0);

		lblNoOfChanges = new JLabel(res.getString("lblChangesPerWeek"));
		spNoOfChanges = new JABSSpinField();
		spNoOfChanges.setMinMaxValues(0, 99999);
		spNoOfChanges.setIntValue(0);

		dfStartDate = new JABSDateField();
		dfStartDate.setDefaultDate();
		lblStartDate = new JLabel();
		lblStartDate.setText(res.getString("lblStartDate_Text"));
		lblStartDate.setLabelFor(dfStartDate);

		dfEndDate = new JABSDateField();
		lblEndDate = new JLabel();
		lblEndDate.setText(res.getString("lblEndDate_Text"));
		// The end date is required on screen, yet mapScreenToObject still substitutes the max date
		// if the field comes back null.
		dfEndDate.setNotNull(true);
		dfEndDate.setEndDateField();
		lblEndDate.setLabelFor(dfEndDate);

		lblDistributionPoint = new JLabel();
		lblDistributionPoint.setText(res.getString("lblCostCenter_Text"));
		cmbCostCenter = CostCenterComboBox.createComboBox();
		cmbCostCenter.setNotNull(true);
		cmbCostCenter.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblDistributionPoint.setLabelFor(cmbCostCenter);

		containerPanel.addComponent(lblCustomer, row, 1, 1, 1);
		containerPanel.addComponent(txtCustomer, row++, 2, 4, 1);

		containerPanel.addComponent(lblProduct, row, 1, 1, 1);
		containerPanel.addComponent(txtProduct, row++, 2, 4, 1);

		containerPanel.addComponent(lblSizeAndFinishingMethod, row, 1, 1, 1);
		containerPanel.addComponent(txtSize, row, 2, 2, 1);
		containerPanel.addComponent(txtFinishingMethod, row++, 4, 2, 1);

		containerPanel.addComponent(lblDistributionPoint, row, 1, 1, 1);
		containerPanel.addComponent(cmbCostCenter, row++, 2, 4, 1);

		containerPanel.addComponent(lblNoOfWearers, row, 1, 1, 1);
		containerPanel.addComponent(spNoOfWearers, row++, 2, 2, 1);

		containerPanel.addComponent(lblNoOfChanges, row, 1, 1, 1);
		containerPanel.addComponent(spNoOfChanges, row++, 2, 2, 1);

		containerPanel.addComponent(lblStartDate, row, 1, 1, 1);
		containerPanel.addComponent(dfStartDate, row, 2, 1, 1);
		containerPanel.addComponent(lblEndDate, row, 3, 1, 1);
		containerPanel.addComponent(dfEndDate, row++, 4, 1, 1);

		setLayout(new BorderLayout());
		add(containerPanel, BorderLayout.CENTER);
	}

	@Override
	protected void mapObjectToScreen(PlpcFixedWearers plpcFixedWearers) {
		ProductListPerCustomer plpc = (ProductListPerCustomer) getParentObject();

		// Without a parent nothing is shown, not even the entry's own values.
		if (plpc == null) {
			return;
		}

		txtCustomer.setCustomer(plpc.getCustomer());

		// Each description prefers the text in the current language and falls back to the default
		// description when that text is missing or empty; size and finishing method follow the
		// same pattern.
		String productDescription = plpc.getProduct().getDescription(ABSSettings.getCurrentLanguage()) != null
				? plpc.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : null;

		if (productDescription == null || productDescription.isEmpty()) {
			productDescription = plpc.getProduct().getDescription();
		}
		txtProduct.setText(plpc.getProduct().getCode(), productDescription);

		String sizeDescription = plpc.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()) != null
				? plpc.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : null;

		if (sizeDescription == null || sizeDescription.isEmpty()) {
			sizeDescription = plpc.getSizeDefinition().getDescription();
		}
		txtSize.setText(plpc.getSizeDefinition().getCode(), sizeDescription);

		String finishingMethodDescription = plpc.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()) != null
				? plpc.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : null;

		if (finishingMethodDescription == null || finishingMethodDescription.isEmpty()) {
			finishingMethodDescription = plpc.getFinishingMethod().getDescription();
		}
		txtFinishingMethod.setText(plpc.getFinishingMethod().getCode(), finishingMethodDescription);

		spNoOfWearers.setIntValue(plpcFixedWearers.getNrOfWearers());
		spNoOfChanges.setIntValue(plpcFixedWearers.getNrOfChanges());

		cmbCostCenter.setNotNull(true);
		// The combo is refilled with this customer's cost centers before selecting, so the entry's
		// cost center can be found among its items.
		cmbCostCenter.refresh(plpc.getCustomer().getID());
		cmbCostCenter.setSelectedItem(plpcFixedWearers.getCostCenter());

		if (plpcFixedWearers.getStartDate() != null) {
			dfStartDate.setDate(plpcFixedWearers.getStartDate());

			// In modes 2 and 3 an entry that has already started is locked: start date and cost
			// center are disabled. For example, a start of yesterday compared with now gives a
			// negative result and disables both fields, while a start of tomorrow leaves them
			// editable.
			if ((getMode() == 2 || getMode() == 3)
					&& ABSUtil.compareSQLDates(plpcFixedWearers.getStartDate(), new java.sql.Date(System.currentTimeMillis())) < 0) {
				dfStartDate.setEnabled(false);
				cmbCostCenter.setEnabled(false);
			} else {
				dfStartDate.setEnabled(true);
				cmbCostCenter.setEnabled(true);
			}
		} else {
			// An entry without a start date defaults to the parent's active date, which the
			// start-date checks accept.
			dfStartDate.setDate(plpc.getDateActive());
			dfStartDate.setEnabled(true);
			cmbCostCenter.setEnabled(true);
		}

		dfEndDate.setDate(plpcFixedWearers.getEndDate());

		// The snapshot is read from the fields rather than from the object, so it holds exactly
		// the values that validateOverlap will later compare against.
		oldEndDate = dfEndDate.getSQLDate();
		oldStartDate = dfStartDate.getSQLDate();
	}

	@Override
	protected void mapScreenToObject(PlpcFixedWearers fixedWearers) {
		fixedWearers.setProductListPerCustomer((ProductListPerCustomer) getParentObject());
		fixedWearers.setNrOfWearers(spNoOfWearers.getIntValue());
		fixedWearers.setNrOfChanges(spNoOfChanges.getIntValue());
		CostCenter cc = (CostCenter) cmbCostCenter.getSelectedItem();

		// The cost center is written only in modes 1 and 2; in any other mode the object keeps the
		// cost center it already has.
		if (getMode() == 1 || getMode() == 2) {
			fixedWearers.setCostCenter(cc);
		}

		fixedWearers.setStartDate(dfStartDate.getSQLDate());
		// An empty end date is stored as the ABS max date, giving an open-ended entry.
		if (dfEndDate.getSQLDate() != null) {
			fixedWearers.setEndDate(dfEndDate.getSQLDate());
		} else {
			fixedWearers.setEndDate(ABSUtil.getABSMaxDate());
		}
	}

}
