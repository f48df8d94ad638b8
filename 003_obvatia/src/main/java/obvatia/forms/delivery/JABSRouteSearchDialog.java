/*
 * Builds the dialog for searching routes. It offers driving day and plant filters, a choice of
 * which route column to search, a match option and a text box. initialiseInputControls creates the
 * controls and must run before paint_searchDialog places them and before createSelectionCriteria
 * reads them. createSelectionCriteria starts from a copy of the field's additional criteria and
 * adds a condition for each input the user set. The two inner combo models map each label to a
 * value that is passed on: a result-table column index for the field choice, and the operator
 * argument of addCondition for the match option.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Day;
import obvatia.bl.plant.Plant;
import obvatia.forms.customer.DayComboBox;
import obvatia.forms.plant.PlantComboBox;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSExclusiveSearchDialog;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class JABSRouteSearchDialog extends JABSExclusiveSearchDialog {
		
	private ABSResourceBundle res;
	
	private JLabel lblDrivingDay;
	private DayComboBox cmbDrivingDay;
	private JLabel lblPlant;
	private PlantComboBox cmbPlant;	
	private JABSOptionsComboBox cmbField;
	private JABSOptionsComboBox cmbOption;


	public JABSRouteSearchDialog(JABSSearchField searchField) {
		this(searchField, null);		
	}
	
	public JABSRouteSearchDialog(JABSSearchField searchField, JFrame frame) {
		super(searchField, frame);
	}

	public void initialiseInputControls() {
		
		// The bundle is loaded here rather than at construction. The inner combo models read res
		// in their constructors, so they must be created after this line.
		res = ABSResourceBundle.getBundle("Route_Res");
		
		lblDrivingDay = new JLabel(res.getString("lblDrivingDay"));
		cmbDrivingDay = DayComboBox.createComboBox();
		lblDrivingDay.setLabelFor(cmbDrivingDay);
		
		lblPlant = new JLabel(res.getString("lblPlant_Text"));
		cmbPlant = PlantComboBox.createComboBox(false);
		cmbPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblPlant.setLabelFor(cmbPlant);
		
		cmbField = new RouteSearchFieldCmbModel().createComboBox(false);
		cmbField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// the route number field accepts digits only
				if (cmbField.getSelectedOption() == 0) {
					// Switching to the number field clears the text, so that non-digit text typed
					// for another column does not remain.
					txtSearchingFor.setText("");
					txtSearchingFor.setAllowOnlyDigits(true);
				}
				else {
					txtSearchingFor.setAllowOnlyDigits(false);
				}	
			}
		});
		cmbField.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		
		cmbOption = new SearchOptionCmbModel().createComboBox(false);
		txtSearchingFor = new JABSStringTextField(40);
		txtSearchingFor.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		// The listener only reacts to later changes, so the starting selection is checked here to
		// apply the digit-only rule from the start.
		if (cmbField.getSelectedOption() == 0) {
			txtSearchingFor.setAllowOnlyDigits(true);
		}		
	}
	
	protected void configureTable() {
		// Adds a default sort on result column 0.
		tblSearchResults.addSortCriteria(0, true, false);
	}
		
	public void paint_searchDialog() {
		myPanel.addComponent(lblDrivingDay, 1, 1);
		myPanel.addComponent(cmbDrivingDay, 1, 2);
		myPanel.addComponent(lblPlant, 1, 3);
		myPanel.addFilledComponent(cmbPlant, 1, 4, 1);
		myPanel.addComponent(find_stop_Panel, 1, 5, 1, 2);
		myPanel.addComponent(cmbField, 2, 1);
		myPanel.addComponent(cmbOption, 2, 2);		
		myPanel.addComponent(txtSearchingFor, 2, 3, 2, 1);	
	}
	
	public SelectionCriteria createSelectionCriteria() {

		SelectionCriteria sc = null;
		
		// The copy keeps the conditions added below out of the field's shared additional criteria.
		if(searchField.getAdditionalSelectionCriteria() != null){
			sc = (SelectionCriteria)(searchField.getAdditionalSelectionCriteria().makeCopy());
		}
		
		if(sc == null){
			sc = new SelectionCriteria();
		}
		
		if (searchField.isFilterForActive()) {
			sc.addCondition("ACTIVE", 1, Boolean.TRUE, 9);
		}		
		// An empty day or plant selection adds no condition, so leaving either unset searches all
		// of them.
		if (cmbDrivingDay.getSelectedItem() != null) {
			sc.addCondition("drivingday_id", 1, Long.valueOf(((Day)cmbDrivingDay.getSelectedItem()).getID()), 9);
		}
		
		if (cmbPlant.getSelectedItem() != null) {
			sc.addCondition("PLANT", 1, Long.valueOf(((Plant)cmbPlant.getSelectedItem()).getID()), 9);
		}
			
		// Blank or whitespace-only text adds no condition; other text is passed untrimmed.
		// Example: a field value of 1 and an option value of 12 with text "north" add a condition
		// on the property of table column 1, with operator argument 12 and value "north".
		if (txtSearchingFor.getText() != null && !txtSearchingFor.getText().trim().equals("")) {
			sc.addCondition(tblSearchResultsModel.getColumnProperty(cmbField.getSelectedOption()), cmbOption.getSelectedOption(), txtSearchingFor.getText(), 9);
		}
		
		return sc;
	}
	
	/**
	 * Always returns true, so no input check blocks a search.
	 */
	public boolean checkAllFields() {
		return true;
	}
	
	
	/**
	 * Values 0, 1, 4 and 5 are result-table column indexes, read through getColumnProperty; value
	 * 0 is the one the listener treats as digits-only.
	 */
	public class RouteSearchFieldCmbModel extends ABSRBBtnGroupModel {

		public RouteSearchFieldCmbModel() {
			optionValues = new int[4];
			optionText = new String[4];
			optionValues[0] = 0;
			optionText[0] = res.getString("Route_Number");
			optionValues[1] = 1;
			optionText[1] = res.getString("Route_Description");
			optionValues[2] = 4;
			optionText[2] = res.getString("lblTruck_Text");
			optionValues[3] = 5;
			optionText[3] = res.getString("lblDriverName");
		}
	}
	
	/**
	 * Each value is passed unchanged as the operator argument of addCondition.
	 */
	public class SearchOptionCmbModel extends ABSRBBtnGroupModel {
		public SearchOptionCmbModel() {
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 1;
			optionText[0] = res.getString("lblEqualTo");
			optionValues[1] = 12;
			optionText[1] = res.getString("lblContains");
			optionValues[2] = 11;
			optionText[2] = res.getString("lblStartsWith");
		}
	}
}
