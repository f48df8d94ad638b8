/*
 * Edits one billing comment of a customer: a start date, an end date and a text whose characters
 * per line and number of lines come from invoice or statement settings, chosen by type. The
 * constructor with type and customer reads those settings and applies them to the text area.
 * mapScreenToObject gives the comment the customer's ID together with the type, and
 * mapObjectToScreen keeps the loaded comment so remove can check whether a comment existed.
 * Create, store and delete go through the billing manager of the application server proxy.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerBillingComment;
import obvatia.bl.customer.Customer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTextArea;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;

public class JCustomerBillingComment extends JABSPresentationObject {

    /**
     * Loaded at construction; initialize loads it again only when it is null.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");

    private JLabel lblStartDate ;
    JABSDateField dfStartDate;

    private JLabel lblEndDate      ;
    JABSDateField dfEndDate;

    JABSTextArea txtDescription;

    //type = 1: invoice (settings INVNOCHARPERLINE / INVNOOFLINESPERCOMMENT)
    //otherwise statement (settings STMTNOCHARPERLINE / STMTNOOFLINESPERCOMMENT)
    int type;
    /**
     * Maximum characters per line for the text area, read from the INV or STMT setting according
     * to type.
     */
    int settingNoColumns;
    int settingNoRows;

    /**
     * Supplies the ID written into the comment in mapScreenToObject.
     */
    Customer customer;
    /**
     * Last comment shown on screen; remove reads its description.
     */
    CustomerBillingComment initialComment;


    // getCurrentObject == CustomerBillingComment!
    public JCustomerBillingComment() {
    }

    /**
     * type 1 reads the invoice settings; any other value reads the statement settings.
     */
    public JCustomerBillingComment(int type, Customer customer) {
        this.type = type;
        this.customer = customer;

        try {
            if(type==1) {
                settingNoColumns = ProxyAppServer.getInstance().getIntegerSettingValue("INVNOCHARPERLINE");
                settingNoRows = ProxyAppServer.getInstance().getIntegerSettingValue(
                        "INVNOOFLINESPERCOMMENT");
            } else {
                settingNoColumns = ProxyAppServer.getInstance().getIntegerSettingValue("STMTNOCHARPERLINE");
                settingNoRows = ProxyAppServer.getInstance().getIntegerSettingValue(
                        "STMTNOOFLINESPERCOMMENT");
            }
            txtDescription.setMaxCharsPerLine(settingNoColumns);
            txtDescription.setMaxLines(settingNoRows);
        } catch (Exception e) {
            // Any exception is passed to ExceptionHandler.handle and the constructor still returns
            // normally.
            ExceptionHandler.handle(e);
        }

    }

    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        CustomerBillingComment billingComment = (CustomerBillingComment) po;
        initialComment = billingComment;

        dfStartDate.setDate(billingComment.getStartDate());
        dfEndDate.setDate(billingComment.getEndDate());
        txtDescription.setText(billingComment.getDescription());

    }

    @Override
    protected void mapScreenToObject(PersistentObject po) {
        CustomerBillingComment billingComment = (CustomerBillingComment) po;

        // The comment is keyed by the customer's ID, so create, store and remove all work on the
        // pair of customer ID and type.
        billingComment.setID(customer.getID());

        //type : 1 (invoice) or 2 (statement)
        billingComment.setType(type);
        billingComment.setStartDate(dfStartDate.getSQLDate());
        billingComment.setEndDate(dfEndDate.getSQLDate());
        billingComment.setDescription(txtDescription.getText());


    }

     @Override
    public PersistentObject load(long oID) {
        return null;
    }

    /**.
     * store
     * @throws Exception.
     */
    public void store() throws Exception {
        ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getBillingMgr().genericCreate(po));
    }

    public void remove() throws Exception {

        // A delete is sent only when the comment shown had a non-empty description; for an empty
        // one nothing reaches the server.
        if (initialComment.getDescription().equals("")==false) {
            ProxyAppServer.getInstance().getBillingMgr().deleteCustomerBillingComment(getCurrentObject().getID(), type);
        }
    }


    /**.
     * initialize
     */
    protected void initialize() {

        if (res == null) {
            res = ABSResourceBundle.getBundle("Customer_Res");
        }
        this.lblStartDate = new JLabel();
        lblStartDate.setText(res.getString("lblStartDate_Text"));
        dfStartDate = new JABSDateField();
        dfStartDate.setNotNull(true);
        lblStartDate.setLabelFor(dfStartDate);

        lblEndDate = new JLabel();
        lblEndDate.setText(res.getString("lblEndDate_Text"));
        dfEndDate = new JABSDateField();
        dfEndDate.setNotNull(true);
        // Marks the second date as the end date field of the pair.
        dfEndDate.setEndDateField();
        lblEndDate.setLabelFor(dfEndDate);

        txtDescription = new JABSTextArea();
        txtDescription.setPreferredSize(new Dimension(750, 150));
        txtDescription.setNoOfChars(300);

        JLabel lblComment = new JLabel(res.getString("lblComment"));
        lblComment.setLabelFor(txtDescription);
    }

    /**.
     * jbInit
     */
    protected void jbInit() {
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel() ;
        // Both date labels and fields share the first row, with the text area on the row below.
        gridBagPanel.addComponent(lblStartDate,1,1,1,1);
        gridBagPanel.addComponent(dfStartDate,1,2,1,1);

        gridBagPanel.addComponent(lblEndDate,1,3,1,1);
        gridBagPanel.addComponent(dfEndDate,1,4,1,1);
        gridBagPanel.addComponent(txtDescription,2,1,6,1);
        this.setLayout(new BorderLayout());
        this.add(gridBagPanel, BorderLayout.CENTER);


    }

}
