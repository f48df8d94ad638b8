/*
 * Shows one ARTransaction read-only: invoice number, date, billed, paid and open amounts, the
 * deliver-to customer, and a PaidClosedByTable. Only mapObjectToScreen does work, and
 * mapScreenToObject, store, create and remove are empty, while load returns null. Both the OK
 * button and the Escape key close the parent data entry form. jbInit calls initialize to build the
 * components, then lays them out and creates the button.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

public class JLinkedTransactions extends JABSPresentationObject
{
    ABSResourceBundle res;
    JLabel lblInvoice;
    JLabel lblDate;
    JLabel lblBilled;
    JLabel lblPaid;
    JLabel lblDelToCustomer;
    JLabel lblOpen;

    //Text Fields
    JABSRedisplayField txtInvoice;
    JABSRedisplayField txtBilled;
    JABSRedisplayField txtPaid;
    JABSRedisplayField txtDelToCustomer;
    JABSRedisplayField txtOpen;
    JABSRedisplayDate  txtDate;
    PaidClosedByTable paidClosedByTable;
    JABSOKButton btnOK;

    public JLinkedTransactions()
    {
        setCurrentObject(new ARTransaction());
    }

    /**
     * Maps the business part of the object to the graphical fields.
     * @param o The business object to get the values from.
     */
    protected void mapObjectToScreen(PersistentObject o)
    {
        // The object must be an ARTransaction, and a null object fails at the first getter call.
        ARTransaction trans = (ARTransaction)o;
        // Two fraction digits are used when the transaction has no currency; otherwise the
        // currency's invoice amount decimals are used.
        int decimals = 2;

        if( trans.getCurrency() != null )
            decimals = trans.getCurrency().getInvoiceAmountDecimals();

        NumberFormat numberFormat = NumberFormat.getInstance();
        // Equal minimum and maximum give a fixed digit count, so with 2 decimals 1234.5 shows as
        // 1,234.50 in a locale that groups with commas.
        numberFormat.setMaximumFractionDigits(decimals);
        numberFormat.setMinimumFractionDigits(decimals);

        txtInvoice.setText( String.valueOf(trans.getInvoiceNumber()) );
        txtDate.setDate( trans.getArtransactionDate() );
         txtBilled.setText( numberFormat.format(trans.getAmount()) );
        txtPaid.setText( numberFormat.format(trans.getTotalAppliedAmount()) );
        // Open amount is billed minus applied, so 100 billed and 40 applied shows 60.00.
        txtOpen.setText( numberFormat.format(trans.getAmount() - trans.getTotalAppliedAmount()) );

        try
        {
            // The DTO link's number and name are preferred, then the deliver-to customer link's
            // number and name; with neither link the field gets "0" and an empty name.
            txtDelToCustomer.setText( String.valueOf(trans.getDTODelToCustomerLink() != null ?
                trans.getDTODelToCustomerLink().getNumber() :
                ( trans.getDelToCustomerLink() != null ?
                  trans.getDelToCustomerLink().getCustomerNumber() : 0)),
                trans.getDTODelToCustomerLink() != null ?
                trans.getDTODelToCustomerLink().getName() :
                ( trans.getDelToCustomerLink() != null ?
                trans.getDelToCustomerLink().getName() : "" ));
        }
        catch( NullPointerException e) {}

        paidClosedByTable.populate();
    }

    /**
     * Map the visual representation to the business parts.
     * This method does nothing in this particular form, because the form contains information, which only can be read out.
     * @param o The business object which should receive the values.
     */
    protected void mapScreenToObject(PersistentObject o)
    {
    }

    public PersistentObject load(long oID) throws Exception
    {
            return null;
    }

    public void store() throws Exception
    {
    }

    public void create() throws Exception
    {
    }

    public void remove()
    {
    }

    /**
     * @return The OK button.
     */
    public JComponent getFocusedComponent(int mode)
    {
        // Returns the OK button whatever the mode, so focus lands on the button that closes the
        // form.
        return btnOK;
    }

    protected void initialize()
    {
        res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");

        lblInvoice = new JLabel();
        lblInvoice.setText(res.getString("lblInvoice_Text"));
        txtInvoice = new JABSRedisplayField();
        txtInvoice.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        lblDate = new JLabel();
        lblDate.setText(res.getString("lblDate_Text"));
        // Dates are shown in a read-only date field; the argument 4 is passed as it stands.
        txtDate = new JABSRedisplayDate(4);
        txtDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        lblBilled = new JLabel();
        lblBilled.setText(res.getString("lblBilled_Text"));
        txtBilled = new JABSRedisplayField();
        txtBilled.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        lblPaid = new JLabel();
        lblPaid.setText(res.getString("lblPaid_Text"));
        txtPaid = new JABSRedisplayField();
        txtPaid.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        lblDelToCustomer = new JLabel();
        lblDelToCustomer.setText(res.getString("lblDelToCustomer_Text"));
        txtDelToCustomer = new JABSRedisplayField();
        txtDelToCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);

        lblOpen = new JLabel();
        lblOpen.setText(res.getString("lblOpen_Text"));
        txtOpen = new JABSRedisplayField();
        txtOpen.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        paidClosedByTable = new PaidClosedByTable(this);
    }

    protected void jbInit()
    {
        initialize();

        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addComponent(lblInvoice, 1, 1);
        gridBagPanel.addComponent(txtInvoice, 1, 2, 1, 1);
        gridBagPanel.addComponent(lblDate, 1, 3);
        gridBagPanel.addComponent(txtDate, 1, 4, 1, 1);
        gridBagPanel.addComponent(lblBilled, 1, 5);
        gridBagPanel.addComponent(txtBilled, 1, 6, 1, 1);
        gridBagPanel.addComponent(lblPaid, 1, 7);
        gridBagPanel.addComponent(txtPaid, 1, 8, 1, 1);

        gridBagPanel.addComponent(lblDelToCustomer, 2, 1);
        gridBagPanel.addComponent(txtDelToCustomer, 2, 2, 5, 1);
        gridBagPanel.addComponent(lblOpen, 2, 7);
        gridBagPanel.addComponent(txtOpen, 2, 8, 1, 1);

        paidClosedByTable.setPreferredSize(new Dimension(300, 200));
        gridBagPanel.addFilledComponent(paidClosedByTable, 3, 1, 9, 4, 1);

        btnOK = new JABSOKButton();
        btnOK.setPreferredSize(new Dimension(90, 30));

        // The action's name is the key it is stored under in the action map, so it must match the
        // "close" entry in the input map.
        AbstractAction closeAction = new AbstractAction("close")
        {
            public void actionPerformed(ActionEvent e)
            {
                getParentDataEntryForm().actionClose();
            }
        };

        // Bound for the whole focused window and triggered on key release, so Escape closes the
        // form wherever focus sits.
        btnOK.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "close");
        btnOK.getActionMap().put(closeAction.getValue(Action.NAME), closeAction);

        // A click on OK closes the parent form the same way the Escape key does.
        btnOK.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    getParentDataEntryForm().actionClose();
                }
            }
        );

        // The OK button goes in row 7, below the table, which spans rows 3 to 6.
        gridBagPanel.addComponent(btnOK, 7, 4, 1, 1);

        setLayout( new BorderLayout() );
        add(gridBagPanel, BorderLayout.CENTER);
    }

}
