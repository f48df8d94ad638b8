/*
 * Builds the pay-by customer search dialog. It has three controls on one row: a column combo, an
 * operator combo and a text field. An only-active checkbox sits in an extra tool panel. The
 * selected column index becomes a property name through the result table model; with the operator
 * and the typed text it forms one SelectionCriteria condition. createSelectionCriteria adds that
 * condition to the search field's filter conditions. saveUserSelections keeps the last choice in
 * static fields and defaultSelectionCriteria, which fillDefaultsForControls and
 * mapSelectionCriteriaToScreen read back. initialiseInputControls must run before the painting,
 * saving and restoring methods, because they all dereference the controls it creates.
 */
package obvatia.forms.customer;

import obvatia.models.customer.CustomerTableModel;
import obvatia.models.customer.PayByCustomerTableModel;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSExclusiveSearchDialog;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class JABSPayByCustomerSearchDialog extends JABSExclusiveSearchDialog {
	
	/**
	 * Loaded in initialiseInputControls; createAddToolPanel reads it, so that method must have run
	 * first.
	 */
	ABSResourceBundle res2;
	
	protected JABSFaddingLabel lblSearchCustomer;
	protected JABSOptionsComboBox cmbSearchCustomer;

	protected JABSOptionsComboBox cmbSearchOption;
	protected JABSCheckBox cbActive;
	
		
	/**
	 * Static, so the last column, operator and text carry over to every later dialog of this class
	 * in the same JVM; saveUserSelections writes all three and fillDefaultsForControls reads the
	 * first two back.
	 */
	protected static int defaultSearchConditionNr = 0;
	protected static int defaultSearchOption = 0;
	protected static String defaultSearchValue = null;
	
	public JABSPayByCustomerSearchDialog(JABSSearchField searchField) {
		this(searchField, null);
	}

	public JABSPayByCustomerSearchDialog(JABSSearchField searchField, JFrame frame) {
		super (searchField, frame);
	}
	
	public void actionsAfterShowColumns() {
	
	}
	
	/**
	 * A search counts only when both combos have a selection and the text is not blank; otherwise
	 * a single placeholder condition named noFirstRestriction is stored, so getConditions().get(0)
	 * exists for the restore methods, which recognise and skip it.
	 */
	protected void saveUserSelections(){
		defaultSelectionCriteria = new SelectionCriteria();
		if (cmbSearchCustomer.getSelectedOption() >= 0 && cmbSearchOption.getSelectedOption() >= 0 && 
			txtSearchingFor.getText() != null && !txtSearchingFor.getText().trim().equals(""))  {				
			defaultSearchConditionNr = cmbSearchCustomer.getSelectedOption();
			defaultSearchOption = cmbSearchOption.getSelectedOption();
			defaultSearchValue = txtSearchingFor.getText();
			// Only column 0 values pass through ABSUtil.getUpperValueSpecialCasing; other columns
			// keep the text as typed.
			defaultSelectionCriteria.addCondition(
		    		tblSearchResultsModel.getColumnProperty(defaultSearchConditionNr),
					defaultSearchOption, 
					(cmbSearchCustomer.getSelectedOption() == 0) ? ABSUtil.getUpperValueSpecialCasing(defaultSearchValue) : txtSearchingFor.getText(), 9);
		} else {
			defaultSelectionCriteria.addCondition("noFirstRestriction", 0, null, 0);
		}
	}

	/**
	 * Passes calledDirectly false so a ticked, enabled only-active checkbox can add active_YN;
	 * e.g. no field filter, box ticked, column 1, operator 1, text 123 yields active_YN plus one
	 * condition on the table model's column-1 property with value 123.
	 */
	public SelectionCriteria createSelectionCriteria() {
		JABSPayByCustomerSearchField csf = (JABSPayByCustomerSearchField)searchField;
		SelectionCriteria sc = csf.createSelectionCriteriaFromFilters(false); 
		
		// Lets the typed condition still be added when the search field returns no criteria.
		if (sc == null) sc = new SelectionCriteria();
		
		if (cmbSearchCustomer.getSelectedOption() >= 0 && cmbSearchOption.getSelectedOption() >= 0 && 
			txtSearchingFor.getText() != null && !txtSearchingFor.getText().trim().equals(""))  {				
			sc.addCondition(
					tblSearchResultsModel.getColumnProperty(cmbSearchCustomer.getSelectedOption()),
					cmbSearchOption.getSelectedOption(), 
					(cmbSearchCustomer.getSelectedOption() == 0) ? ABSUtil.getUpperValueSpecialCasing(txtSearchingFor.getText()) : txtSearchingFor.getText(), 9);
		} 	
		
		return sc;
	}
	
	protected void updateSortCriterias() {
		
	}

	/**
	 * Results are sorted on model column 0 by default.
	 */
	protected void configureTable() {
		tblSearchResults.addSortCriteria(0, true, false);
	}
	
	/**
	 * Returns the max allowed chars for a particular search field.
	 */
	   
	public int getMaxLength(int selectionCriteriaRow) {
   		// Rows 0, 1 and 2 allow 10, 19 and 15 characters; any other row falls back to 10.
   		switch (selectionCriteriaRow) {
	   		case 0: return 10;  
	   		case 1: return 19;
	   		case 2:	return 15;	
	   		default: return 10;	
 		}	
	}

	public void initialiseInputControls() {
		res2 = ABSResourceBundle.getBundle("Customer_Res");
		
		lblSearchCustomer = new JABSFaddingLabel();
		lblSearchCustomer.setText(res2.getString("titleSearch_Customer"));
		
		// The combo's option indices are passed straight to
		// tblSearchResultsModel.getColumnProperty, so they must match the result table model's
		// column indices.
		cmbSearchCustomer = (new CustomerTableModel.PayBySearchCustomerCmbModel()).createComboBox();
		cmbSearchCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		// Changing the column marks the selection changed and switches uppercase off; column 0
		// accepts digits only and every other column accepts any characters.
		cmbSearchCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSelectionChanged(true);
				txtSearchingFor.setUppercase(false);
				if (cmbSearchCustomer.getSelectedOption() == 0) {
					txtSearchingFor.setAllowOnlyDigits(true);
				} else {
					txtSearchingFor.setAllowOnlyDigits(false);
					if (cmbSearchCustomer.getSelectedOption() == 0) {
						txtSearchingFor.setUppercase(true);
					}
				}
	        }
	    });

		cmbSearchOption = (new CustomerTableModel.SearchOptionCmbModel()).createComboBox();
		cmbSearchOption.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbSearchOption.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSelectionChanged(true);
	        }
	    });

		// txtSearchingFor is inherited and created only here, so every method reading it depends
		// on this method having run.
		txtSearchingFor = new JABSStringTextField();
		txtSearchingFor.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtSearchingFor.setNoOfChars(40);		
		txtSearchingFor.setNotNull(false);
		
		txtSearchingFor.addKeyListener(new KeyAdapter() {
		
			// Enter starts the search on key release; every released key event is consumed, not
			// only Enter.
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					btnFind_actionPerformed();
				}
				e.consume();
			}
		
		});
		jScrollPane1.setPreferredSize(ABSGridBagPanel.HUGE_3_FIELD);
		// Runs last because it selects options in the combos created above.
		fillDefaultsForControls();
	}
	
	protected void initialiseOutputControls() {
		super.initialiseOutputControls();
		btnFind.setText(res.getString("btnSearch"));
	}
	
	/**
	 * The three controls go on grid row 1, columns 1 to 3; col then jumps to 5 for the find/stop
	 * panel at row 1 and the reload button three rows lower, at row 4.
	 */
	public void paint_searchDialog() {
			
		int line1 = 0;
		int aktLine = 1;
		int col = 0;
		
		//line 1		
		myPanel.addComponent(cmbSearchCustomer, aktLine, ++col, 1, 1, 11, 2, 0.3, 1.0);
		
		myPanel.addComponent(cmbSearchOption, aktLine, ++col, 1, 1, 11, 2, 0.3, 1.0);
		myPanel.addComponent(txtSearchingFor, aktLine++, ++col, 1, 1, 11, 2, 0.4, 1.0);

		line1 = aktLine-1;
		col += 2;

		myPanel.addFilledComponent(find_stop_Panel, line1, col, 1, 3, 1);
		
		myPanel.addFilledComponent(btnReload, line1+3, col, 1, 1, 1);

	}
	
	/**
	 * Restores the last saved criteria, then maps the first condition's property name back to a
	 * column index through the table model; the noFirstRestriction placeholder leaves the static
	 * defaults as they are. Saved grid controls are applied only once both cbActive and gridInfo
	 * exist.
	 */
	protected void fillDefaultsForControls() {
		restoreLastSelectionCriteria();
		if (defaultSelectionCriteria != null) {
			SelectionCriteria.ConditionObject co = (SelectionCriteria.ConditionObject)defaultSelectionCriteria.getConditions().get(0);
			if (!co.field.equals("noFirstRestriction")) {
			   defaultSearchConditionNr = ((PayByCustomerTableModel)tblSearchResultsModel).getColumnIndex(co.field);
			   defaultSearchOption = co.relOperator;		
			}
		}
		cmbSearchCustomer.setSelectedOption(defaultSearchConditionNr);
		cmbSearchOption.setSelectedOption(defaultSearchOption);
		if (cbActive != null && gridInfo != null) {
			gridInfo.setSavedControls(this);
		}
	}
	
	/**
	 * Unlike fillDefaultsForControls, this also restores the search text; it does nothing without
	 * saved criteria or when the placeholder is first.
	 */
	protected void mapSelectionCriteriaToScreen() {
		if (defaultSelectionCriteria == null) return;

		SelectionCriteria.ConditionObject co = (SelectionCriteria.ConditionObject)defaultSelectionCriteria.getConditions().get(0);
		if (!co.field.equals("noFirstRestriction")) {
		   int modelRowInComboModel = ((PayByCustomerTableModel)tblSearchResultsModel).getColumnIndex(co.field);
		   cmbSearchCustomer.setSelectedOption(modelRowInComboModel);
		   cmbSearchOption.setSelectedOption(co.relOperator);
		   txtSearchingFor.setText((String)co.value);		
		}
	}
	
	/**
	 * cbActive exists only after this runs; the restrict methods and userSelectedToSearchForActive
	 * dereference it without a null check.
	 */
	protected void createAddToolPanel() {
		addToolPanel = new JPanel();
		cbActive = new JABSCheckBox();
		cbActive.setText(res2.getString("cbOnlyActiveCust"));
		cbActive.setName("cbActive");
		addToolPanel.add(cbActive);
	}
	
	/**
	 * The box is always ticked; active true also locks it, so userSelectedToSearchForActive
	 * returns false and the field's own active filter applies instead.
	 */
	public void restrictForActive(boolean active) {
		cbActive.setSelected(true);
		if (active) {
			cbActive.setEnabled(false);
		} else {
			cbActive.setEnabled(true);
		}
	}
	
	/**
	 * Only an enabled, ticked box counts, so a box locked by either restrict method adds no
	 * condition.
	 */
	public boolean userSelectedToSearchForActive() {
		return cbActive.isEnabled() && cbActive.isSelected();
	}
	
	/**
	 * True locks the box unticked; false ticks and unlocks it.
	 */
	public void restrictForInactive(boolean filterForInactive) {
		if (filterForInactive) {
			cbActive.setSelected(false);
			cbActive.setEnabled(false);
		} else {
			cbActive.setSelected(true);
			cbActive.setEnabled(true);
		}
	}
	
	/**
	 * Leaves eastPanel null instead of building load buttons there.
	 */
	protected void paintLoadButtonsAtEast() {
		eastPanel = null;
	}
	
	public String getPrintTitle() {
		return "Customer search results";
	}

	/**
	 * Yields one header row (column label plus colon, operator text, search text) under the same
	 * condition used for searching, otherwise an empty list; fresh combo models are built just to
	 * read the option texts.
	 */
	public ArrayList getHeaderForPrint()    {
		ArrayList<ABSPrintGridHeaderRow> headerRows = new ArrayList<ABSPrintGridHeaderRow>();
		if (cmbSearchCustomer.getSelectedOption() >= 0 && cmbSearchOption.getSelectedOption() >= 0 && 
			txtSearchingFor.getText() != null && !txtSearchingFor.getText().trim().equals(""))  {
			ABSPrintGridHeaderRow headerRow = new ABSPrintGridHeaderRow(
					new CustomerTableModel.PayBySearchCustomerCmbModel().getOptionText(cmbSearchCustomer.getSelectedOption()) + ":",
					new CustomerTableModel.SearchOptionCmbModel().getOptionText(cmbSearchOption.getSelectedOption()),
					txtSearchingFor.getText());
			headerRows.add(headerRow);
		}
		return headerRows;
	}

	/**
	 * Only cbActive is offered for saving; the list is empty when the tool panel was never
	 * created.
	 */
	public ArrayList getControlsToSaveForDefaultTableModel() {
		ArrayList controls = new ArrayList();
		if (cbActive != null) {
			controls.add(cbActive);
		}
		return controls; 
	}


}
