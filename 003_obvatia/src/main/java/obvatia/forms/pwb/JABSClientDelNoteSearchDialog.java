/*
 * Adds filter controls for customer, client, year/week/batch and residential delivery note to the
 * base exclusive search dialog. initialiseInputControls builds the controls, paint_searchDialog
 * places them, and setVisible(true) copies the filters held by the JABSClientDelNoteSearchField
 * into them before the dialog appears. createSelectionCriteria takes the criteria the search field
 * builds from its filters and adds a condition on the selected column when text has been typed.
 * The public getters report the dialog's current choices, each filter counting only when its
 * checkbox is ticked.
 */
package obvatia.forms.pwb;

import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.pwb.Client;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.delivery.JABSDeliveryNoteSearchField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSExclusiveSearchDialog;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.GridBagConstraints;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Search dialog of client delivery notes. Besides the text of a column, the notes can be limited
 * to a customer, a client, a batch (year, week and number) and a residential delivery note; the
 * search field reads these filters (createSelectionCriteriaFromFilters).
 */
public class JABSClientDelNoteSearchDialog extends JABSExclusiveSearchDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until initialiseInputControls runs.
	 */
	private ABSResourceBundle res;
	private JABSCheckBox cbCustomer;
	private JABSCustomerSearchField srfCustomer;
	private JABSCheckBox cbClient;
	private JABSClientSearchField srfClient;
	private JABSCheckBox cbYearWeekBatch;
	private JABSSpinField spYear;
	private JABSSpinField spWeek;
	private JABSNumberTextField txtBatch;
	private JABSCheckBox cbResidentialDN;
	private JABSDeliveryNoteSearchField srfResidentialDN;

	public JABSClientDelNoteSearchDialog(JABSSearchField searchField, JFrame frame) {
		super(searchField, frame);
	}

	public void initialiseInputControls() {
		// Called first so the base class's own controls are set up before the filter controls are
		// added.
		super.initialiseInputControls();
		res = ABSResourceBundle.getBundle("Client_Res");
		cbCustomer = new JABSCheckBox(res.getString("lblCustomer_Text"));
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		cbClient = new JABSCheckBox(res.getString("lblClient_Text"));
		srfClient = new JABSClientSearchField();
		srfClient.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		cbYearWeekBatch = new JABSCheckBox(res.getString("lblYearWeekBatch"));
		spYear = new JABSSpinField();
		spYear.setMinMaxValues(1950, 2099);
		spYear.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		spWeek = new JABSSpinField();
		spWeek.setMinMaxValues(1, 53);
		spWeek.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		txtBatch = new JABSNumberTextField();
		txtBatch.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		cbResidentialDN = new JABSCheckBox(res.getString("lblResidentialDeliveryNote"));
		srfResidentialDN = new JABSDeliveryNoteSearchField();
		srfResidentialDN.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
	}

	public void paint_searchDialog() {
		// line is advanced only after the last component of a row, so year, week and batch share
		// one row in columns 2, 3 and 4.
		int line = 1;
		myPanel.addComponent(lblStartsWith, line, 1);
		myPanel.addComponent(txtSearchingFor, line++, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);
		myPanel.addComponent(cbCustomer, line, 1);
		myPanel.addComponent(srfCustomer, line++, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);
		myPanel.addComponent(cbClient, line, 1);
		myPanel.addComponent(srfClient, line++, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);
		myPanel.addComponent(cbYearWeekBatch, line, 1);
		myPanel.addComponent(spYear, line, 2);
		myPanel.addComponent(spWeek, line, 3);
		myPanel.addComponent(txtBatch, line++, 4);
		myPanel.addComponent(cbResidentialDN, line, 1);
		myPanel.addComponent(srfResidentialDN, line++, 2, 3, 1, GridBagConstraints.WEST, GridBagConstraints.NONE);
		// The find/stop panel takes its own last row, aligned east in column 4 under the batch
		// field.
		myPanel.addComponent(find_stop_Panel, line, 4, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);
		pack();
	}

	/** Starts from the filters the search field holds. */
	public void setVisible(boolean visible) {
		if (visible) {
			// The cast requires that the dialog was opened by a JABSClientDelNoteSearchField; any
			// other search field type throws ClassCastException here.
			JABSClientDelNoteSearchField field = (JABSClientDelNoteSearchField) searchField;
			// Each checkbox is ticked exactly when the field holds that filter, and the search
			// field is set to the field's value, which may be null.
			cbCustomer.setSelected(field.getCustomerToFilterFor() != null);
			srfCustomer.setPersistentObject(field.getCustomerToFilterFor());
			cbClient.setSelected(field.getClientToFilterFor() != null);
			srfClient.setPersistentObject(field.getClientToFilterFor());
			// A year of -1 in the field means no year/week/batch filter, and the spinners then
			// keep their current values.
			cbYearWeekBatch.setSelected(field.getYear() != -1);
			if (field.getYear() != -1) {
				spYear.setIntValue(field.getYear());
				spWeek.setIntValue(field.getWeek());
				txtBatch.setValue(field.getBatch());
			}
		}
		// Runs for both showing and hiding; the filters are copied only when showing.
		super.setVisible(visible);
	}

	public SelectionCriteria createSelectionCriteria() {
		// Starting from the field's filter criteria means customer, client and batch filters apply
		// even when no search text is typed.
		SelectionCriteria sc = ((JABSClientDelNoteSearchField) searchField).createSelectionCriteriaFromFilters();
		String text = txtSearchingFor.getText();
		// Text that is null, empty or only whitespace adds no condition.
		if (text != null && text.trim().length() > 0) {
			// The selected index of the column list is mapped to the property name that the
			// condition is placed on.
			String columnProperty = ((JABSExclusiveSearchField) searchField)
					.getPropertyNameForListIndex(columnSelectionList.getSelectedIndex());
			sc.addCondition(columnProperty, 11, text, 9);
		}
		return sc;
	}

	public boolean isFilterForCustomer() {
		// A ticked box with no customer chosen does not count as a filter; the client and
		// residential note checks work the same way.
		return cbCustomer.isSelected() && getCustomerFilter() != null;
	}

	public Customer getCustomerFilter() {
		return srfCustomer.getSelectedCustomer();
	}

	public boolean isFilterForClient() {
		return cbClient.isSelected() && getClientFilter() != null;
	}

	public Client getClientFilter() {
		return (Client) srfClient.getPersistentObject();
	}

	public boolean isFilterForYearWeekBatch() {
		// Depends only on the checkbox, so year, week and batch are used as the controls show
		// them, even if they were never set.
		return cbYearWeekBatch.isSelected();
	}

	public int getYear() {
		return spYear.getIntValue();
	}

	public int getWeek() {
		return spWeek.getIntValue();
	}

	public long getBatch() {
		// The batch field has no range set, unlike the year and week spinners.
		return txtBatch.getValue();
	}

	public boolean isFilterForResidentialDN() {
		return cbResidentialDN.isSelected() && getResidentialDNFilter() != null;
	}

	public PackingNote getResidentialDNFilter() {
		return srfResidentialDN.getSelectedNote();
	}
}
