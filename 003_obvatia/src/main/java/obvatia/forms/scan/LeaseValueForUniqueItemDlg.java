/*
 * Shows, in a frame where nothing can be edited, how a unique item's lease value is made up: its
 * ID, lease weeks, replacement price, residual value as an amount and a percentage, and the
 * charged amount and percentage. The constructor creates the fields, places them on a grid panel,
 * adds a toolbar with a single exit button, sizes the frame and centres it on the main window, and
 * then fills it from the item. setUniqueItem calls setCurrency first, so the currency codes and
 * fraction digits are set before any amount is written. The two charge values are computed here
 * rather than read from the item. Escape or the exit button hides and disposes the frame, and
 * dispose also unregisters the toolbar from the settings listeners.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Currency;
import obvatia.bl.scan.UniqueItem;
import obvatia.forms.MainFrame;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRealRedisplayField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.button.JABSExitButton;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class LeaseValueForUniqueItemDlg extends JFrame {

	ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainUnique_Res");
	private JABSFaddingLabel lblLeaseValue;
	private JLabel lblIDCode;
	public JABSRedisplayField txtIDCode;
	private JLabel lblWeeksCharge;
	private JABSRealRedisplayField txtWeeksCharge;
	private JLabel lblRetailPrice;
	private JABSRedisplayField txtRetailPriceCurrency;
	private JABSRealRedisplayField txtRetailPrice;
	private JLabel lblResidualValue;
	private JABSRealRedisplayField txtResidualValue;
	private JABSRedisplayField txtResidualValueCurrency;
	private JABSRealRedisplayField txtResidualValuePerc;
	private JLabel lblCharge;
	private JABSRealRedisplayField txtCharge;
	private JABSRedisplayField txtChargeCurrency;
	private JABSRealRedisplayField txtChargePerc;
	private ABSGridBagPanel panel;
	private JABSExitButton btnExit;
	private JABSScrollableToolBar toolBar;
	
	/**
	 * Bound under the name "cancel" in initToolBar, so pressing Escape anywhere in the window
	 * closes the frame the same way the exit button does.
	 */
	private AbstractAction cancelAction = new javax.swing.AbstractAction("cancel") {
		public void actionPerformed(ActionEvent e) {
			setVisible(false);
			dispose();
		}
	};

	/**
	 * The order matters: initializeDialog must create the fields before paintDialog lays them out,
	 * and initToolBar must create toolBar before it is added to the content pane.
	 */
	public LeaseValueForUniqueItemDlg(UniqueItem uniqueItem) {
			initializeDialog();
			paintDialog();
			initToolBar();
			this.setIconImage(MainFrame.getInstance().getIconImage());
			JPanel centerP = new JPanel(new BorderLayout());
	        // The grid sits at NORTH so it keeps its preferred height instead of stretching when
	        // the frame is taller.
	        centerP.add(panel,  BorderLayout.NORTH );
	        JPanel centerPp = new JPanel(new BorderLayout());
	        centerPp.add(centerP,  BorderLayout.WEST );
	        JPanel centerPanel = new JPanel(new BorderLayout()); 
	        centerPanel.add(toolBar, BorderLayout.NORTH);
	        centerPanel.add(centerP, BorderLayout.CENTER);
	        this.getContentPane().setLayout(new BorderLayout());
	        this.getContentPane().add(centerPanel, BorderLayout.CENTER);
	        // pack runs before setLocation so that the centring uses the frame's final size.
	        pack();
	        setLocation(MainFrame.getCenterPoint(this, MainFrame.getInstance()));
			this.setTitle(res.getString("titleUniqueLeaseValue"));
			// The item is applied last, after every field exists.
			setUniqueItem(uniqueItem);
	}

	private void initializeDialog() {
		lblLeaseValue = new JABSFaddingLabel(res.getString("titleUniqueLeaseValue"),
				UIManager.getFont("FaddingLabel.font"));
		lblIDCode = new JLabel();
		lblIDCode.setText(res.getString("txtUniqueID"));
		txtIDCode = new JABSRedisplayField();
		lblIDCode.setLabelFor(txtIDCode);
		txtIDCode.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblWeeksCharge = new JLabel();
		lblWeeksCharge.setText(res.getString("lblWeeksCharge"));
		txtWeeksCharge = new JABSRealRedisplayField(5, 0);
		// Every value field is disabled, so the frame only displays figures and accepts no input.
		txtWeeksCharge.setEnabled(false);
		lblWeeksCharge.setLabelFor(txtWeeksCharge);
		txtWeeksCharge.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblRetailPrice = new JLabel();
		lblRetailPrice.setText(res.getString("lblRetailPrice"));
		txtRetailPrice = new JABSRealRedisplayField(12, 4);
		txtRetailPrice.setEnabled(false);
		txtRetailPriceCurrency = new JABSRedisplayField();
		txtRetailPriceCurrency.setPreferredSize(ABSGridBagPanel.TINY_2_FIELD);
		lblResidualValue = new JLabel();
		lblResidualValue.setText(res.getString("txtResidualValue"));
		txtResidualValue = new JABSRealRedisplayField(12, 4);
		txtResidualValue.setEnabled(false);
		txtResidualValueCurrency = new JABSRedisplayField();
		txtResidualValueCurrency.setPreferredSize(ABSGridBagPanel.TINY_2_FIELD);
		txtResidualValuePerc = new JABSRealRedisplayField(4, 0);
		txtResidualValuePerc.setEnabled(false);
		lblCharge = new JLabel();
		lblCharge.setText(res.getString("lblCharged"));
		txtCharge = new JABSRealRedisplayField(12, 4);
		txtCharge.setEnabled(false);
		txtChargeCurrency = new JABSRedisplayField();
		txtChargeCurrency.setPreferredSize(ABSGridBagPanel.TINY_2_FIELD);
		txtChargePerc = new JABSRealRedisplayField(4, 0);
		txtChargePerc.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtChargePerc.setEnabled(false);

	}
	
	protected void initToolBar() {
        btnExit = new JABSExitButton(true);  
        // The true argument makes the binding fire when Escape is released, not when it is
        // pressed.
        btnExit.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
        btnExit.getActionMap().put(cancelAction.getValue(AbstractAction.NAME), cancelAction);
        btnExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
			}
		});
        ArrayList listToolBar = new ArrayList();
        listToolBar.add(btnExit);
        toolBar = new JABSScrollableToolBar(listToolBar);
        // The toolbar follows settings changes while the frame is open; dispose removes it from
        // the listeners again.
        ABSSettings.getInstance().addABSSettingsListener(toolBar);
        
    }
	 
	public void dispose() {
		// The null check covers a dispose that happens before initToolBar has created the toolbar.
		if (toolBar != null)
			ABSSettings.getInstance().removeABSSettingsListener(toolBar);
		super.dispose();
	}

	/**
	 * The first number is the row and the second the column: labels go in column 1, amounts in 2,
	 * currency codes in 3, percentages in 4 and a "%" sign in 5. Rows run from the ID in row 1
	 * down to the charge in row 6.
	 */
	private void paintDialog() {
		panel = new ABSGridBagPanel();
		panel.addComponent(lblIDCode, 1, 1);
		panel.addFilledComponent(txtIDCode, 1, 2, 4, 1, 2);
		panel.addFilledComponent(lblLeaseValue, 2, 1, 5, 1, 2);
		panel.addComponent(lblWeeksCharge, 3, 1);
		panel.addComponent(txtWeeksCharge, 3, 2);
		panel.addComponent(lblRetailPrice, 4, 1);
		panel.addComponent(txtRetailPrice, 4, 2);
		panel.addComponent(txtRetailPriceCurrency, 4, 3);
		panel.addComponent(lblResidualValue, 5, 1);
		panel.addComponent(txtResidualValue, 5, 2);
		panel.addComponent(txtResidualValueCurrency, 5, 3);
		panel.addComponent(txtResidualValuePerc, 5, 4);
		panel.addComponent(new Label("%"), 5, 5);
		panel.addComponent(lblCharge, 6, 1);
		panel.addComponent(txtCharge, 6, 2);
		panel.addComponent(txtChargeCurrency, 6, 3);
		panel.addComponent(txtChargePerc, 6, 4);
		panel.addComponent(new Label("%"), 6, 5);

	}
	
	/**
	 * All three amounts show the same currency code. The retail price uses getDecimals, while the
	 * residual and charged amounts use getInvoiceAmountDecimals, so they can show a different
	 * number of fraction digits.
	 */
	public void setCurrency(Currency currency){
		txtRetailPriceCurrency.setText(currency.getCode());
		txtRetailPrice.setFractionDigits(currency.getDecimals());
		txtResidualValueCurrency.setText(currency.getCode());
		txtResidualValue.setFractionDigits(currency.getInvoiceAmountDecimals());
		txtChargeCurrency.setText(currency.getCode());
		txtCharge.setFractionDigits(currency.getInvoiceAmountDecimals());
	}
	
	public void setUniqueItem(UniqueItem uniqueItem){
		setCurrency(uniqueItem.getUniqueItemFixedInfo().getCurrency());
		txtIDCode.setText(uniqueItem.getPrimaryID());
		// When lease weeks is null, the field is left as it was, which is empty on the first call
		// from the constructor.
		if (uniqueItem.getLeaseWeeks() != null)
			txtWeeksCharge.setValue(uniqueItem.getLeaseWeeks().longValue());
		txtRetailPrice.setValue(uniqueItem.getReplacementPrice());
		txtResidualValue.setValue(uniqueItem.getResidualValueAmount());
		txtResidualValuePerc.setValue(uniqueItem.getResidualValue());
		// The charged amount is the replacement price minus the residual amount; for example,
		// 200.00 − 50.00 shows 150.00.
		txtCharge.setValue(uniqueItem.getReplacementPrice()-uniqueItem.getResidualValueAmount());
		// The charged percentage is whatever the residual percentage leaves of 100; for example, a
		// residual of 25 shows 75.
		txtChargePerc.setValue(100.00-uniqueItem.getResidualValue());
	}

}
