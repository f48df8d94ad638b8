/*
 * Shows one AR transaction read-only: its date, invoice number, currency, the bill-to and delivery
 * parties, the amount, and a table of ledger account rows that is fetched from the billing manager
 * by the transaction's ID. jbInit calls initialize to build the labels, fields and table, then
 * lays them out in four grid rows. mapObjectToScreen relies on those components and on the
 * resource bundle existing, so initialize must have run before it is called. It fills the
 * components from an ARTransaction, and the party labels and text depend on whether the
 * transaction has a client link and on the invoice header's send-to setting. The currency's
 * invoice amount decimals set the precision of both the amount field and the table.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealRedisplayField;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;

/**
 * Displays the ledger accounts of an AR transaction.
 */
public class JARTransactionLedgerAccount extends JABSPresentationObject{

    ABSResourceBundle res;
 
    // lbls first row
    private JLabel lblInvoiceDate;
    private JABSRedisplayDate dfInvoiceDate;
    private JLabel lblInvoice;
    private JABSRedisplayField txtInvoice;
    private JLabel lblCurrency;
    private JABSRedisplayField txtCurrency;
    
    // lbls second row
    private JLabel lblBillToCustomer;
    private JABSRedisplayField txtBillToCustomer;
    // lbls third row
    private JLabel lblDelToCustomer;
    private JABSRedisplayField txtDelToCustomer;
  
    private JLabel lblInvoiceAmount;
    private JABSRealRedisplayField txtInvoiceAmount;
    
    //details
    private ARTransLedgerAccountsTable detailsTable;
    
    private int numberOfDecimals;    

    /**
     * Constructor.
     */
    public JARTransactionLedgerAccount(){
        this(null);
    }

    /**
     * Constructor.
     * @param dataEntryFormIC data submission controller that is responsible in
     * application.
     */
    public JARTransactionLedgerAccount(DataEntryFormIC dataEntryFormIC){
        super(dataEntryFormIC);
        setCurrentObject(new ARTransaction());
        // read-only access
        setAccessLevel(1);
    }

    /**
     * @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(PersistentObject)
     */
    @Override
    protected void mapObjectToScreen(PersistentObject po){
        ARTransaction arTransaction = (ARTransaction)po;
        if (arTransaction == null) return;
        
        dfInvoiceDate.setDate(arTransaction.getArtransactionDate());
        
        txtInvoice.setText(String.valueOf(arTransaction.getInvoiceNumber()));
        if (arTransaction.getCurrency() != null){
           txtCurrency.setText(arTransaction.getCurrency().getCode());
           // Fraction digits change only when a currency is present; with no currency, the amount
           // field and table keep the precision of the previously shown transaction.
           setFractionDigits(arTransaction.getCurrency());
        } else {
           txtCurrency.setText("");
        }

        // either the invoice has customer data
        if (arTransaction.getClientLink() == null){
            lblBillToCustomer.setText(res.getString("lblBillToCustomer_Text"));
            lblDelToCustomer.setText(res.getString("lblDelToCustomer_Text"));
            CustomerLink clntLink = arTransaction.getBillToCustomerLinK();
            if (clntLink != null){
                txtBillToCustomer.setText(String.valueOf(clntLink.getCustomerNumber()), clntLink.getName());
            } else {
                txtBillToCustomer.setText("");
            }
            clntLink = arTransaction.getDelToCustomerLink();
            if (clntLink != null){
                txtDelToCustomer.setText(String.valueOf(clntLink.getCustomerNumber()), clntLink.getName());
            } else {
                txtDelToCustomer.setText("");
            }
        // or an invoice client link
        } else {
            // Both the invoice header and its header client are needed before any client data is
            // shown.
            if (arTransaction.getInvoiceHeader() != null && arTransaction.getInvoiceHeader().getInvoiceHeaderClient() != null){
            	// 2: invoice is sent to the client, 1: to the contact person
            	if (arTransaction.getInvoiceHeader().getInvoiceHeaderClient().getSendInvoiceTo() == 2){
            		// The bill-to label is relabelled on every call; a later transaction
            		// without a client link restores the default wording.
            		lblBillToCustomer.setText(res.getString("lblClient"));
            		txtBillToCustomer.setText(
                            String.valueOf(arTransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().getClientNumber()),
                            arTransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().getName());
            	} else if (arTransaction.getInvoiceHeader().getInvoiceHeaderClient().getSendInvoiceTo() == 1){
            		lblBillToCustomer.setText(res.getString("lblInvoiceContactPerson"));
            		if (arTransaction.getInvoiceHeader().getContactPerson() != null){
            			txtBillToCustomer.setText(arTransaction.getInvoiceHeader().getContactPerson().getName());
            		} else {
            			txtBillToCustomer.setText("");
            		}
            	} else {
            		// Any send-to value other than 1 or 2 falls back to the bill-to customer link,
            		// as in the branch without a client link.
            		lblBillToCustomer.setText(res.getString("lblBillToCustomer_Text"));
            		CustomerLink clntLink = arTransaction.getBillToCustomerLinK();
                    if (clntLink != null){
                        txtBillToCustomer.setText(String.valueOf(clntLink.getCustomerNumber()), clntLink.getName());
                    } else {
                        txtBillToCustomer.setText("");
                    }
            	}
            	
                // In this branch the delivery field shows the header client's number and name
                // whatever the send-to value is.
                txtDelToCustomer.setText(String.valueOf(arTransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().getClientNumber()), arTransaction.getInvoiceHeader().getInvoiceHeaderClient().getClient().getName());
            } else {
               // A client-linked transaction without header client data shows the default bill-to
               // wording and empty party fields.
               lblBillToCustomer.setText(res.getString("lblBillToCustomer_Text"));
               txtBillToCustomer.setText("");
               txtDelToCustomer.setText("");
            }
            // For every client-linked transaction the delivery label switches to the client
            // wording, including when its fields were cleared just above.
            lblDelToCustomer.setText(res.getString("lblDelToClient"));
        }
        txtInvoiceAmount.setValue(arTransaction.getAmount());
        
        try {
            // The ledger rows are fetched from the server on every display, keyed by the
            // transaction ID. If the call throws, setDataArray is not reached, so the table keeps
            // its previous rows and the error goes to ExceptionHandler.
            detailsTable.getTableModel().setDataArray(ProxyAppServer.getInstance().getBillingMgr().getARTransactionLedgerAcc(arTransaction.getID()));
        } catch(Exception e){
            ExceptionHandler.handle(e);
        }
    }

    /**
     * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(PersistentObject)
     */
    @Override
    protected void mapScreenToObject(PersistentObject po){
        ARTransaction arTransaction = (ARTransaction)po;
        if (arTransaction == null) return;
    }

    /**
     * @see obvatia.swing.JABSPresentationObject#load(long)
     */
    @Override
    public PersistentObject load(long id) throws Exception{
        // The record is loaded through the billing manager's generic load, keyed by ID and the
        // ARTransaction class.
        return ProxyAppServer.getInstance().getBillingMgr().genericLoad(id,ARTransaction.class);
    }

    /**
     * @see obvatia.swing.JABSPresentationObject#store()
     */
    @Override
    public void store() throws Exception{
    }

    /**
     * @see obvatia.swing.JABSPresentationObject#create()
     */
    @Override
    public void create() throws Exception{
    }

    protected void initialize(){
        // The bundle is kept in res because mapObjectToScreen reads relabelling texts from it
        // later.
        res = ABSResourceBundle.getBundle("MaintainARInvoice_Res");

        lblInvoiceDate = new JLabel();
        lblInvoiceDate.setText(res.getString("lblInvoiceDate_Text"));
        dfInvoiceDate = new JABSRedisplayDate(4);
        dfInvoiceDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblInvoiceDate.setLabelFor(dfInvoiceDate);
        
        lblBillToCustomer = new JLabel();
        lblBillToCustomer.setText(res.getString("lblBillToCustomer_Text"));
        txtBillToCustomer = new JABSRedisplayField();
        txtBillToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblBillToCustomer.setLabelFor(txtBillToCustomer);

        lblDelToCustomer = new JLabel();
        lblDelToCustomer.setText(res.getString("lblDelToCustomer_Text"));
        txtDelToCustomer = new JABSRedisplayField();
        txtDelToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDelToCustomer.setLabelFor(txtDelToCustomer);

        lblInvoice = new JLabel();
        lblInvoice.setText(res.getString("lblInvoice_Text"));
        // Any setEnabled call, whatever its argument, disables this field and gives it a dark blue
        // background with white text. The invoice number therefore stays highlighted and
        // non-editable even when the form enables its fields.
        txtInvoice = new JABSRedisplayField(){
            @Override
            public void setEnabled(boolean enabled){
               super.setEnabled(false);
               setBackground( new Color(0, 0, 128));
               setForeground( Color.white);
            }
        };
        txtInvoice.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        lblInvoice.setLabelFor(txtInvoice);

        lblCurrency = new JLabel();
        lblCurrency.setText(res.getString("lblCurrency_Text")) ;
        txtCurrency = new JABSRedisplayField();
        txtCurrency.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        lblCurrency.setLabelFor(txtCurrency);

        lblInvoiceAmount = new JLabel();
        lblInvoiceAmount.setText(res.getString("lblInvoiceAmount_Text"));
        txtInvoiceAmount = new JABSRealRedisplayField(14, 4);
        txtInvoiceAmount.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
        lblInvoiceAmount.setLabelFor(txtInvoiceAmount);
        
        // The table is built with this form as its owner.
        detailsTable = new ARTransLedgerAccountsTable(this);
        detailsTable.setPreferredSize(ABSGridBagPanel.HUGE_5_FIELD);
  }
    
    /**
     * @see obvatia.swing.JABSPresentationObject#jbInit()
     */
    @Override
    protected void jbInit(){
        initialize();

        ABSGridBagPanel maintainARTransactionPanel = new ABSGridBagPanel();

        // Rows start at 1, and each ++rowIndex moves to the next row. Row 1 holds date, invoice
        // and currency, row 2 the bill-to party and amount, row 3 the delivery party, and row 4
        // the ledger table.
        int rowIndex = 1;
        int horizontalSpan = 2;

        maintainARTransactionPanel.addComponent(lblInvoiceDate,  rowIndex,1);
        maintainARTransactionPanel.addComponent(dfInvoiceDate,  rowIndex,2);
        maintainARTransactionPanel.addComponent(lblInvoice,rowIndex,3);
        maintainARTransactionPanel.addFilledComponent(txtInvoice, rowIndex, 4, horizontalSpan);
        maintainARTransactionPanel.addComponent(lblCurrency,rowIndex,5);
        maintainARTransactionPanel.addFilledComponent(txtCurrency,rowIndex,6, horizontalSpan);
        
        maintainARTransactionPanel.addComponent(lblBillToCustomer,++rowIndex,1);
        maintainARTransactionPanel.addFilledComponent(txtBillToCustomer,rowIndex,2, 3,1,2);
        maintainARTransactionPanel.addComponent(lblInvoiceAmount,rowIndex,5);
        maintainARTransactionPanel.addComponent(txtInvoiceAmount, rowIndex,6);
        
        maintainARTransactionPanel.addComponent(lblDelToCustomer, ++rowIndex,1);
        maintainARTransactionPanel.addFilledComponent(txtDelToCustomer, rowIndex,2, 3,1,2);
        
        maintainARTransactionPanel.addFilledComponent(detailsTable, ++rowIndex, 1, 6,2,1);
        
        this.setLayout(new BorderLayout());
        this.add(maintainARTransactionPanel,BorderLayout.CENTER);
    }
    
    /**
     * The same decimal count goes to the amount field and to the table, so the invoice amount and
     * the ledger amounts show equal precision.
     */
    private void setFractionDigits(Currency currency) {
    	txtInvoiceAmount.setFractionDigits(currency.getInvoiceAmountDecimals());
        detailsTable.setAmountFractionDigits(currency.getInvoiceAmountDecimals());
    }
}
