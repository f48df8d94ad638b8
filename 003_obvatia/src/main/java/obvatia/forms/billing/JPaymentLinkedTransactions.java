/*
 * Shows one AR payment transaction read-only: its ID, date, amounts, remit batch and payment
 * method, plus a table of what it was applied to. `mapObjectToScreen` formats the current object
 * into the fields and refreshes the table. The load, store, create, remove and screen-to-object
 * methods do nothing, so this form never fetches or writes data. `jbInit` calls `initialize` for
 * the widgets, lays them out and adds an OK button that closes the parent form on a click or on
 * Escape.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

public class JPaymentLinkedTransactions extends JABSPresentationObject {

    /**
     * Loaded in `initialize`; `mapObjectToScreen` needs it for the payment method text, so
     * `initialize` must run before any display.
     */
    ABSResourceBundle res; 

    JLabel lblPayment, lblDate, lblAmount, lblApplied, lblRemitBatch, lblMethod, lblToApply;

    JABSRedisplayField txtPayment, txtAmount, txtApplied, txtRemitBatch, txtMethod, txtUnapplied;

    AppliedToTable appliedToTable;

    JABSOKButton btnOK;

    JABSRedisplayDate txtDate;

	public JPaymentLinkedTransactions() {

        setCurrentObject(new ARTransaction());
    }

    protected void mapObjectToScreen(PersistentObject po) {
        ARTransaction trans = (ARTransaction)po;  
        // A null remit ID shows as empty text instead of the word "null" that `String.valueOf`
        // would give.
        if (trans.getRemitIdentification() == null) txtPayment.setText("");
        else txtPayment.setText(String.valueOf(trans.getRemitIdentification()));
        txtDate.setDate(trans.getArtransactionDate());
        // Two decimals unless the transaction has a currency. Setting both the minimum and maximum
        // fixes the digit count: with 3 decimals, 1234.5 becomes "1,234.500" in a locale that
        // groups with commas.
        int decimals = 2;
        if (trans.getCurrency() != null) decimals = trans.getCurrency().getInvoiceAmountDecimals();
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(decimals);
        numberFormat.setMinimumFractionDigits(decimals);
        txtAmount.setText(numberFormat.format(trans.getAmount()));
        txtApplied.setText(numberFormat.format(trans.getTotalAppliedAmount()));
        // The open amount is derived here, never stored: amount 100 and applied 40 shows 60.00.
        txtUnapplied.setText(numberFormat.format(trans.getAmount() - trans.getTotalAppliedAmount()));
        if (trans.getRemitBatch() != null)
        	txtRemitBatch.setText(String.valueOf(trans.getRemitBatch().getBatchNumber()));
        else txtRemitBatch.setText("");
        // Payment type codes 0 to 4 each pick a resource text; any other code leaves the field
        // blank.
        switch (trans.getPaymenttype())
        {
        	case 0: txtMethod.setText(res.getString("txtMethod_Text")); break;
        	case 1: txtMethod.setText(res.getString("txtMethod_Text1")); break;
        	case 2: txtMethod.setText(res.getString("txtMethod_Text2")); break;
        	case 3: txtMethod.setText(res.getString("txtMethod_Text3")); break;
        	case 4: txtMethod.setText(res.getString("txtMethod_Text4")); break;
        	default: txtMethod.setText("");
        }
        // The applied-to table is refreshed every time an object is displayed.
        appliedToTable.populate();
    }

    protected void mapScreenToObject(PersistentObject po) {

    }

    public PersistentObject load(long id) throws Exception {
        // No fetch happens; only the object already set on the form is shown.
        return null;
    }

    public void store() throws Exception {

    }

    public void create() throws Exception {

    }

    public void remove() {
        
    }

    /**
     * The OK button gets the first focus in every mode.
     */
    public JComponent getFocusedComponent(int mode) {
        return btnOK;
    }

    protected void initialize() {
    	res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");
    	
    	lblPayment = new JLabel(); lblPayment.setText(res.getString("lblPayment_Text"));
    	txtPayment = new JABSRedisplayField(); txtPayment.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    	
    	lblDate = new JLabel(); lblDate.setText(res.getString("lblDate_Text1"));
    	txtDate = new JABSRedisplayDate(4); txtDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

    	lblAmount = new JLabel(); lblAmount.setText(res.getString("lblAmount_Text"));
    	txtAmount = new JABSRedisplayField(); txtAmount.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    	
    	lblApplied = new JLabel(); lblApplied.setText(res.getString("lblApplied_Text"));
    	txtApplied = new JABSRedisplayField(); txtApplied.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    	
    	lblRemitBatch = new JLabel(); lblRemitBatch.setText(res.getString("lblRemitBatch_Text"));
    	txtRemitBatch = new JABSRedisplayField(); txtRemitBatch.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    	
    	lblMethod = new JLabel(); lblMethod.setText(res.getString("lblMethod_Text"));
    	txtMethod = new JABSRedisplayField(); txtMethod.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    	
    	lblToApply = new JLabel(); lblToApply.setText(res.getString("lblOpen_Text"));
    	txtUnapplied = new JABSRedisplayField(); txtUnapplied.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
    	
    	// The table is given a reference to this form.
    	appliedToTable = new AppliedToTable(this);
    	
    }

    protected void jbInit() {
    	
    	// `initialize` must run first, since every component added below is created there.
    	initialize();

        int idx = 1;

        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        // Row 1 holds four label and field pairs across columns 1 to 8; row 2 holds remit batch
        // and method in columns 1 to 4 and the open amount in columns 7 and 8, under Applied.
        gridBagPanel.addComponent(lblPayment, 1, idx);
        gridBagPanel.addComponent(txtPayment, 1, idx+1,1,1);
        gridBagPanel.addComponent(lblDate, 1, idx+2);
        gridBagPanel.addComponent(txtDate, 1, idx+3,1,1);
        gridBagPanel.addComponent(lblAmount, 1, idx+4);
        gridBagPanel.addComponent(txtAmount, 1, idx+5,1,1);
        gridBagPanel.addComponent(lblApplied, 1, idx+6);
        gridBagPanel.addComponent(txtApplied, 1, idx+7,1,1);

        gridBagPanel.addComponent(lblRemitBatch, 2, idx);
        gridBagPanel.addComponent(txtRemitBatch, 2, idx+1,1,1);
        gridBagPanel.addComponent(lblMethod, 2, idx+2);
        gridBagPanel.addComponent(txtMethod, 2, idx+3,1,1);

        gridBagPanel.addComponent(lblToApply, 2, idx+6);
        gridBagPanel.addComponent(txtUnapplied, 2, idx+7,1,1);
        
        appliedToTable.setPreferredSize(new Dimension(300, 200));
        gridBagPanel.addFilledComponent(appliedToTable, 3, idx, 9,4, GridBagConstraints.BOTH);
        
        btnOK = new JABSOKButton();
        btnOK.setPreferredSize(new Dimension(90, 30));
        // The action's name "close" is also its action map key, so it matches the Escape binding
        // in the input map.
        AbstractAction closeAction = new AbstractAction("close")
        	{
	            public void actionPerformed(ActionEvent e) {
	            	getParentDataEntryForm().actionClose();
	            }
        	};
        // Escape closes the form as well
        btnOK.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "close"); 
        // The Escape binding is made with `onKeyRelease` true, so it fires when the key is
        // released. Because it uses `WHEN_IN_FOCUSED_WINDOW`, it works while any component in the
        // window has focus.
        btnOK.getActionMap().put(closeAction.getValue(AbstractAction.NAME), closeAction);
        // A click closes the form the same way Escape does; both need a parent data entry form.
        btnOK.addActionListener(new ActionListener() 
        	{
	            public void actionPerformed(ActionEvent e) 
	            {
	            	getParentDataEntryForm().actionClose();
	            }
        	});
        
        // The OK button sits in row 7, column 4, below the table.
        gridBagPanel.addComponent(btnOK, 7, 4,1,1);
        
        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.CENTER);
    }

}
