/*
 * Sub-form that edits one ledger account entry inside a parent turnover group and keeps the
 * group's account list and its percentages consistent. Nothing is stored here; load, store, create
 * and remove are empty, and the changes go only into the parent group's list through the row flags
 * set in mapScreenToObject. In EU tax mode the account combo is limited to accounts of the group's
 * tax group. In mode 1 the percentage defaults to whatever is left of 100 after the existing rows.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.LedgerAccount;
import obvatia.bl.billing.LedgerAcctsPerTurnovergroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.util.Iterator;

import javax.swing.JLabel;

public class JLedgerAcctsPerTurnovergroup extends JABSPresentationObject
{
    ABSResourceBundle res;

    private JLabel lblTurnOverGroup;
    private JABSRedisplayField txtTurnOverGroup;
    private JLabel lblPercentage;
    private JABSSpinField sfPercentage;
    private JLabel lblAccount;
    private LedgerAccountsComboBox cmbAccount;
    /**
     * True when the TAXDEFINITION setting equals "EU"; read once in initialize, which must run
     * before mapObjectToScreen.
     */
    private boolean bIsEU;

    public JLedgerAcctsPerTurnovergroup()
    {
        setCurrentObject(new LedgerAcctsPerTurnovergroup());
    }

    protected void mapObjectToScreen(PersistentObject po)
    {
        LedgerAcctsPerTurnovergroup ledgerAcct = (LedgerAcctsPerTurnovergroup) po;
        TurnoverGroup tg = (TurnoverGroup)this.getParentObject() ;

        // Without a parent turnover group nothing is shown or refilled.
        if (tg == null)
            return;

        txtTurnOverGroup.setText(tg.getCode(), tg.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
		if (bIsEU)
		{
			// In EU mode a group with no tax group gets an empty account list, so no account can
			// be chosen.
			if (tg.getTaxGroup() != null)
				cmbAccount.refresh(tg.getTaxGroup().getID());
			else
				cmbAccount.removeAllItems();
		}
		else
			cmbAccount.refresh(false);
        cmbAccount.setSelectedItem(ledgerAcct);
        sfPercentage.setIntValue(ledgerAcct.getPercentage());

        // In mode 1 the suggested share is what remains: with rows at 30 and 45 and none flagged
        // 'D', the field shows 25, and rows flagged 'D' are not counted.
        if (getMode() == 1)
        {
            Iterator it = tg.getLedgerAccounts().iterator();
            int sum = 0;

            while (it.hasNext())
            {
                LedgerAcctsPerTurnovergroup la = (LedgerAcctsPerTurnovergroup) it.next();
                if (la.getDbFlag() != 'D')
                    sum += la.getPercentage();
            }

            sfPercentage.setIntValue(100 - sum);
        }
    }

    protected void mapScreenToObject(PersistentObject po)
    {
        LedgerAcctsPerTurnovergroup ledgerAcct = (LedgerAcctsPerTurnovergroup) po;

        // The old ID is kept because the row's ID is overwritten below with the chosen account's
        // ID, and mode 2 needs the old one to find the replaced row.
        long oldID = ledgerAcct.getID();

        TurnoverGroup tg = (TurnoverGroup) this.getParentObject();
        LedgerAccount la = (LedgerAccount) cmbAccount.getSelectedItem();

        // With no account selected, the row is left unchanged, including its percentage.
        if (la == null)
            return;

        // The row takes the chosen account's ID and copies its fields, so the row's identity
        // follows the selected account.
        ledgerAcct.setID (la.getID());
        ledgerAcct.setAccountNumber(la.getAccountNumber()) ;
        ledgerAcct.setActive(la.isActive()) ;
        ledgerAcct.setDescription(la.getDescription()) ;
        ledgerAcct.setExportCode(la.getExportCode()) ;
        ledgerAcct.setTaxGroup(la.getTaxGroup()) ;
        ledgerAcct.setPercentage(sfPercentage.getIntValue());


        // In mode 1 the row is linked to the parent group and flagged 'I'.
        if (getMode() == 1)
        {
            ledgerAcct.setTurnOverGroup(tg);
            ledgerAcct.setDbFlag('I');
        }

        if (getMode() == 2)
        {
            Iterator it = tg.getLedgerAccounts().iterator();

            while (it.hasNext())
            {
                LedgerAcctsPerTurnovergroup other = (LedgerAcctsPerTurnovergroup) it.next();

                // Acts only when mode 2 changed the account: the list row with the old ID is
                // found, and if it was not flagged 'I' it is flagged 'D'; the edited row is
                // flagged 'I' in either case.
                if (oldID == other.getID() && oldID != ledgerAcct.getID())
                {
                    tg.getLedgerAccounts().indexOf(other);

                    if (other.getDbFlag() != 'I')
                    {
                        other.setDbFlag('D');
                        tg.getLedgerAccounts().add(other);
                    }

                    ledgerAcct.setDbFlag('I');

                    // Only the first row with the old ID is handled.
                    return;
                }
            }
        }
    }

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

    protected void initialize()
    {

        res = ABSResourceBundle.getBundle("LedgerAccount_Res");

        lblTurnOverGroup = new JLabel();
        lblTurnOverGroup.setText(res.getString("lblTurnOverGroup_Text"));
        txtTurnOverGroup = new JABSRedisplayField();
        txtTurnOverGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblTurnOverGroup.setLabelFor(txtTurnOverGroup);

        lblPercentage = new JLabel();
        lblPercentage.setText(res.getString("lblPercentage_Text"));
        sfPercentage = new JABSSpinField();
        sfPercentage.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblPercentage.setLabelFor(sfPercentage);
        // Percentage is limited to 1 through 100.
        sfPercentage.setMinMaxValues(1,100);

        lblAccount = new JLabel();
        lblAccount.setText(res.getString("lblAccount_Text"));
        cmbAccount = LedgerAccountsComboBox.createComboBox();
        lblAccount.setLabelFor(cmbAccount);
        cmbAccount.setNotNull(true);
		// Compared with equals on the setting value, so a null setting throws here while the form
		// is being built.
		bIsEU = ProxyAppServer.getInstance().getStringSettingValue("TAXDEFINITION").equals("EU");

    }

    protected void jbInit()
    {

        initialize();

        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(lblTurnOverGroup, 1, 1);
        panel.addComponent(txtTurnOverGroup, 1, 2);
        panel.addComponent(lblAccount, 2, 1);
        // The account combo stretches horizontally in its cell, while the other fields keep their
        // preferred sizes.
        panel.addFilledComponent(cmbAccount, 2, 2,1,1,GridBagConstraints.HORIZONTAL);
        panel.addComponent(lblPercentage, 3, 1);
        panel.addComponent(sfPercentage, 3, 2);

        this.setLayout(new BorderLayout());
        this.add(panel, BorderLayout.WEST);
    }
}
