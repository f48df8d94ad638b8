/*
 * A Swing dialog that collects filter criteria for a condensed garment investments report, checks
 * them, and passes them to a background thread that fills a report engine and either prints or
 * previews it. initializeMainPanel builds the controls, wires their listeners, lays them out on a
 * grid and then calls fillDefaults to set the starting state. Checkbox listeners enable or clear
 * their paired combos, and the issuing business unit choice drives which stock rooms are listed.
 * The five reason-group column pickers form a chain in which each one unlocks the next and narrows
 * the next one's list. actionOk reads every control, replaces unused filters with fixed bounds or
 * -1, and starts MyThread with that snapshot.
 */
package obvatia.forms.garment;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.ProductGroupComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSContainerOrderFocusTraversalPolicy;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class CondensedReportGarmentInvestmentsForm extends ABSReportFormSelectionDialog
{

	/**
	 * Shared with the inner ReasonGroupComboModel, which reads its column header from it. It is
	 * assigned only in initializeMainPanel and actionOk, so it must already be set when the
	 * constructor calls setTitle.
	 */
	ABSResourceBundle res;
	/**
	 * Sent as the lower bound of an open product or product group range, and as the value of every
	 * unchecked reason-group column.
	 */
	private static final String	SPACE	= " ";	//$NON-NLS-I$

	JABSFaddingLabel			lblProductSelection;
	JABSFaddingLabel			lblMiscellaneous;
	JABSFaddingLabel			lblReasonGroups;
	JLabel						lblFromDate;
	JLabel						lblToDate;
	JABSDateField				dfFromDate;
	JABSDateField				dfToDate;
	JABSRedisplayDate			rdFromDate;
	JABSRedisplayDate			rdToDate;
	private JLabel				lblSpecific;
	private JABSCheckBox		cbIssueBusinessUnit;
	private JABSCheckBox		cbIssueToBusinessUnit;
	private JABSCheckBox		cbStockRoom;
	private BusinessUnitComboBox cmbIssueBusinessUnit;
	private BusinessUnitComboBox cmbIssueToBusinessUnit;
	private StockRoomComboBox	cmbStockRoom;
	private JLabel				lblFromProductGroup;
	private JLabel				lblToProductGroup;
	private ProductGroupComboBox cmbFromProductGroup;
	private ProductGroupComboBox cmbToProductGroup;
	private JABSCheckBox		cbAllProductGroups;
	private JLabel				lblFromProduct;
	private JLabel				lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox		cbAllProducts;
	/**
	 * Slot i holds the checkbox for reason-group column i + 1, and cmbColumns holds its matching
	 * picker; both arrays always hold five entries, which the loops and the no < 4 tests rely on.
	 */
	private JABSCheckBox[]		cbColumns;
	private JABSComboBox[]		cmbColumns;
	private ABSRBBtnGroup		btnShowLevel;
	private JABSCheckBox		cbPrintSelections;
	private JABSCheckBox		cbPreview;
	private JLabel				lblShowLevel;

	/**
	 * Loaded from the application server in fillDefaults and checkBUSelection; only its user group
	 * ID is used, to limit the stock room list.
	 */
	private SysUserProfile user=null;

	public CondensedReportGarmentInvestmentsForm(Frame f) throws Exception
	{
		super(f);
		setTitle(res.getString("titleCondensedReportGarmentInvestments"));
	}

	/**
	 * Sets the starting state of every filter control. If the user profile cannot be loaded, the
	 * stack trace is printed and the method returns before any default is set, so the controls
	 * keep their constructed state.
	 */
	private void fillDefaults() {
		try {
			user =
				(SysUserProfile) ProxyAppServer.getInstance()
					.getApplicationAccessMgr().genericLoad(
						ProxyAppServer.getInstance().getCurrentSysUserID(),
						SysUserProfile.class);

		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}

		// Value 1 is the product group option defined in ShowLevelRBBtnGroup.
		btnShowLevel.setSelectedValue(1);
		cbPrintSelections.setSelected(true);
		cbPreview.setSelected(true);
		dfFromDate.setDate(new Date(System.currentTimeMillis()));
		dfToDate.setDate(new Date(System.currentTimeMillis()));
		// Column 1 starts checked with its box disabled. setColumnsEnabled never enables index 0's
		// box again, because its no > 1 test fails for no = 1, so at least one reason-group column
		// is always requested. Only column 2's box starts enabled, which opens the chain.
		cbColumns[0].setSelected(true);
		cbColumns[0].setEnabled(false);
		cmbColumns[0].setEnabled(true);
		cbColumns[1].setEnabled(true);
		cmbColumns[1].setEnabled(false);
		cbColumns[2].setEnabled(false);
		cmbColumns[2].setEnabled(false);
		cbColumns[3].setEnabled(false);
		cmbColumns[3].setEnabled(false);
		cbColumns[4].setEnabled(false);
		cmbColumns[4].setEnabled(false);
		cbAllProductGroups.setSelected(true);
		cbAllProducts.setSelected(true);
		// Disabling also clears the from/to fields, so a stale range is never read while "all" is
		// checked.
		setProductGroupSelectionEnabled(false);
		setProductSelectionEnabled(false);
		cbIssueBusinessUnit.setSelected(false);
		cbIssueToBusinessUnit.setSelected(false);
		cbStockRoom.setSelected(false);
		cmbIssueBusinessUnit.setEnabled(false);
		cmbIssueToBusinessUnit.setEnabled(false);
		cmbStockRoom.setEnabled(false);

		// No issuing business unit is chosen yet, so stock rooms are limited to the units managed
		// by the user's group.
		cmbStockRoom.refreshManagedBuForUserGroup(user.getUserGroup().getID());



	}

	/**
	 * Defines the two show-level options. Value 1 is the product group level and value 2 is the
	 * product level; the selected value is sent to the report as PARAM_SHOWLEVEL.
	 */
	private class ShowLevelRBBtnGroup extends ABSRBBtnGroupModel
	{	ABSResourceBundle res = ABSResourceBundle.getBundle("CondensedReportGarmentInvestmentsForm_Res");
		ShowLevelRBBtnGroup()
		{
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 1;
			optionText[0] = res.getString("rbProductGroup");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbProduct");

		}
	}

	/**
	 * Keeps the stock room list consistent with the issuing business unit. With no unit selected,
	 * the profile is reloaded and the list falls back to the units managed by the user's group.
	 * With a unit selected, the list is limited to that unit. It is called by the listeners on
	 * cbIssueBusinessUnit, cmbIssueBusinessUnit and cbStockRoom.
	 */
	private void checkBUSelection() {
		if (cmbIssueBusinessUnit.getSelectedItem() == null) {
			try {
				user =
					(SysUserProfile) ProxyAppServer.getInstance()
						.getApplicationAccessMgr().genericLoad(
							ProxyAppServer.getInstance().getCurrentSysUserID(),
							SysUserProfile.class);

			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}

			// The group-wide refresh happens only when the stock room filter is checked. Otherwise
			// the list is left as it is.
			if(cbStockRoom.isSelected())cmbStockRoom
				.refreshManagedBuForUserGroup(user.getUserGroup().getID());
			
		} else {
			long buID =
				((BusinessUnit) cmbIssueBusinessUnit.getSelectedItem()).getID();

			cmbStockRoom.refreshForManagedBU(buID);
		}
	}

	/**
	 * When disabling, both combos are cleared first. When enabling, the first and last entries are
	 * selected so the default range spans the whole list; with 10 groups, indices 0 and 9 are
	 * chosen.
	 */
	private void setProductGroupSelectionEnabled(boolean enabled)
	{
		if(!enabled){
			cmbFromProductGroup.clearField();
			cmbToProductGroup.clearField();
		}
		
		cmbFromProductGroup.setEnabled(enabled);
		cmbToProductGroup.setEnabled(enabled);
		if(enabled){
			cmbFromProductGroup.setSelectedIndex(0);
			cmbToProductGroup
				.setSelectedIndex(cmbToProductGroup.getModel().getSize() - 1);
		}
	}

	/**
	 * Clears before disabling, so an unchecked range never keeps an old product.
	 */
	private void setProductSelectionEnabled(boolean enabled)
	{
		if(enabled){
			srfFromProduct.setEnabled(true);
			srfToProduct.setEnabled(true);
		}
		else{
			srfFromProduct.clearField();
			srfToProduct.clearField();
			
			srfFromProduct.setEnabled(false);
			srfToProduct.setEnabled(false);
		}
			
	}

	/**
	 * Called with the index of the clicked column checkbox. Example for checking column 3 (no =
	 * 2): box and picker 2 are locked, picker 3 is enabled, box 4 is enabled, and picker 4 is
	 * cleared, unchecked and disabled. Unchecking column 3 reverses this: picker 3 is cleared and
	 * disabled, box and picker 2 are enabled again, and box 4 is disabled. As a result, only the
	 * last checked column can be unchecked, and an earlier choice stays fixed while a later column
	 * depends on it.
	 */
	private void setColumnsEnabled(int no)
	{
		if (no > 0) {
			cbColumns[no - 1]
				.setEnabled(!cbColumns[no].isSelected() && no > 1);
			cmbColumns[no - 1].setEnabled(!cbColumns[no].isSelected());
		}

		// Unchecking clears the picker, so actionOk never reads a hidden reason group for an
		// unchecked column.
		cmbColumns[no].setEnabled(cbColumns[no].isSelected());
		if (!cbColumns[no].isSelected())
			cmbColumns[no].setSelectedIndex(-1);

		// Column 5 has no successor, so this step is skipped for index 4.
		if (no < 4) {
			cbColumns[no + 1].setEnabled(cbColumns[no].isSelected());
			cmbColumns[no + 1].setSelectedIndex(-1);
			cbColumns[no + 1].setSelected(false);
			cmbColumns[no + 1].setEnabled(false);
		}
	}

	/**
	 * Passes a picker's list, minus its selected entry, to the next picker. Example: column 1
	 * lists [A, B, C] and B is picked, so column 2 gets [A, C]; picking A there leaves column 3
	 * with [C]. In this way each column excludes every earlier pick. The -1 guard makes the calls
	 * that fire when setColumnsEnabled clears a picker do nothing.
	 */
	@SuppressWarnings("unchecked")
	private void updateColumns(int no)
	{
		if (no < 4 && cmbColumns[no].getSelectedIndex()!=-1) {
			// The list is copied into a new ArrayList before removal, so the source picker's own
			// entries are not altered.
			ArrayList dest = new ArrayList();
			dest.addAll(((ABSPOTableModel) cmbColumns[no].getModel()).getDataArray());
			
			Iterator<String> it=dest.iterator();
			// Removes every entry equal to the selection, not just the first one.
			while(it.hasNext())
				if(it.next().compareTo((String)cmbColumns[no].getSelectedItem())==0)
					it.remove();
				
			((ABSPOTableModel) cmbColumns[no+1].getModel()).setDataArray(dest);
				
		}
	}

	/**
	 * Builds all controls and listeners, lays them out, and then applies the defaults. res is
	 * loaded first because every label text comes from it.
	 */
	@Override
	public void initializeMainPanel() throws Exception
	{
		res = ABSResourceBundle.getBundle("CondensedReportGarmentInvestmentsForm_Res");
		lblProductSelection = new JABSFaddingLabel();
		lblProductSelection.setText(res.getString("lblProductSelection"));

		lblMiscellaneous = new JABSFaddingLabel();
		lblMiscellaneous.setText(res.getString("lblMiscellaneous"));

		lblReasonGroups = new JABSFaddingLabel();
		lblReasonGroups.setText(res.getString("lblReasonGroups"));

		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate_Text"));
		dfFromDate = new JABSDateField();
		dfFromDate.setNotNull(true);

		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblTo"));
		dfToDate = new JABSDateField();
		dfToDate.setNotNull(true);

		lblSpecific = new JLabel();
		lblSpecific.setText(res.getString("lblSpecific"));

		cbIssueBusinessUnit = new JABSCheckBox();
		cbIssueBusinessUnit.setText(res.getString("cbIssueBusinessUnit"));
		// Checking the box preselects the current business unit from the settings, and unchecking
		// clears it. The stock room list is then refreshed to match.
		cbIssueBusinessUnit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				cmbIssueBusinessUnit.setEnabled(cbIssueBusinessUnit.isSelected());
				if(cbIssueBusinessUnit.isSelected())cmbIssueBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
				else cmbIssueBusinessUnit.clearField();
				
				checkBUSelection();	
			}
		});

		cmbIssueBusinessUnit = new BusinessUnitComboBox();
		cmbIssueBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbIssueBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		cmbIssueBusinessUnit.setNotNull(true);
		lblSpecific.setLabelFor(cmbIssueBusinessUnit);
		// Any change of the issuing unit refreshes the stock room list, which limits it to that
		// unit.
		cmbIssueBusinessUnit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkBUSelection();
			}
		});

		cbIssueToBusinessUnit = new JABSCheckBox();
		cbIssueToBusinessUnit.setText(res.getString("cbIssueToBusinessUnit"));
		// Unlike the issuing unit, the receiving unit does not affect the stock room list.
		cbIssueToBusinessUnit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cmbIssueToBusinessUnit.setEnabled(cbIssueToBusinessUnit.isSelected());
				if(cbIssueToBusinessUnit.isSelected())cmbIssueToBusinessUnit.setSelectedItem(ABSSettings.getCurrentBusinessUnit());
				else cmbIssueToBusinessUnit.clearField();
			}
		});

		cmbIssueToBusinessUnit = new BusinessUnitComboBox();
		cmbIssueToBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbIssueToBusinessUnit.setNotNull(true);
		cmbIssueToBusinessUnit.populateWithBusinessUnitsPerSystemUser();
		
		cbStockRoom = new JABSCheckBox();
		cbStockRoom.setText(res.getString("cbStockRoom"));
		// The list is refreshed before the selection is cleared, so no stock room picked under the
		// old list survives the toggle.
		cbStockRoom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cmbStockRoom.setEnabled(cbStockRoom.isSelected());
				checkBUSelection();
				cmbStockRoom.clearField();
			}
		});

		cmbStockRoom = StockRoomComboBox.createComboBox();
		cmbStockRoom.setNotNull(true);
		cmbStockRoom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblFromProductGroup = new JLabel();
		lblFromProductGroup.setText(res.getString("lblFromProductGroup_Text"));
		cmbFromProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbFromProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToProductGroup = new JLabel();
		lblToProductGroup.setText(res.getString("lblTo"));
		cmbToProductGroup = ProductGroupComboBox.createComboBox(null);
		cmbToProductGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(cmbFromProductGroup, cmbToProductGroup);

		cbAllProductGroups = new JABSCheckBox();
		cbAllProductGroups.setText(res.getString("lblAll"));
		cbAllProductGroups.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductGroupSelectionEnabled(!cbAllProductGroups.isSelected());
			}
		});

		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("From_Product"));
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(2);
		srfFromProduct.setFilterForActive(false);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblTo"));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(2);
		srfToProduct.setFilterForActive(false);
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

		linkFromToField(srfFromProduct, srfToProduct);

		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("lblAll"));
		cbAllProducts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});

		// If loading fails, the error is handled and all stays null, and that null list is still
		// given to every column picker below.
		ArrayList<String> all=null;
		
		try {
			all=ProxyAppServer.getInstance().getBillingMgr().getReasonGroupsForCombo();
		} catch (Exception e1) {
			ExceptionHandler.handle(e1);
		}
		
		cbColumns = new JABSCheckBox[5];
		cmbColumns = new JABSComboBox[5];

		for (int i = 0; i < 5; i++) {
			cbColumns[i] = new JABSCheckBox();
			cbColumns[i].setText(res
				.getString("cbColumn") + " " + (i + 1));
			// The listener finds its column by scanning the array for the event source, because
			// the loop variable i changes and cannot be captured by the anonymous class.
			cbColumns[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					for (int i = 0; i < 5; i++)
						if (e.getSource() == cbColumns[i])
							setColumnsEnabled(i);
				}
			});

			// Each picker gets its own ReasonGroupComboModel, and all of them start with the same
			// full reason-group list.
			cmbColumns[i] = new JABSComboBox(new ReasonGroupComboModel());

			((ABSPOTableModel) cmbColumns[i].getModel()).setDataArray(all);
			
			cmbColumns[i].setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			// Any selection change narrows the next column's list through updateColumns.
			cmbColumns[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					for (int i = 0; i < 5; i++)
						if (e.getSource() == cmbColumns[i])
							updateColumns(i);
				}
			});

		}

		cbPrintSelections = new JABSCheckBox();
		cbPrintSelections.setText(res.getString("cbPrintSelections"));

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview"));

		lblShowLevel = new JLabel();
		lblShowLevel.setText(res.getString("lblShowLevel"));
		btnShowLevel = new ShowLevelRBBtnGroup().createABSRBBtnGroup();

		mainPanel = new ABSGridBagPanel();

		// Row counter for the grid. The last component of each row uses idx++, which moves the
		// following components to the next row.
		int idx = 1;

		mainPanel.addComponent(lblFromDate, idx, 1);
		mainPanel.addComponent(dfFromDate, idx, 2, 1, 1);
		mainPanel.addComponent(lblToDate, idx, 4, 1, 1);
		mainPanel.addComponent(dfToDate, idx++, 5, 1, 1);

		mainPanel.addComponent(lblSpecific, idx, 1);
		mainPanel.addComponent(cbIssueBusinessUnit, idx, 2, 1, 1);
		mainPanel.addComponent(cmbIssueBusinessUnit, idx++, 3, 4, 1);
		
		mainPanel.addComponent(cbIssueToBusinessUnit, idx, 2, 1, 1);
		mainPanel.addComponent(cmbIssueToBusinessUnit, idx++, 3, 4, 1);
		
		mainPanel.addComponent(cbStockRoom, idx, 2, 1, 1);
		mainPanel.addComponent(cmbStockRoom, idx++, 3, 4, 1);
		
		
		

		mainPanel.addFilledComponent(lblProductSelection, idx++, 1, 9, 1, 2);
		

		mainPanel.addComponent(lblFromProductGroup, idx, 1);
		mainPanel.addComponent(cmbFromProductGroup, idx, 2, 2, 1);
		mainPanel.addComponent(lblToProductGroup, idx, 4);
		mainPanel.addComponent(cmbToProductGroup, idx, 5, 2, 1);
		mainPanel.addComponent(cbAllProductGroups, idx++, 7, 1, 1);

		mainPanel.addComponent(lblFromProduct, idx, 1);
		mainPanel.addComponent(srfFromProduct, idx, 2, 2, 1);
		mainPanel.addComponent(lblToProduct, idx, 4);
		mainPanel.addComponent(srfToProduct, idx, 5, 2, 1);
		mainPanel.addComponent(cbAllProducts, idx++, 7, 1, 1);

		mainPanel.addFilledComponent(lblReasonGroups, idx, 1, 4, 1, 2);
		mainPanel.addFilledComponent(lblMiscellaneous, idx++, 5, 4, 1, 2);

		// The reason-group columns share rows with the show-level, print-selections and preview
		// controls in the right half of the grid.
		mainPanel.addComponent(cbColumns[0], idx, 1, 1, 1);
		mainPanel.addComponent(cmbColumns[0], idx, 2, 2, 1);

		mainPanel.addComponent(lblShowLevel, idx, 5, 1, 1);
		mainPanel.addComponent(btnShowLevel.getRBButton(1), idx++, 6, 1, 1);

		mainPanel.addComponent(cbColumns[1], idx, 1, 1, 1);
		mainPanel.addComponent(cmbColumns[1], idx, 2, 2, 1);
		mainPanel.addComponent(btnShowLevel.getRBButton(2), idx++, 6, 1, 1);

		mainPanel.addComponent(cbColumns[2], idx, 1, 1, 1);
		mainPanel.addComponent(cmbColumns[2], idx, 2, 2, 1);
		mainPanel.addComponent(cbPrintSelections, idx++, 5, 1, 2);

		mainPanel.addComponent(cbColumns[3], idx, 1, 1, 1);
		mainPanel.addComponent(cmbColumns[3], idx, 2, 2, 1);
		mainPanel.addComponent(cbPreview, idx++, 5, 1, 2);

		mainPanel.addComponent(cbColumns[4], idx, 1, 1, 1);
		mainPanel.addComponent(cmbColumns[4], idx, 2, 2, 1);
		
		// fillDefaults runs last because it touches controls created throughout this method.
		this.setFocusTraversalPolicy(new ABSContainerOrderFocusTraversalPolicy());
		fillDefaults();
	}

	/**
	 * Checks the inputs in a fixed order and stops at the first problem, showing an error dialog
	 * and returning false. It returns true once the report thread has started. Because the report
	 * runs in that thread, errors there are reported by ExceptionHandler and do not affect the
	 * return value.
	 */
	@Override
	public boolean actionOk()
	{	
		res = ABSResourceBundle.getBundle("CondensedReportGarmentInvestmentsForm_Res");
		String[] reasonGroup = new String[5];

		if (dfFromDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMinDate"),
				res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		java.sql.Date minDate = dfFromDate.getSQLDate();

		if (dfToDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaxDate"),
				res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		java.sql.Date maxDate = dfToDate.getSQLDate();

		// Only a from-date later than the to-date is rejected; equal dates give a one-day range.
		if (minDate.compareTo(maxDate) > 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaxDate1"),
				res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		long processingBuID;
		long issueBuID;
		long stockRoomID;
		String minProductGroup;
		String maxProductGroup;
		String minProduct;
		String maxProduct;

		// An unchecked business unit or stock room filter is sent as ID -1.
		if (cbIssueBusinessUnit.isSelected()) {
			if (cmbIssueBusinessUnit.getSelectedItem() == null) {
				JOptionPane
					.showMessageDialog(this, res.getString("msgIssueBusinessUnit"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			processingBuID =
				((BusinessUnit) cmbIssueBusinessUnit.getSelectedItem()).getID();
		} else
			processingBuID = -1;
		
		if (cbIssueToBusinessUnit.isSelected()) {
			if (cmbIssueToBusinessUnit.getSelectedItem() == null) {
				JOptionPane
					.showMessageDialog(this, res.getString("msgIssueToBusinessUnit"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			issueBuID =
				((BusinessUnit) cmbIssueToBusinessUnit.getSelectedItem()).getID();
		} else
			issueBuID = -1;
		
		if (cbStockRoom.isSelected()) {
			if (cmbStockRoom.getSelectedItem() == null) {
				JOptionPane
					.showMessageDialog(this, res.getString("msgStockroom"),
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			stockRoomID =
				((StockRoom) cmbStockRoom.getSelectedItem()).getID();
		} else
			stockRoomID = -1;

		if (!cbAllProductGroups.isSelected()) {
			if (cmbFromProductGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
					res.getString("msgMinimum_ProductGroup"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProductGroup =
				((ProductGroup) cmbFromProductGroup.getSelectedItem()).getCode();

			if (cmbToProductGroup.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
					res.getString("msgMaximum_ProductGroup"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProductGroup =
				((ProductGroup) cmbToProductGroup.getSelectedItem()).getCode();

			// Group codes are compared with String.compareTo, so the order is by character, not by
			// position in the combo list.
			if (minProductGroup.compareTo(maxProductGroup) > 0) {
				JOptionPane.showMessageDialog(this,
					res.getString("msgMaximum_ProductGroup1"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}

		} else {
			// With "all" checked, the range runs from a single space to six Zs.
			minProductGroup = SPACE;
			maxProductGroup = "ZZZZZZ"; //$NON-NLS-1$
		}

		// Products follow the same rules as groups, but the open range ends at twelve Zs.
		if (!cbAllProducts.isSelected()) {
			if (srfFromProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this,
					res.getString("msgMinimum_Product"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();

			if (srfToProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this,
					res.getString("msgMaximum_Product"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProduct = srfToProduct.getSelectedProduct().getCode();
			if (minProduct.compareTo(maxProduct) > 0) {
				JOptionPane.showMessageDialog(this,
					res.getString("msgMaximum_Product1"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minProduct = SPACE;
			maxProduct = "ZZZZZZZZZZZZ"; //$NON-NLS-1$
		}

		// A checked column without a chosen reason group is rejected, and the message names the
		// column number, e.g. "… 3 …" for index 2.
		for (int i = 0; i < 5; i++) {
			if (cbColumns[i].isSelected()) {
				if (cmbColumns[i].getSelectedItem() == null) {
					JOptionPane.showMessageDialog(this,
						res.getString("cbColumn") + " " + (i + 1) + " " + res
							.getString("msgColumn"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
					return false;
				}
				reasonGroup[i] = (String) cmbColumns[i].getSelectedItem();
			} else
				reasonGroup[i] = SPACE;

		}

		int showLevel = btnShowLevel.getSelectedValue();
		boolean printSel = cbPrintSelections.isSelected();
		
		Language language=null;
		// The report language is the current language if it translates descriptions, and otherwise
		// the language of the current business unit's plant.
		if(ABSSettings.getCurrentLanguage().isTranslateDescription()){
			language = ABSSettings.getCurrentLanguage();
		}
		else{
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		}

		try
		{
			// The language is reloaded from the server. If that fails, the error is handled and
			// the code of the object already held is used.
			language=(Language)ProxyAppServer.getInstance().getCustomerMgr()
			.genericLoad(language.getID(), Language.class);
		} catch (Exception ex) 
		{
			ExceptionHandler.handle(ex);
		}
			String languageCode = language.getCode();
		long systemUserID = ProxyAppServer.getInstance().getCurrentSysUserID();

		boolean preview = cbPreview.isSelected();

		try {
			// The MyThread constructor declares RemoteException, which is why the start is wrapped
			// in a try block.
			new MyThread(minDate, maxDate, processingBuID,
					issueBuID, stockRoomID , minProductGroup, maxProductGroup,
					minProduct, maxProduct, reasonGroup[0], reasonGroup[1],
					reasonGroup[2], reasonGroup[3], reasonGroup[4], showLevel,
					printSel, preview, languageCode, systemUserID).start();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		return false;
	}

	/**
	 * Holds a copy of every report parameter, so the report runs off the event thread without
	 * reading any Swing control.
	 */
	private class MyThread extends Thread
	{

		java.sql.Date	minDate;
		java.sql.Date	maxDate;
		long	processingBuID;
		long	issueBuID;
		long	stockRoomID;
		String	minProductGroup;
		String	maxProductGroup;
		String	minProduct;
		String	maxProduct;
		String	reasonGroup1;
		String	reasonGroup2;
		String	reasonGroup3;
		String	reasonGroup4;
		String	reasonGroup5;
		int		showLevel;
		boolean	printSel;
		boolean	preview;
		String	languageCode;
		long	systemUserID;

		MyThread(java.sql.Date minDate, java.sql.Date maxDate,
				 long processingBuID, long issueBuID, long stockRoomID, String minProductGroup,
				String maxProductGroup, String minProduct, String maxProduct,
				String reasonGroup1, String reasonGroup2, String reasonGroup3,
				String reasonGroup4, String reasonGroup5, int showLevel,
				boolean printSel, boolean preview, String languageCode,
				long systemUserID) throws RemoteException
		{

			// As a daemon thread, a running report does not keep the JVM alive on its own.
			setDaemon(true);

			this.minDate = minDate;
			this.maxDate = maxDate;
			this.processingBuID = processingBuID;
			this.issueBuID = issueBuID;
			this.stockRoomID = stockRoomID;
			this.minProductGroup = minProductGroup;
			this.maxProductGroup = maxProductGroup;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.reasonGroup1 = reasonGroup1;
			this.reasonGroup2 = reasonGroup2;
			this.reasonGroup3 = reasonGroup3;
			this.reasonGroup4 = reasonGroup4;
			this.reasonGroup5 = reasonGroup5;
			this.showLevel = showLevel;
			this.printSel = printSel;
			this.preview = preview;
			this.languageCode = languageCode;
			this.systemUserID = systemUserID;
		}

		@Override
		public void run()
		{
			ReportEngineNew ren;
			try {

				ren = new ReportEngineNew(
					"CondensedReportGarmentInvestments.rpt");
				// String.valueOf on a java.sql.Date gives the yyyy-mm-dd form.
				ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
				ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
				ren.setParameter("{?PARAM_PROCESSINGBU_ID}", String
					.valueOf(processingBuID));
				ren.setParameter("{?PARAM_ISSUEBU_ID}", String
					.valueOf(issueBuID));
				ren.setParameter("{?PARAM_STOCKROOM_ID}", String
					.valueOf(stockRoomID));
				ren.setParameter("{?PARAM_MIN_PRODUCTGROUP}", minProductGroup);
				ren.setParameter("{?PARAM_MAX_PRODUCTGROUP}", maxProductGroup);
				ren.setParameter("{?PARAM_MIN_PRODUCT}", minProduct);
				ren.setParameter("{?PARAM_MAX_PRODUCT}", maxProduct);
				ren.setParameter("{?PARAM_REASONGROUP_1}", reasonGroup1);
				ren.setParameter("{?PARAM_REASONGROUP_2}", reasonGroup2);
				ren.setParameter("{?PARAM_REASONGROUP_3}", reasonGroup3);
				ren.setParameter("{?PARAM_REASONGROUP_4}", reasonGroup4);
				ren.setParameter("{?PARAM_REASONGROUP_5}", reasonGroup5);
				ren.setParameter("{?PARAM_SHOWLEVEL}", String.valueOf(showLevel));
				ren.setParameter("{?PARAM_PRINTSELECTIONS}", String
					.valueOf(printSel));
				// String.valueOf turns a null language code into the text "null".
				ren.setParameter("{?PARAM_LANGUAGECODE}", String
					.valueOf(languageCode));
				ren.setParameter("{?PARAM_SYSTEMUSER_ID}", String
					.valueOf(systemUserID));

				// The preview checkbox chooses between showing the report and sending it straight
				// to print.
				if (preview)
					PrintingEngineManager.getInstance().printPreview(ren);
				else
					PrintingEngineManager.getInstance().print(ren);

			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}

	/**
	 * A one-column table model over the reason-group names. It starts with an empty list, and its
	 * contents are replaced through setDataArray in initializeMainPanel and updateColumns.
	 */
	private class ReasonGroupComboModel extends ABSPOTableModel
	{
		public ReasonGroupComboModel()
		{

			ArrayList types = new ArrayList();
			setDataArray(types);
		}

		public int getColumnCount()
		{
			return 1;
		}

		public String getColumnName(int col)
		{
			switch (col) {
				case 0 :
					// Reads the header from the outer form's res, which must be set before the
					// header is requested.
					return res.getString("lblReasonGroups"); 
				default :
					return null;
			}
		}

		public Object getValueAt(int rowIndex, int columnIndex)
		{
			// The column index is ignored, because each row is a single name string.
			return getDataArray().get(rowIndex);
		}
	}
	
}
