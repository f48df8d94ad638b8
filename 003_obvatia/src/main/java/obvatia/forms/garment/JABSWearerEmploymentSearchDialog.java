/*
 * Provides a search dialog for wearer employments that shows, above the usual result table and
 * search inputs, the customer the search is limited to. The customer comes from the owning
 * JABSWearerEmploymentSearchField, so the search field passed in must be of that type. The query
 * starts from the search field's own filters and adds a condition only when the active text box
 * holds something.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSExclusiveSearchDialog;
import obvatia.swing.JABSExclusiveSearchField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSearchField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Form for searching a Wearer employment. <br>
 */

public class JABSWearerEmploymentSearchDialog extends
		JABSExclusiveSearchDialog {
	private JLabel lblCustomer;
	private JABSRedisplayField txtCustomer;
	 

	ABSResourceBundle res2;
	
	public JABSWearerEmploymentSearchDialog(JABSSearchField searchField) {
		this(searchField, null);
	}

	public JABSWearerEmploymentSearchDialog(JABSSearchField searchField2,
			JFrame jFrame) {
	 
		super(searchField2, jFrame);
	}

	public void initialiseInputControls() {
		// Runs the superclass's alternative input setup first, then adds the customer label and
		// line, which paint_searchDialog later places on row 1.
		super.initialiseInputControls2();
		res2 = ABSResourceBundle.getBundle("Wearer_Res");

		Customer customer = ((JABSWearerEmploymentSearchField)searchField).getCustomerToFilterFor();
		 
		lblCustomer = new JLabel();
		lblCustomer.setText(res2.getString("Customer"));
		 

		// initialise input fields
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// With no customer to filter for, the line stays empty.
		if(customer!=null)txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());

		 
		lblCustomer.setLabelFor(txtCustomer);
		
	}

	protected void configureTable() {
		tblSearchResults.addSortCriteria(0, true, false);
	}

	public void paint_searchDialog() {
		myPanel.addComponent(lblCustomer, 1, 1);
		myPanel.addComponent(txtCustomer, 1, 2, 3, 1, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL);
		 
		// The result list takes rows 2 to 4 of column 2. The two relational-operator buttons and
		// their text boxes sit in rows 2 and 3 next to it.
		myPanel.addFilledComponent(scrollPane, 2, 2, 1, 3,
				GridBagConstraints.BOTH);

		myPanel.addComponent(btnRelationalOp.getRBButton(2), 2, 3);
		myPanel.addComponent(btnRelationalOp.getRBButton(1), 3, 3);

		myPanel.addFilledComponent(txtStartsWith, 2, 4, 2);
		myPanel.addFilledComponent(txtContains, 3, 4, 2);

		myPanel.addComponent(find_stop_Panel, 3, 5, 1, 2,
				GridBagConstraints.EAST, GridBagConstraints.BOTH);
		scrollPane.grabFocus();
	}

	public SelectionCriteria createSelectionCriteria() {
		// Construct search criteria
		SelectionCriteria sc = searchField.createSelectionCriteriaFromFilters();

		// 12: contains, 11: starts with
		int relationalOp = 12;
		String strValue = txtContains.getText();
		// Radio value 2 chooses starts-with and reads its text box. Any other value keeps
		// contains.
		if (btnRelationalOp.getSelectedValue() == 2) {
			relationalOp = 11;
			strValue = txtStartsWith.getText();
		}
		if (strValue == null || strValue.trim().equals(""))
			return sc; // if no condition for name or code is spec then nothing
		// to filter for
		String columnProperty = ((JABSExclusiveSearchField) searchField)
				.getPropertyNameForListIndex(columnSelectionList
						.getSelectedIndex());
		sc.addCondition(columnProperty, relationalOp, strValue,
				9);
		return sc;
	}

	/**
	 * Maximum number of characters which will be displayed in search result
	 * table
	 * 
	 * @return int
	 */
	protected int getItemLengthToDisplay() {
		return 120;
	}

	public void initialiseOutputControls() {
		// The scroll pane size is set before the superclass builds the output controls.
		jScrollPane1.setPreferredSize(new Dimension(600, 200));
		super.initialiseOutputControls();
		btnStop.setRequestFocusEnabled(false);
	}

	public ArrayList enlargeCollectionToFitModel(ArrayList dataArray) {
		// Returns the list unchanged, so no rows are added to fit the table model.
		return dataArray;
	}
}
