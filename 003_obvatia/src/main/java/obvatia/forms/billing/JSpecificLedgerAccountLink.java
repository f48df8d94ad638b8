/*
 * Form for one link between a ledger account and a country, market segment and turnover group,
 * with a percentage share. The three context values are copied from a parent
 * JSpecificLedgerAccountLinks form. mapObjectToScreen shows them and loads the account combo from
 * the turnover group's tax group, and mapScreenToObject writes the context, the chosen account's
 * ID, number and description, and the percentage back onto the link. load, store, create and
 * remove do nothing here, so this form only changes the link object in memory.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.LedgerAccount;
import obvatia.bl.billing.SpecificLedgerAccountLink;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.MarketSegment;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.util.Iterator;

import javax.swing.JLabel;

public class JSpecificLedgerAccountLink extends JABSPresentationObject
{
	ABSResourceBundle res;
    private JLabel lblCountry;
    private JABSRedisplayField txtCountry;
    private JLabel lblMarketSegment;
    private JABSRedisplayField txtMarketSegment;
    private JLabel lblTurnoverGroup;
    private JABSRedisplayField txtTurnoverGroup;
    private JLabel lblPercentage;
    private JABSSpinField sfPercentage;
    private JLabel lblAccount;
    private LedgerAccountsComboBox cmbAccount;

    /**
     * Cached from the parent form by mapObjectToScreen and reused by mapScreenToObject. If the
     * parent is not a JSpecificLedgerAccountLinks form, they keep their previous values, which
     * start as null.
     */
    private Country country;
    private MarketSegment marketSegment;
    private TurnoverGroup turnoverGroup;

	public JSpecificLedgerAccountLink()
	{
		super();
		setCurrentObject( new SpecificLedgerAccountLink());
	}

    public JSpecificLedgerAccountLink(DataEntryFormIC dataEntryFormIC)
    {
        super(dataEntryFormIC);
        setCurrentObject(new SpecificLedgerAccountLink());
    }

	/**
	 * The three text fields are cleared first, so nothing stale stays visible when the link is
	 * null or the context is incomplete. If any of the three context values is null, the account
	 * combo and percentage are left as they were.
	 */
	protected void mapObjectToScreen(PersistentObject po)
	{
		SpecificLedgerAccountLink specificLedgerAccountLink = (SpecificLedgerAccountLink)po;
        txtCountry.setText("");
        txtMarketSegment.setText("");
        txtTurnoverGroup.setText("");
		if (specificLedgerAccountLink==null)
			return;

        // get country, market segment and turnover group from parent
        JABSPresentationObject parentPresObj = getParentPresObj();
        if (parentPresObj!=null && parentPresObj instanceof JSpecificLedgerAccountLinks)
        {
            country = ((JSpecificLedgerAccountLinks)parentPresObj).getCountry();
            marketSegment = ((JSpecificLedgerAccountLinks)parentPresObj).getMarketSegment();
            turnoverGroup = ((JSpecificLedgerAccountLinks)parentPresObj).getTurnoverGroup();
        }
        if (country!=null && marketSegment!=null && turnoverGroup!=null)
        {
	        txtCountry.setText(country.getCode(), country.getDescription());
            // A description in the current language may be missing, in which case only the code is
            // shown. The turnover group below is handled the same way.
            if(marketSegment.getDescription(ABSSettings.getCurrentLanguage())!=null)
                txtMarketSegment.setText(marketSegment.getCode(), marketSegment.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
            else
                txtMarketSegment.setText(marketSegment.getCode());
            if(turnoverGroup.getDescription(ABSSettings.getCurrentLanguage())!=null)
                txtTurnoverGroup.setText(turnoverGroup.getCode(), turnoverGroup.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
            else
                txtTurnoverGroup.setText(turnoverGroup.getCode());
            // The account list is filtered by the turnover group's tax group ID. Without a tax
            // group the combo is emptied, so no account can be chosen, and the not-null rule on
            // the combo then applies.
            if (turnoverGroup.getTaxGroup()!=null)
                cmbAccount.refresh(turnoverGroup.getTaxGroup().getID());
            else
            cmbAccount.removeAllItems();
            cmbAccount.setSelectedItem(specificLedgerAccountLink);
            sfPercentage.setIntValue(specificLedgerAccountLink.getPercentage());

            //Take the remaining percentage when making a new ledger-account-for-country-marketsegment percentage.
            if(this.getMode() == 1)
            {
                Iterator it = turnoverGroup.getLedgerAccounts().iterator();
                int sum = 0;
                while(it.hasNext())
                {
                    SpecificLedgerAccountLink slal = (SpecificLedgerAccountLink) it.next();
                    // Links flagged 'D' are left out of the sum.
                    if(slal.getDbFlag() != 'D') //Skip the deleted links.
                        sum +=  slal.getPercentage();
                }
                sfPercentage.setIntValue(100-sum);
            }
        }
	}

	/**
	 * Overwrites country, market segment and turnover group with the cached values, even when they
	 * are null. The percentage is always copied, but the account fields are copied only when an
	 * account is selected.
	 */
	protected void mapScreenToObject(PersistentObject po)
	{
		if (po == null) return;
		
		SpecificLedgerAccountLink specificLedgerAccountLink=(SpecificLedgerAccountLink)po;
        specificLedgerAccountLink.setCountry(country);
        specificLedgerAccountLink.setMarketSegment(marketSegment);
        specificLedgerAccountLink.setTurnOverGroup(turnoverGroup);
        if (cmbAccount.getSelectedItem()!=null)
        {
            LedgerAccount ledgerAccount = (LedgerAccount)cmbAccount.getSelectedItem();
            // The link takes the ledger account's ID as its own, so after mapping the link's ID
            // identifies the chosen account.
            specificLedgerAccountLink.setID(ledgerAccount.getID());
            specificLedgerAccountLink.setAccountNumber(ledgerAccount.getAccountNumber());
            specificLedgerAccountLink.setDescription(ledgerAccount.getDescription());
        }
		specificLedgerAccountLink.setPercentage(sfPercentage.getIntValue());
	}

    /**
     * Always returns null, because this form loads nothing itself.
     */
    public PersistentObject load(long oID)
    {
        return null;
    }

    public void store()
    {
    }

    public void create()
    {
    }

    public void remove()
    {
    }

    /**
     * Creates the components with texts from the SpecificLedgerAccountLink_Res bundle. The
     * percentage is limited to 1 to 100, and the account combo is marked as not nullable.
     */
    protected void initialize()
    {
    	res = ABSResourceBundle.getBundle("SpecificLedgerAccountLink_Res");
        lblCountry = new JLabel();
        lblCountry.setText(res.getString("lblCountry"));
        txtCountry = new JABSRedisplayField();
        txtCountry.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCountry.setLabelFor(txtCountry);
        lblMarketSegment = new JLabel();
        lblMarketSegment.setText(res.getString("lblMarketSegment"));
        txtMarketSegment = new JABSRedisplayField();
        txtMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblMarketSegment.setLabelFor(txtMarketSegment);
        lblTurnoverGroup = new JLabel();
        lblTurnoverGroup.setText(res.getString("lblTurnoverGroup"));
        txtTurnoverGroup = new JABSRedisplayField();
        txtTurnoverGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblTurnoverGroup.setLabelFor(txtTurnoverGroup);
    	lblPercentage = new JLabel();
    	lblPercentage.setText(res.getString("lblPercentage_Text"));
    	sfPercentage = new JABSSpinField();
    	sfPercentage.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblPercentage.setLabelFor(sfPercentage);
        sfPercentage.setMinMaxValues(1, 100);
    	lblAccount = new JLabel();
    	lblAccount.setText(res.getString("lblAccount_Text"));
        cmbAccount = LedgerAccountsComboBox.createComboBox();
        lblAccount.setLabelFor(cmbAccount);
        cmbAccount.setNotNull(true);
    }

    /**
     * Builds the components, then lays out five label and value rows in the order country, market
     * segment, turnover group, account and percentage. The grid is placed at the west edge rather
     * than the center.
     */
    protected void jbInit()
    {
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addComponent(lblCountry, 1, 1);
        gridBagPanel.addComponent(txtCountry, 1, 2, 1, 1);
        gridBagPanel.addComponent(lblMarketSegment, 2, 1, 1, 1);
        gridBagPanel.addComponent(txtMarketSegment, 2, 2, 1, 1);
        gridBagPanel.addComponent(lblTurnoverGroup, 3, 1);
        gridBagPanel.addComponent(txtTurnoverGroup, 3, 2, 1, 1);
        gridBagPanel.addComponent(lblAccount, 4, 1);
        gridBagPanel.addFilledComponent(cmbAccount, 4, 2, 1, 1, GridBagConstraints.HORIZONTAL);
        gridBagPanel.addComponent(lblPercentage, 5, 1);
        gridBagPanel.addComponent(sfPercentage, 5, 2);
        this.setLayout(new BorderLayout());
        this.add(gridBagPanel, BorderLayout.WEST);
    }
}
