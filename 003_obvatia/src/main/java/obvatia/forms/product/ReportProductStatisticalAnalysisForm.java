/*
 * Collects the filters for a product statistical report and passes them to a background thread,
 * which sets the report's parameters and opens a print preview. initializeMainPanel builds the
 * widgets, wires their listeners and lays them out, then calls fillDefaults to set the starting
 * state. The plant combo drives reloads of the business unit, route and invoice line type combos
 * through checkPlantSelection. Each "All" checkbox switches its from/to pair on or off. actionOk
 * checks the selection in a fixed order, turns each "All" choice into a fixed wide range, resolves
 * a language code, and starts MyThread with plain values copied from the form.
 */
package obvatia.forms.product;

import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.billing.InvoiceLineTypeComboBox;
import obvatia.forms.billing.TurnoverGroupComboBox;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.plant.PlantComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSContainerOrderFocusTraversalPolicy;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ReportProductStatisticalAnalysisForm extends ABSReportFormSelectionDialog {
	/**
	 * Bundle for every label and message; it is assigned in initializeMainPanel and read by the
	 * constructor and actionOk.
	 */
	ABSResourceBundle res;
	JABSFaddingLabel lblMainSelection;

	private JLabel lblPlant;
	private PlantComboBox cmbPlant;
	private JLabel lblBusinessUnit;
	private BusinessUnitComboBox cmbBusinessUnit;
	private JLabel lblFromDate;
	private JLabel lblToDate;
	private JABSDateField dfFromDate;
	private JABSDateField dfToDate;

	private JLabel lblFromRoute;
	private JLabel lblToRoute;
	private RouteComboBox cmbFromRoute;
	private RouteComboBox cmbToRoute;
	private JABSCheckBox cbAllRoutes;

	private JLabel lblFromInvoiceLineType;
	private JLabel lblToInvoiceLineType;
	private InvoiceLineTypeComboBox cmbFromInvoiceLineType;
	private InvoiceLineTypeComboBox cmbToInvoiceLineType;
	private JABSCheckBox cbAllInvoiceLineTypes;

	private JLabel lblFromTurnovergroup;
	private JLabel lblToTurnovergroup;
	private TurnoverGroupComboBox cmbFromTurnovergroup;
	private TurnoverGroupComboBox cmbToTurnovergroup;
	private JABSCheckBox cbAllTurnovergroups;

	private JABSCheckBox cbSubtotal;
	private ABSRBBtnGroup btnGroupOption;

	/**
	 * ID of the plant whose data was last loaded into the dependent combos. It starts at 0 and is
	 * set to -1 when no plant is selected, so picking the same plant again skips the reloads.
	 */
	private long lastPlantID;

	public ReportProductStatisticalAnalysisForm(Frame f) throws Exception {
		super(f);
		// res is assigned only in initializeMainPanel, so that method must have run before this
		// line or the lookup fails.
		setTitle(res.getString("titleReportProductStatistical"));

	}

	/**
	 * Puts the form into its starting state: plant list reloaded, summarized option chosen, every
	 * "All" box checked with its range pair cleared and disabled, and subtotals off.
	 */
	private void fillDefaults() {
		// In this method only the business unit and invoice line type combos are refreshed for the
		// selected plant; the route combos are loaded in checkPlantSelection.
		cmbPlant.refresh(null);
		if (cmbPlant.getSelectedItem() != null) {
			cmbBusinessUnit.refresh(((Plant) cmbPlant.getSelectedItem())
					.getID());
			cmbFromInvoiceLineType.refresh((Plant) cmbPlant.getSelectedItem());
			cmbToInvoiceLineType.refresh((Plant) cmbPlant.getSelectedItem());
		} else {
			cmbBusinessUnit.refresh(-1);
		}

		// Value 2 is the second option defined in OptionRBBtnGroup.
		btnGroupOption.setSelectedValue(2);

		cbAllRoutes.setSelected(true);
		cbAllRoutes.setEnabled(true);
		// Passing false clears the pair and disables it, matching the checked "All" box set just
		// above.
		setRouteSelectionEnabled(false);

		cbAllInvoiceLineTypes.setSelected(true);
		cbAllInvoiceLineTypes.setEnabled(true);
		setInvoiceLineTypeSelectionEnabled(false);

		cbAllTurnovergroups.setSelected(true);
		cbAllTurnovergroups.setEnabled(true);
		setTurnovergroupSelectionEnabled(false);

		cbSubtotal.setSelected(false);
		cbSubtotal.setEnabled(true);
	}

	/**
	 * Radio model with two choices. Their int values, 1 and 2, are what actionOk reads through
	 * getSelectedValue and the report receives as PARAM_OPTION; the texts come from the same
	 * bundle as the form.
	 */
	private class OptionRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle
				.getBundle("ReportProductStatisticalAnalysisForm_Res");

		OptionRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbDetailedPerRoute");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbSummarizedAllRoutes");
		}
	}

	/**
	 * Clears the pair before disabling it, so a disabled pair holds no earlier range. On enabling,
	 * it selects the first entry in the from combo and the last in the to combo, so the starting
	 * range covers the whole list. The two methods below follow the same order of steps.
	 */
	private void setRouteSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromRoute.clearField();
			cmbToRoute.clearField();
		}
		cmbFromRoute.setEnabled(enabled);
		cmbToRoute.setEnabled(enabled);
		if (enabled) {
			cmbFromRoute.setSelectedIndex(0);
			cmbToRoute
					.setSelectedIndex(cmbToRoute.getModel().getSize() - 1);
		}
	}

	/**
	 * Same steps as setRouteSelectionEnabled, except that the pair is cleared with
	 * setSelectedItem(null) instead of clearField.
	 */
	private void setInvoiceLineTypeSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromInvoiceLineType.setSelectedItem(null);
			cmbToInvoiceLineType.setSelectedItem(null);
		}
		cmbFromInvoiceLineType.setEnabled(enabled);
		cmbToInvoiceLineType.setEnabled(enabled);
		if (enabled) {
			cmbFromInvoiceLineType.setSelectedIndex(0);
			cmbToInvoiceLineType.setSelectedIndex(cmbToInvoiceLineType
					.getModel().getSize() - 1);
		}
	}

	/**
	 * Same steps as setInvoiceLineTypeSelectionEnabled, applied to the turnover group pair.
	 */
	private void setTurnovergroupSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromTurnovergroup.setSelectedItem(null);
			cmbToTurnovergroup.setSelectedItem(null);
		}
		cmbFromTurnovergroup.setEnabled(enabled);
		cmbToTurnovergroup.setEnabled(enabled);
		if (enabled) {
			cmbFromTurnovergroup.setSelectedIndex(0);
			cmbToTurnovergroup.setSelectedIndex(cmbToTurnovergroup.getModel()
					.getSize() - 1);

		}
	}

	private void checkBUSelection() {
		if (cmbBusinessUnit.getSelectedItem() == null)
			return;
		((BusinessUnit) cmbBusinessUnit.getSelectedItem()).getID();
	}

	/**
	 * Runs on each plant combo action. It reloads the business unit, both route combos and both
	 * invoice line type combos for the chosen plant. The turnover group combos are left as they
	 * are.
	 */
	private void checkPlantSelection() {
		if (cmbPlant.getSelectedItem() == null) {

			// With -1 stored, the next plant picked is always reloaded, even the one selected
			// before.
			lastPlantID = -1;
			cmbBusinessUnit.refresh(-1);
			return;
		}
		Plant plant = (Plant) cmbPlant.getSelectedItem();
		// Skips the four reloads when the listener runs again for the plant already loaded.
		if (lastPlantID == plant.getID())
			return;
		lastPlantID = plant.getID();
		cmbBusinessUnit.refresh(plant.getID());
		cmbFromRoute.refresh(plant.getID());
		cmbToRoute.refresh(plant.getID());
		cmbFromInvoiceLineType.refresh(plant);
		cmbToInvoiceLineType.refresh(plant);
	}

	/**
	 * Creates every widget, then fills the grid, then applies defaults. The order matters: the
	 * listeners and fillDefaults use fields that must already exist.
	 */
	public void initializeMainPanel() throws Exception {

		// Set first, because every label text below is read from it.
		res = ABSResourceBundle
				.getBundle("ReportProductStatisticalAnalysisForm_Res");
		lblMainSelection = new JABSFaddingLabel();
		lblMainSelection.setText(res.getString("lblMain"));

		lblPlant = new JLabel();
		lblPlant.setText(res.getString("lblPlant"));
		cmbPlant = PlantComboBox.createComboBox(false);
		cmbPlant.setNotNull(true);
		cmbPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblPlant.setLabelFor(cmbPlant);
		cmbPlant.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				checkPlantSelection();
			}
		});

		lblBusinessUnit = new JLabel();
		lblBusinessUnit.setText(res.getString("lblBusinessUnit"));
		cmbBusinessUnit = new BusinessUnitComboBox();
		cmbBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbBusinessUnit.setNotNull(true);
		lblBusinessUnit.setLabelFor(cmbBusinessUnit);
		cmbBusinessUnit.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				checkBUSelection();
			}
		});

		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate"));
		dfFromDate = new JABSDateField();
		dfFromDate.setNotNull(true);

		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblTo"));
		dfToDate = new JABSDateField();
		dfToDate.setNotNull(true);

		linkFromToField(dfFromDate, dfToDate);

		lblFromRoute = new JLabel();
		lblFromRoute.setText(res.getString("lblFromRoute"));
		cmbFromRoute = RouteComboBox.createComboBox();
		cmbFromRoute.setRouteActive("");
		cmbFromRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromRoute.setNotNull(true);

		lblToRoute = new JLabel();
		lblToRoute.setText(res.getString("lblTo"));
		cmbToRoute = RouteComboBox.createComboBox();
		cmbToRoute.setRouteActive("");
		cmbToRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToRoute.setNotNull(true);

		linkFromToField(cmbFromRoute, cmbToRoute);
		cbAllRoutes = new JABSCheckBox();
		cbAllRoutes.setText(res.getString("lblAll"));

		cbAllRoutes.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setRouteSelectionEnabled(!cbAllRoutes.isSelected());
			}
		});

		// Invoice line types 1 through 18 in order. i ends at 18, the array length, so every slot
		// is filled. Both invoice line type combos get this same array, so they offer the same set
		// of types.
		int i = 0;
		int[] acceptedLineType = new int[18];
		acceptedLineType[i++] = 1;
		acceptedLineType[i++] = 2;
		acceptedLineType[i++] = 3;
		acceptedLineType[i++] = 4;
		acceptedLineType[i++] = 5;
		acceptedLineType[i++] = 6;
		acceptedLineType[i++] = 7;
		acceptedLineType[i++] = 8;
		acceptedLineType[i++] = 9;
		acceptedLineType[i++] = 10;
		acceptedLineType[i++] = 11;
		acceptedLineType[i++] = 12;
		acceptedLineType[i++] = 13;
		acceptedLineType[i++] = 14;
		acceptedLineType[i++] = 15;
		acceptedLineType[i++] = 16;
		acceptedLineType[i++] = 17;
		acceptedLineType[i++] = 18;

		lblFromInvoiceLineType = new JLabel();
		lblFromInvoiceLineType.setText(res.getString("lblFromInvoiceLineType"));
		cmbFromInvoiceLineType = InvoiceLineTypeComboBox.createComboBox();
		cmbFromInvoiceLineType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromInvoiceLineType.setAcceptedLineTypes(acceptedLineType);

		lblToInvoiceLineType = new JLabel();
		lblToInvoiceLineType.setText(res.getString("lblTo"));
		cmbToInvoiceLineType = InvoiceLineTypeComboBox.createComboBox();
		cmbToInvoiceLineType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		cmbToInvoiceLineType.setAcceptedLineTypes(acceptedLineType);

		linkFromToField(cmbFromInvoiceLineType, cmbToInvoiceLineType);
		cbAllInvoiceLineTypes = new JABSCheckBox();
		cbAllInvoiceLineTypes.setText(res.getString("lblAll"));

		cbAllInvoiceLineTypes.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setInvoiceLineTypeSelectionEnabled(!cbAllInvoiceLineTypes
						.isSelected());
			}
		});

		lblFromTurnovergroup = new JLabel();
		lblFromTurnovergroup.setText(res.getString("lblFromTurnovergroup"));
		cmbFromTurnovergroup = TurnoverGroupComboBox.createComboBox();
		cmbFromTurnovergroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToTurnovergroup = new JLabel();
		lblToTurnovergroup.setText(res.getString("lblTo"));
		cmbToTurnovergroup = TurnoverGroupComboBox.createComboBox();
		cmbToTurnovergroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(cmbFromTurnovergroup, cmbToTurnovergroup);
		cbAllTurnovergroups = new JABSCheckBox();
		cbAllTurnovergroups.setText(res.getString("lblAll"));

		cbAllTurnovergroups.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setTurnovergroupSelectionEnabled(!cbAllTurnovergroups
						.isSelected());
			}
		});

		cbSubtotal = new JABSCheckBox();
		cbSubtotal.setText(res.getString("cbSubtotal"));

		// The returned group supplies the radio buttons through getRBButton and the chosen value
		// through getSelectedValue.
		btnGroupOption = new OptionRBBtnGroup().createABSRBBtnGroup();

		mainPanel = new ABSGridBagPanel();
		// i1 counts the grid rows and is raised once per line of fields. The heading spans nine
		// cells, which matches the widest rows: label, from field, "to" label, to field and an
		// "All" box in the ninth cell.
		int i1 = 1;
		mainPanel.addFilledComponent(lblMainSelection, i1++, 1, 9, 1,
				GridBagConstraints.HORIZONTAL);

		mainPanel.addComponent(lblPlant, i1, 1);
		mainPanel.addComponent(cmbPlant, i1, 2, 3, 1);

		i1++;
		mainPanel.addComponent(lblBusinessUnit, i1, 1);
		mainPanel.addComponent(cmbBusinessUnit, i1, 2, 3, 1);

		i1++;
		mainPanel.addComponent(lblFromDate, i1, 1);
		mainPanel.addComponent(dfFromDate, i1, 2, 3, 1);
		mainPanel.addComponent(lblToDate, i1, 5);
		mainPanel.addComponent(dfToDate, i1, 6, 3, 1);

		i1++;
		mainPanel.addComponent(lblFromRoute, i1, 1);
		mainPanel.addComponent(cmbFromRoute, i1, 2, 3, 1);
		mainPanel.addComponent(lblToRoute, i1, 5);
		mainPanel.addComponent(cmbToRoute, i1, 6, 3, 1);
		mainPanel.addComponent(cbAllRoutes, i1, 9, 1, 1);

		i1++;
		mainPanel.addComponent(lblFromInvoiceLineType, i1, 1);
		mainPanel.addComponent(cmbFromInvoiceLineType, i1, 2, 3, 1);

		mainPanel.addComponent(lblToInvoiceLineType, i1, 5);
		mainPanel.addComponent(cmbToInvoiceLineType, i1, 6, 3, 1);
		mainPanel.addComponent(cbAllInvoiceLineTypes, i1, 9, 1, 1);

		i1++;
		mainPanel.addComponent(lblFromTurnovergroup, i1, 1);

		mainPanel.addComponent(cmbFromTurnovergroup, i1, 2, 3, 1);
		mainPanel.addComponent(lblToTurnovergroup, i1, 5);
		mainPanel.addComponent(cmbToTurnovergroup, i1, 6, 3, 1);
		mainPanel.addComponent(cbAllTurnovergroups, i1, 9, 1, 1);

		i1++;
		// radio buttons for the report option
		mainPanel.addComponent(btnGroupOption.getRBButton(1), i1, 2, 3, 1);
		mainPanel.addComponent(btnGroupOption.getRBButton(2), i1, 6, 3, 1);

		i1++;
		mainPanel.addComponent(cbSubtotal, i1, 2, 7, 1);

		setFocusTraversalPolicy(new ABSContainerOrderFocusTraversalPolicy());
		// Called last, since it reads and sets the widgets created above.
		fillDefaults();
	}

	/**
	 * Stops at the first failed check: it shows an error dialog and returns false. It returns true
	 * once the report thread has started, so the report itself runs after this method returns.
	 */
	public boolean actionOk() {

		if (cmbPlant.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgPlant"), res
					.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		String plantCode = ((Plant) cmbPlant.getSelectedItem()).getCode();

		if (cmbBusinessUnit.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(this, res
					.getString("msgBusinessUnit"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		String businessUnitCode = ((BusinessUnit) cmbBusinessUnit
				.getSelectedItem()).getCode();

		if (dfFromDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMinDate"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Date minDate = dfFromDate.getSQLDate();
		if (dfToDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		Date maxDate = dfToDate.getSQLDate();
		// Equal dates pass, so a one-day range is allowed. A from date one day after the to date
		// gives compareTo > 0 and is refused.
		if (minDate.compareTo(maxDate) > 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		int minInvoiceLineTypeCode;
		int maxInvoiceLineTypeCode;
		if (!cbAllInvoiceLineTypes.isSelected()) {
			if (cmbFromInvoiceLineType.getSelectedItem() == null) {

				JOptionPane.showMessageDialog(this, res
						.getString("msgMinimumInvoiceL"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minInvoiceLineTypeCode = ((InvoiceLineType) cmbFromInvoiceLineType
					.getSelectedItem()).getType();

			if (cmbToInvoiceLineType.getSelectedItem() == null) {

				JOptionPane.showMessageDialog(this, res
						.getString("msgMaximumInvoiceL"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxInvoiceLineTypeCode = ((InvoiceLineType) cmbToInvoiceLineType
					.getSelectedItem()).getType();
			// Compares the numbers from getType, not list positions. For example, from type 5 to
			// type 3 is refused.
			if (maxInvoiceLineTypeCode < minInvoiceLineTypeCode) {
				JOptionPane.showMessageDialog(this, res
						.getString("msgMaximumInvoiceL1"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

		} else {
			// full range when all invoice line types are selected
			minInvoiceLineTypeCode = 0;
			maxInvoiceLineTypeCode = 99;
		}

		long minRoute;
		long maxRoute;
		// Route bounds are route numbers from getRouteNumber, compared as longs.
		if (!cbAllRoutes.isSelected()) {
			if (cmbFromRoute.getSelectedItem() == null) {

				JOptionPane.showMessageDialog(this, res
						.getString("msgMinimum_Route"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minRoute = ((Route) cmbFromRoute.getSelectedItem()).getRouteNumber();

			if (cmbToRoute.getSelectedItem() == null) {

				JOptionPane.showMessageDialog(this, res
						.getString("msgMaximum_Route"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxRoute = ((Route) cmbToRoute.getSelectedItem()).getRouteNumber();
			if (minRoute > maxRoute) {
				JOptionPane.showMessageDialog(this, res
						.getString("msgMaximum_Route1"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

		} else {
			// With "All" routes checked, route numbers 0 to 999999 are sent as the bounds instead
			// of values from the combos.
			minRoute = 0;
			maxRoute = 999999;
		}

		String minTurnovergroup;
		String maxTurnovergroup;
		if (!cbAllTurnovergroups.isSelected()) {
			if (cmbFromTurnovergroup.getSelectedItem() == null) {

				JOptionPane.showMessageDialog(this, res
						.getString("msgMinimum_Turnover"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minTurnovergroup = ((TurnoverGroup) cmbFromTurnovergroup
					.getSelectedItem()).getCode();

			if (cmbToTurnovergroup.getSelectedItem() == null) {

				JOptionPane.showMessageDialog(this, res
						.getString("msgMaximum_Turnover"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxTurnovergroup = ((TurnoverGroup) cmbToTurnovergroup
					.getSelectedItem()).getCode();
			// String order, not numeric order: from "B" to "A" is refused, and "10" sorts before
			// "9".
			if (minTurnovergroup.compareTo(maxTurnovergroup) > 0) {
				JOptionPane.showMessageDialog(this, res
						.getString("msgMaximum_Turnover1"), res
						.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

		} else {
			// A single space and twelve Z's are the bounds sent when every group is wanted. Codes
			// that sort below a space or above twelve Z's lie outside them.
			minTurnovergroup = " ";
			maxTurnovergroup = "ZZZZZZZZZZZZ";
		}

		boolean subtotal = cbSubtotal.isSelected();

		int selectedOption = btnGroupOption.getSelectedValue();

		// Uses the user's current language when it translates descriptions. Otherwise it uses the
		// language of the plant of the current business unit, which is not necessarily the plant
		// chosen in the form.
		Language language = null;
		if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
			language = ABSSettings.getCurrentLanguage();
		} else {
			language = (ABSSettings.getCurrentBusinessUnit()).getPlant()
					.getLanguage();
		}

		// Reloads the language by ID through the server. If that fails, the error goes to
		// ExceptionHandler and the object picked above still supplies the code.
		try {
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr()
					.genericLoad(language.getID(), Language.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

		String languageCode = language.getCode();

		try {
			// Only plain values are passed to the worker, so it never reads the Swing widgets from
			// its own thread.
			new MyThread(plantCode, businessUnitCode, minDate, maxDate,
					minRoute, maxRoute, minInvoiceLineTypeCode,
					maxInvoiceLineTypeCode, minTurnovergroup, maxTurnovergroup,
					selectedOption, subtotal, languageCode).start();
		} catch (Exception e) {

			ExceptionHandler.handle(e);
			// The report is not started in this case, so the caller gets false, as it does for a
			// failed check.
			return false;
		}

		return true;
	}

	/**
	 * Holds a copy of every report parameter, taken when actionOk succeeds, and fills and previews
	 * the report off the event thread.
	 */
	private class MyThread extends Thread {
		String plantCode;
		String businessUnitCode;
		Date minDate;
		Date maxDate;
		long minRoute;
		long maxRoute;
		int minInvoiceLineTypeCode;
		int maxInvoiceLineTypeCode;
		String minTurnovergroup;
		String maxTurnovergroup;
		int selectedOption;
		boolean subtotal;
		String languageCode;

		MyThread(String plantCode, String businessUnitCode, Date minDate,
				Date maxDate, long minRoute, long maxRoute,
				int minInvoiceLineTypeCode, int maxInvoiceLineTypeCode,
				String minTurnovergroup, String maxTurnovergroup,
				int selectedOption, boolean subtotal, String languageCode)
				throws RemoteException {
			// A daemon thread does not by itself keep the JVM running.
			this.setDaemon(true);
			this.plantCode = plantCode;
			this.businessUnitCode = businessUnitCode;
			this.minDate = minDate;
			this.maxDate = maxDate;
			this.minRoute = minRoute;
			this.maxRoute = maxRoute;
			this.minInvoiceLineTypeCode = minInvoiceLineTypeCode;
			this.maxInvoiceLineTypeCode = maxInvoiceLineTypeCode;
			this.minTurnovergroup = minTurnovergroup;
			this.maxTurnovergroup = maxTurnovergroup;
			this.selectedOption = selectedOption;
			this.subtotal = subtotal;
			this.languageCode = languageCode;
		}

		public void run() {
			try {

				ReportEngineNew ren = new ReportEngineNew(
						"ProductStatistical.rpt");
				// String.valueOf turns a null code into the text "null" rather than failing.
				ren.setParameter("{?PARAM_PLANT_CODE}",
						String.valueOf(plantCode));
				ren.setParameter("{?PARAM_BUSINESSUNIT_CODE}",
						String.valueOf(businessUnitCode));
				// java.sql.Date prints in the yyyy-mm-dd form.
				ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
				ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
				ren.setParameter("{?PARAM_MIN_ROUTE}",
						String.valueOf(minRoute));
				ren.setParameter("{?PARAM_MAX_ROUTE}",
						String.valueOf(maxRoute));
				ren.setParameter("{?PARAM_MIN_TURNOVERGROUP}",
						minTurnovergroup);
				ren.setParameter("{?PARAM_MAX_TURNOVERGROUP}",
						maxTurnovergroup);
				ren
						.setParameter("{?PARAM_MIN_INVOICELINETYPE}",
								String.valueOf(minInvoiceLineTypeCode));
				ren
						.setParameter("{?PARAM_MAX_INVOICELINETYPE}",
								String.valueOf(maxInvoiceLineTypeCode));
				// Sends 1 or 2, the value of the radio option chosen in the form.
				ren.setParameter("{?PARAM_OPTION}",
						String.valueOf(selectedOption));
				// Sent as the text "true" or "false".
				ren.setParameter("{?PARAM_SUBTOTAL}",
						String.valueOf(subtotal));
				ren.setParameter("{?PARAM_LANGUAGECODE}",
						String.valueOf(languageCode));
				// Read at run time from the current business unit in ABSSettings, not from the
				// plant code passed in.
				ren.setParameter("{?PARAM_PLANT}", ABSSettings
						.getCurrentBusinessUnit().getPlant().getName());

				PrintingEngineManager.getInstance().printPreview(ren);
			} catch (Exception e) {
				// Failures here reach only ExceptionHandler, because actionOk has already returned
				// true.
				ExceptionHandler.handle(e);
			}
		}

	}
}
