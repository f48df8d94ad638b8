/*
 * Builds, lays out and checks a search dialog for cleanroom batches, then turns its filters into a
 * SelectionCriteria. Each filter is gated by a checkbox. initialiseInputControls must run first,
 * because it creates every control that paint_searchDialog, checkAllFields,
 * createSelectionCriteria and the listener read. It also needs searchField to be a
 * JABSCleanroomBatchSearchField with at least two statuses, since the status checkboxes are
 * labelled from getStatuses(). A shared item listener enables each input only while its checkbox
 * is checked, and clears the batch number, customer, distribution point and proof-of-visit inputs
 * when unchecked. It also enables the Find button while any checkbox is set.
 */
package obvatia.forms.ors;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.delivery.JABSDistributionPointSearchField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSExclusiveSearchDialog;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class JABSCleanroomBatchSearchDialog extends
		JABSExclusiveSearchDialog {

	/**
	 * Loaded in initialiseInputControls before the inner option models are built, because their
	 * constructors read labels from it.
	 */
	private transient ABSResourceBundle res;

	private JABSCheckBox cbBatchNumber;
	private JABSNumberTextField txtBatchNumber;
	private JLabel lblContains;

	private JLabel lblStatus;
	private JABSCheckBox cbStatus0;
	private JABSCheckBox cbStatus1;

	private JABSCheckBox cbDate;
	private ABSRBBtnGroup rbOnFrom;
	private JABSOptionsComboBox cmbDateType;
	private JABSDateField dfDate;
	
	private JABSCheckBox cbCustomer;
	private JABSCustomerSearchField srfCustomer;

	private JABSCheckBox cbDistributionPoint;
	private JABSDistributionPointSearchField srfDistributionPoint;
	
	private JABSCheckBox cbProofOfVisit;
	private JABSTextField txtProofOfVisit;

	/**
	 * Delegates with a null frame.
	 */
	public JABSCleanroomBatchSearchDialog(JABSSearchField searchField) {
		this(searchField, null);
	}

	public JABSCleanroomBatchSearchDialog(JABSSearchField searchField, JFrame jFrame) {
		super(searchField, jFrame);
	}

	/**
	 * Every input starts disabled except the status checkboxes; the listener enables an input when
	 * its checkbox is ticked.
	 */
	public void initialiseInputControls() {
		res = ABSResourceBundle.getBundle("CleanroomBatch_Res");
        
        cbBatchNumber = new JABSCheckBox(res.getString("srfCbBatchNumber"));
		cbBatchNumber.addItemListener(new MyItemListener());
		txtBatchNumber = new JABSNumberTextField();
		txtBatchNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtBatchNumber.setEnabled(false);
		lblContains = new JLabel("(" + res.getString("srfLblContains") + ")");
        
        lblStatus = new JLabel(res.getString("srfLblStatus"));
		// Labels come from the first two entries of the search field's statuses, and
		// refreshForSearchFieldStatuses rewrites them the same way.
		cbStatus0 = new JABSCheckBox(
				CleanroomBatch.getStatusDescription(((JABSCleanroomBatchSearchField) searchField).getStatuses()[0]));
		// Selected before its listener is attached, so this initial selection fires no listener
		// call and does not touch the Find button.
		cbStatus0.setSelected(true);
		cbStatus0.addItemListener(new MyItemListener());
		cbStatus1 = new JABSCheckBox(
				CleanroomBatch.getStatusDescription(((JABSCleanroomBatchSearchField) searchField).getStatuses()[1]));
		cbStatus1.addItemListener(new MyItemListener());
        
        cbDate = new JABSCheckBox(res.getString("srfCbDate"));
		cbDate.addItemListener(new MyItemListener());
		// Value 1 ("on") is preselected. Disabling the group here is undone by the listener, which
		// enables the two buttons individually.
		rbOnFrom = new RelOpRBBtnGroupModel().createABSRBBtnGroup();
		rbOnFrom.setSelectedValue(1);
		rbOnFrom.setEnabled(false);
		// Built as a combo box, although the model is a radio-group model; its option values 1 and
		// 2 select the date column in createSelectionCriteria.
		cmbDateType = new DateTypeRBBtnGroupModel().createComboBox();
		cmbDateType.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbDateType.setEnabled(false);
		dfDate = new JABSDateField();
		dfDate.setEnabled(false);
		
		cbCustomer = new JABSCheckBox(res.getString("srfCbCustomer"));
		cbCustomer.addItemListener(new MyItemListener());
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setEnabled(false);
		
		cbDistributionPoint = new JABSCheckBox(res.getString("srfCbDistributionPoint"));
	    cbDistributionPoint.addItemListener(new MyItemListener());
	    srfDistributionPoint = new JABSDistributionPointSearchField();
	    srfDistributionPoint.setEnabled(false);
	    
	    cbProofOfVisit = new JABSCheckBox(res.getString("cbProofOfVisit"));
		txtProofOfVisit = new JABSTextField();
		txtProofOfVisit.setEnabled(false);
		cbProofOfVisit.addItemListener(new MyItemListener());
	}

	/**
	 * Each row advances through a post-increment on its last component. For example, the status
	 * panel is placed on row 1 and row then becomes 2.
	 */
	public void paint_searchDialog() {
		int row = 1;

		myPanel.addComponent(cbBatchNumber, row, 1);
		myPanel.addComponent(txtBatchNumber, row, 2, 2, 1, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL);
		myPanel.addComponent(lblContains, row, 4);

		JPanel statusPanel = new JPanel();
		statusPanel.add(lblStatus);
		statusPanel.add(cbStatus0);
		statusPanel.add(cbStatus1);
		myPanel.addComponent(statusPanel, row++, 5, 2, 1, GridBagConstraints.EAST, GridBagConstraints.NONE);

		myPanel.addComponent(cbDate, row, 1);
		myPanel.addComponent(rbOnFrom.getRBButton(1), row, 2);
		myPanel.addComponent(rbOnFrom.getRBButton(2), row, 3);
		myPanel.addComponent(cmbDateType, row, 4, 2, 1, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL);
		myPanel.addComponent(dfDate, row++, 6);
		
		myPanel.addComponent(cbCustomer, row, 1);
		myPanel.addComponent(srfCustomer, row, 2, 5, 1, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL);
		// Placed on the customer row (row 3), this panel spans 2 columns and 3 rows, covering the
		// customer, distribution point and proof-of-visit rows.
		myPanel.addComponent(find_stop_Panel, row++, 7, 2, 3, GridBagConstraints.NORTH,
				GridBagConstraints.NONE);
        
        myPanel.addComponent(cbDistributionPoint, row, 1);
        myPanel.addComponent(srfDistributionPoint, row++, 2, 5, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
        
        myPanel.addComponent(cbProofOfVisit, row, 1);
		myPanel.addComponent(txtProofOfVisit, row++, 2, 5, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
	}

	/**
	 * Checks the filters in order: batch number, date, customer, distribution point, proof of
	 * visit. The first checked filter with no value shows an error, takes focus and stops the
	 * search. Status checkboxes need no value, so they are never rejected.
	 */
	public boolean checkAllFields() {
		if(cbBatchNumber.isSelected() && ABSUtil.isEmpty(txtBatchNumber.getText())) {
			JOptionPane.showMessageDialog(this, res.getString("srfCbBatchNumber") + " "
            + res.getString("srfMsgShouldBeFilled"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
			txtBatchNumber.requestFocus();
			return false;
		}
		
		if(cbDate.isSelected() && dfDate.getSQLDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("srfCbDate") + " "
            + res.getString("srfMsgShouldBeFilled"), res.getString("msgError"),
            JOptionPane.ERROR_MESSAGE);
			dfDate.requestFocus();
			return false;
		}
		
		if(cbCustomer.isSelected() && srfCustomer.getPersistentObject() == null) {
			JOptionPane.showMessageDialog(this, res.getString("srfCbCustomer") + " "
            + res.getString("srfMsgShouldBeFilled"), res.getString("msgError"),
	            JOptionPane.ERROR_MESSAGE);
			srfCustomer.requestFocus();
			return false;
		}
		
		if(cbDistributionPoint.isSelected() && srfDistributionPoint.getPersistentObject() == null) {
			JOptionPane.showMessageDialog(this, res.getString("srfCbDistributionPoint") + " "
	            + res.getString("srfMsgShouldBeFilled"),
	            res.getString("msgError"),
	            JOptionPane.ERROR_MESSAGE);
			srfDistributionPoint.requestFocus();
			return false;
	    }
		
		if(cbProofOfVisit.isSelected() && (ABSUtil.isEmpty(txtProofOfVisit.getText()))) {
			 JOptionPane.showMessageDialog(this, 
	    				res.getString("msgProofOfVisit"), 
	    				res.getString("msgError"), 
	    				JOptionPane.ERROR_MESSAGE);
			 txtProofOfVisit.requestFocus();
	         return false;
		}

		return true;
	}

	/**
	 * Starts from makeCopy() of the search field's additional criteria when present, otherwise
	 * from an empty SelectionCriteria. It then adds one condition per active filter, each with 9
	 * as the last argument.
	 */
	public SelectionCriteria createSelectionCriteria() {
		SelectionCriteria sc = null;

		if (searchField.getAdditionalSelectionCriteria() != null)
			sc = (SelectionCriteria) searchField.getAdditionalSelectionCriteria().makeCopy();

		if (sc == null)
			sc = new SelectionCriteria();

		if(cbBatchNumber.isSelected())
			sc.addCondition("cleanroombatchnumber", 12, Long.valueOf(txtBatchNumber.getValue()), 9);
		
		// Filter on status only when exactly one of the two status boxes is checked
		if(cbStatus0.isSelected() ^ cbStatus1.isSelected()) {
			if(cbStatus0.isSelected())
				sc.addCondition("status", 1, Integer.valueOf(
						((JABSCleanroomBatchSearchField) searchField).getStatuses()[0]), 
						9);
			else
				sc.addCondition("status", 1, Integer.valueOf(
						((JABSCleanroomBatchSearchField) searchField).getStatuses()[1]), 
						9);
		}
		
		if(cbDate.isSelected()) {
			String columnProperty = null;
			// Option 1 maps to CREATIONDATE and option 2 to DELIVERYDATE, the values given in
			// DateTypeRBBtnGroupModel.
			switch (cmbDateType.getSelectedOption()) {
				case 1:
					columnProperty = "CREATIONDATE";
					break;
				case 2:
					columnProperty = "DELIVERYDATE";
					break;
				default:
					break;
			}
			// The radio value 2 ("from") switches the operator code to 4; value 1 ("on") keeps 1.
			int relationalOperator = 1;
			if (rbOnFrom.getSelectedValue() == 2)
				relationalOperator = 4;
			sc.addCondition(columnProperty, relationalOperator, dfDate.getSQLDate(), 9);
		}
		
		// Gated by the picked object rather than the checkbox. This works because the listener
		// clears the object when cbCustomer is unticked. An ID of -1 adds no condition.
		Customer customer = (Customer) srfCustomer.getPersistentObject();
		if (customer != null && customer.getID() != -1)
			sc.addCondition("CUSTOMER", 1, Long.valueOf(customer.getID()),
					9);
		
		// Same pattern as the customer filter, relying on the listener clearing the object when
		// the checkbox is unticked.
		DistributionPoint distributionPoint = (DistributionPoint) srfDistributionPoint.getPersistentObject();
		if ((distributionPoint != null) && (distributionPoint.getID() != -1L))
			sc.addCondition("DISTRIBUTIONPOINT", 1, Long.valueOf(distributionPoint.getID()),
					9);
		
		// Also not gated by the checkbox; the listener empties the text on untick, so leftover
		// text cannot slip into the criteria.
		String proofOfVisit = txtProofOfVisit.getText();
		if (proofOfVisit != null && ABSUtil.isEmpty(proofOfVisit) == false)
			sc.addCondition("consumptionPointProofOfVisit", 1, proofOfVisit, 9);

		return sc;
	}

	/**
	 * Closes the customer and distribution point lookups before the base dialog closes, so neither
	 * is left open on its own.
	 */
	public void close_Dialog(int selectedRow) {
		srfCustomer.closeDialog();
		srfDistributionPoint.closeDialog();
		super.close_Dialog(selectedRow);
	}

	@Override
	protected void configureTable() {
		// Sorts results on column 0 and draws column 13 with the time renderer from
		// CleanroomBatchStatusControlTable.
		tblSearchResults.addSortCriteria(0, true, false);
		tblSearchResults.setCellRenderer(13, new CleanroomBatchStatusControlTable.TimeCellRenderer());
	}

	/**
	 * Relabels the two status checkboxes after the search field's statuses change. Their selection
	 * state is left as it was.
	 */
	protected void refreshForSearchFieldStatuses() {
		cbStatus0.setText(CleanroomBatch
				.getStatusDescription(((JABSCleanroomBatchSearchField) searchField).getStatuses()[0]));
		cbStatus1.setText(CleanroomBatch
				.getStatusDescription(((JABSCleanroomBatchSearchField) searchField).getStatuses()[1]));
	}

	/**
	 * Supplies the "on"/"from" options as values 1 and 2. These match setSelectedValue(1),
	 * getRBButton(1)/(2) and the value-2 test in createSelectionCriteria.
	 */
	private class RelOpRBBtnGroupModel extends ABSRBBtnGroupModel {

		public RelOpRBBtnGroupModel() {
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 1;
			optionText[0] = res.getString("srfLblOn");

			optionValues[1] = 2;
			optionText[1] = res.getString("srfLblFrom");
		}

	}

	/**
	 * Supplies creation-date and delivery-date options as values 1 and 2, read back through
	 * getSelectedOption in createSelectionCriteria.
	 */
	private class DateTypeRBBtnGroupModel extends ABSRBBtnGroupModel {

		public DateTypeRBBtnGroupModel() {
			optionValues = new int[2];
			optionText = new String[2];

			optionValues[0] = 1;
			optionText[0] = res.getString("srfLblCreationDate");

			optionValues[1] = 2;
			optionText[1] = res.getString("srfLblDeliveryDate");
		}

	}

	/**
	 * A separate instance is attached to each checkbox, but all share this logic and tell
	 * checkboxes apart by event source.
	 */
	private class MyItemListener implements ItemListener {

		@Override
		public void itemStateChanged(ItemEvent ie) {
			if (ie.getSource().equals(cbBatchNumber))  {
				if (!cbBatchNumber.isSelected()) {
					txtBatchNumber.setText("");
				}
				txtBatchNumber.setEnabled(cbBatchNumber.isSelected());
	        }
			// Unlike the other filters, unticking the date only disables its controls, so the date
			// and the on/from choice are kept for the next time it is ticked.
			if (ie.getSource().equals(cbDate))  {
				boolean enableDateControls = cbDate.isSelected();
				rbOnFrom.getRBButton(1).setEnabled(enableDateControls);
				rbOnFrom.getRBButton(2).setEnabled(enableDateControls);
				dfDate.setEnabled(enableDateControls);
				cmbDateType.setEnabled(enableDateControls);
	        }
			if (ie.getSource().equals(cbCustomer))  {
				if (!cbCustomer.isSelected()) {
					srfCustomer.setPersistentObject(null);
				}
				srfCustomer.setEnabled(cbCustomer.isSelected());
	        }
			if (ie.getSource().equals(cbDistributionPoint))  {
				if (!cbDistributionPoint.isSelected()) {
					srfDistributionPoint.setPersistentObject(null);
				}
				srfDistributionPoint.setEnabled(cbDistributionPoint.isSelected());
	        }
			if (ie.getSource().equals(cbProofOfVisit))  {
				if (!cbProofOfVisit.isSelected()) {
					txtProofOfVisit.setText("");
				}
				txtProofOfVisit.setEnabled(cbProofOfVisit.isSelected());
	        }
			
			// Find stays enabled while any checkbox, including a status one, is ticked. For
			// example, unticking the preselected first status with nothing else ticked disables
			// Find.
			if (cbBatchNumber.isSelected() || cbDate.isSelected() || cbCustomer.isSelected() ||
					cbDistributionPoint.isSelected() || 
					cbStatus0.isSelected() || cbStatus1.isSelected() || cbProofOfVisit.isSelected()) {
				btnFind.setEnabled(true);
	        } else {
	        	btnFind.setEnabled(false);
	        }
		}

	}

}
