/*
 * A modal dialog that shows a return flag and asks for a start date for issuing free of charge
 * items. The constructor builds and shows the dialog and blocks until OK accepts a date, after
 * which getSelectedDate returns it.
 */
package obvatia.forms.scan;

import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class IssueFreeOfChargeDlg extends JDialog implements ActionListener {
	ABSResourceBundle res = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");
	
	private JABSFaddingLabel  titleLabel;
	private JLabel			 lblReturnFlag;
	private JABSRedisplayField txtReturnFlag;
	private JLabel           lblStartDate;
	private JABSDateField    dfStartDate;
	private JABSOKButton     btnOk;
	/**
	 * Earliest date OK accepts, one day after the date given to the constructor.
	 */
	private Date			 minDate;
	
    public IssueFreeOfChargeDlg(Frame parent, Date minDate, String flagText) {
		super(parent);
		this.minDate = ABSUtil.getDatePlusDays(minDate, 1);
		
		titleLabel = new JABSFaddingLabel();
		titleLabel.setText("Issue Free of Charge Items");
		titleLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));
		
		lblReturnFlag = new JLabel();
		lblReturnFlag.setText(res.getString("lblReturnFlag_Text")); //Return Flag
		txtReturnFlag = new JABSRedisplayField();
		txtReturnFlag.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtReturnFlag.setText(flagText);
		
		lblStartDate = new JLabel();
		lblStartDate.setText(res.getString("lblStartDate_Text"));//Start Date
		dfStartDate = new JABSDateField();
		// Uses the parameter, not the field, so the preset date equals the accepted minimum: for
		// date D both are D plus one day.
		dfStartDate.setDate(ABSUtil.getDatePlusDays(minDate, 1)); //+1 day
		lblStartDate.setLabelFor(dfStartDate);
		
		btnOk = new JABSOKButton();
		btnOk.addActionListener(this);
		
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblReturnFlag, 1, 1);
		gridBagPanel.addComponent(txtReturnFlag, 1, 2);
		gridBagPanel.addComponent(lblStartDate, 2, 1);
		gridBagPanel.addComponent(dfStartDate, 2, 2);
		
		JPanel panelButton = new JPanel();
		panelButton.add(btnOk);
		
		getContentPane().add(titleLabel, BorderLayout.NORTH);
		getContentPane().add(gridBagPanel, BorderLayout.CENTER);
		getContentPane().add(panelButton, BorderLayout.SOUTH);
		setTitle("Issue Free of Charge Items");
		// The window close button does nothing, so OK with an accepted date is the only way out.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		pack();
		setResizable(false);
		setLocationRelativeTo(parent);
		// Because the dialog is modal, setVisible does not return until dispose, so callers read
		// the date after construction.
		setModal(true);
		setVisible(true);
	}
	
	/**
	 * Returns whatever the date field holds when called.
	 */
	public Date getSelectedDate() {
		return dfStartDate.getSQLDate();
	}
	
	
	//from interface ActionListener
	public void actionPerformed(ActionEvent e) {
		// When compareSQLDates returns a positive result for the minimum against the chosen date,
		// an error is shown and the dialog stays open; otherwise it closes.
		if(ABSUtil.compareSQLDates(minDate, dfStartDate.getSQLDate())>0) {
			JOptionPane.showMessageDialog(this, res.getString("Date_should_be"),res.getString("Error1"), JOptionPane.ERROR_MESSAGE);	
		}
		else 
	   		dispose();
	}
}
