/*
 * Asks the user, given a lost date, to choose between the recalculate option (answer 1) and the
 * use-this-data option (answer 2). initializeMainPanel builds the message label, the date display
 * and the two-option group with 1 preselected. actionOk stores the chosen value, actionCancel
 * stores 0, and the caller reads the result through getSelectedAnswer.
 */
package obvatia.forms.customer;

import obvatia.forms.ABSSelectionDialog;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;

import java.awt.Dialog;
import java.sql.Date;

import javax.swing.JDialog;
import javax.swing.JLabel;

public class RecordLostDateUsageConfirmation extends ABSSelectionDialog {
	ABSResourceBundle res;

	private JLabel lblLostDate;
	private JLabel lblAction;
	private ABSRBBtnGroup rbAction;
	private JABSRedisplayDate dfLostDate;

	/**
	 * Holds 0 after cancel and 1 or 2 after OK; it also stays 0 if neither ran.
	 */
	protected int selectedAnswer;

	/**
	 * Constructor
	 *
	 * @throws Exception
	 */
	public RecordLostDateUsageConfirmation() throws Exception {
		// Uses a new JDialog as parent, an empty title and no date.
		this(new JDialog(), "", null);
	}

	/**
	 * Constructor
	 *
	 * @param dialog
	 * @param sTitle
	 * @param lostDate
	 * @throws Exception
	 */
	public RecordLostDateUsageConfirmation(Dialog dialog, String sTitle,
			Date lostDate) throws Exception {
		super(dialog, false, true, sTitle);
		// dfLostDate is created only in initializeMainPanel, so this line relies on that method
		// having run inside super(...).
		dfLostDate.setDate(lostDate);
	}

	/**
	 * getSelectedAnswer
	 */
	public int getSelectedAnswer() {
		return selectedAnswer;
	}

	/**
	 * Initialize the panels with different components
	 */
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("RecordLostCustomer_Res");
		lblLostDate = new JLabel();
		lblLostDate.setText(res.getString("msgContractTermiantion"));
		lblAction = new JLabel();
		lblAction.setText(res.getString("rbPeaseSelect"));
		rbAction = (new ActionRBBtnGroup()).createABSRBBtnGroup();
		rbAction.setSelectedValue(1);
		dfLostDate = new JABSRedisplayDate();
		// set the layout
		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblLostDate, 1, 1, 2, 1);
		mainPanel.addComponent(dfLostDate, 1, 3);
		mainPanel.addComponent(lblAction, 2, 1);
		mainPanel.addComponent(rbAction.getRBButton(1), 2, 2);
		mainPanel.addComponent(rbAction.getRBButton(2), 3, 2);

	}

	/**
	 * Action Ok
	 */
	public boolean actionOk() {
		selectedAnswer = rbAction.getSelectedValue();
		return true;
	}

	/**
	 * Action Cancel
	 */
	public void actionCancel() {
		// Set before delegating, so a cancelled dialog reports 0 whatever option was selected.
		selectedAnswer = 0;

		super.actionCancel();
	}

	/** Radio Button Group on the 'Action' panel */
	private class ActionRBBtnGroup extends ABSRBBtnGroupModel {
		// resourcebundle
		ABSResourceBundle res;

		/**
		 * ActionRBBtnGroup constructor
		 */
		public ActionRBBtnGroup() {
			// Values 1 and 2 are exactly what getSelectedAnswer returns after OK.
			res = ABSResourceBundle.getBundle("RecordLostCustomer_Res");
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("rbRecalculate");
			optionValues[1] = 2;
			optionText[1] = res.getString("rbUseThisData");
		}
	}
}
