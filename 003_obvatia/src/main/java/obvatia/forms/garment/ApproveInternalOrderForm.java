/*
 * Modal-less selection dialog offering two radio options, labelled from the PurchaseOrder_Res
 * bundle, plus a delivery date field. initializeMainPanel builds the widgets, and the constructor
 * then pre-fills the date. A listener enables the date field only while option value 1 is
 * selected. OK copies the chosen value (1 or 2) into selectedAnswer, and cancel sets it to 0.
 * Callers read the answer and date through the getters afterwards.
 */
package obvatia.forms.garment;

import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSDateField;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;

import javax.swing.JLabel;

public class ApproveInternalOrderForm extends ABSSelectionDialog {
	ABSResourceBundle res;
	
	private JLabel lblFinishItems;
	private ABSRBBtnGroup rbAction; 
	private JLabel lblConfirmDeliveryDate;
	private JABSDateField dfConfirmDeliveryDate;
	
	/**
	 * Stays 0 until OK is pressed; 0 also marks a cancel, which cannot clash with the option
	 * values 1 and 2.
	 */
	protected int selectedAnswer;

	public ApproveInternalOrderForm() throws Exception {
		this(MainFrame.getInstance(), "", null);
	}
	
	public ApproveInternalOrderForm(Frame frame, String sTitle,Date lostDate) throws Exception {
		super(frame, false, true, sTitle);
		// dfConfirmDeliveryDate is only created in initializeMainPanel, so that method must
		// already have run by this point.
		dfConfirmDeliveryDate.setDate(lostDate);
	}

	public int getSelectedAnswer() {
		return selectedAnswer;
	}
	
	public Date getConfirmDeliveryDate() {
		return dfConfirmDeliveryDate.getSQLDate();
	}
	
	
	@Override
	public void initializeMainPanel() throws Exception {
		
		res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
		
		lblFinishItems = new JLabel();
		lblFinishItems.setText(res.getString("lblFinishItems"));
		lblConfirmDeliveryDate = new JLabel();
		lblConfirmDeliveryDate.setText(res.getString("ConfirmedDeliveryDate"));
		dfConfirmDeliveryDate = new JABSDateField();

		rbAction = (new ActionRBBtnGroup()).createABSRBBtnGroup();
		rbAction.addPropertyChangeListener(new MyChangeListener());
		// Starts on value 1, the option under which the listener keeps the date field enabled.
		rbAction.setSelectedValue(1);
		mainPanel = new ABSGridBagPanel();
		
		mainPanel.addFilledComponent(lblFinishItems,1, 1, 2, 1,
				2);
		mainPanel.addFilledComponent(rbAction.getRBButton(1),2, 1, 2, 1,
				2);
		
		mainPanel.addFilledComponent(rbAction.getRBButton(2),3, 1, 2, 1,
				2);
		
		mainPanel.addComponent(lblConfirmDeliveryDate, 4, 1);
		mainPanel.addComponent(dfConfirmDeliveryDate, 4, 2);
	}

	@Override
	public boolean actionOk() {
		selectedAnswer = rbAction.getSelectedValue();
		return true;
	}
	
	
	@Override
	public void actionCancel() {
		// Reset before delegating, so a dialog cancelled after an earlier OK no longer reports the
		// old choice.
		selectedAnswer = 0;
	    super.actionCancel();
		}
	
	private class ActionRBBtnGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
		public ActionRBBtnGroup() {
			// The arrays are parallel: index 0 pairs value 1 with the yes text, index 1 pairs
			// value 2 with the no text.
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbFinishItemsYes");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbFinishItemsNo");
		}
	}
	/** Enables the delivery date field only while the first option is selected. */
	private class MyChangeListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Ignores changes fired by any source other than the radio group.
			if (evt.getSource() == rbAction) {
				dfConfirmDeliveryDate
				.setEnabled(rbAction.getSelectedValue() == 1);
			}
		}
	}
}
