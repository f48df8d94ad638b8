/*
 * A tabbed screen of four tables for remit batches, open credits, applied credits and
 * miscellaneous transactions, each built with this form as its argument. The form edits no single
 * record: load returns null, the store, create, remove and mapScreenToObject methods do nothing,
 * and isSomethingChanged always returns false. mapObjectToScreen repopulates only the remit-batch
 * table, and only while its tab is selected. Switching tabs calls displayCounter on the table just
 * shown.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The goal of this class is to apply customer payments to invoices
 */
public class JCashApplication extends JABSPresentationObject
{
    ABSResourceBundle res;

    protected JTabbedPane mainPanel;

    protected RemitBatchesTable remitBatchesTable;

    protected OpenCreditsCashFormTable openCreditsCashFormTable;

    protected AppliedPaymentsCashFormTable appliedPaymentsCashFormTable;

    protected MiscTransactionsCashFormTable miscTransactionsTable;

    protected void mapObjectToScreen(PersistentObject po)
    {
        // Only tab 0 is refreshed here; the other tables are not populated by this method.
        if(mainPanel.getSelectedIndex() == 0)
        {
            remitBatchesTable.populate();
        }
    }

    protected void mapScreenToObject(PersistentObject po)
    {
        // do nothing
    }

    public PersistentObject load(long oID)
    {
        return null;
    }

    public void store()
    {
        // do nothing
    }

    public void create()
    {
        // do nothing
    }

    public void remove()
    {
        // do nothing
    }

    public boolean isSomethingChanged()
    {
        // Always reports no unsaved changes, since nothing on this form is mapped back to an
        // object.
        return false;
    }
    
    protected void initialize()
    {
        res = ABSResourceBundle.getBundle("CashApplication_Res");

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        remitBatchesTable = new RemitBatchesTable(this);
        
        mainPanel = new JTabbedPane();
        // The order of these addTab calls fixes tab indexes 0 to 3, which both the change listener
        // and mapObjectToScreen rely on; reordering the tabs requires updating both.
        mainPanel.addTab(res.getString("Remit_Batches"), remitBatchesTable);

        openCreditsCashFormTable = new OpenCreditsCashFormTable(this);
        mainPanel.addTab(res.getString("Open_Credits"), openCreditsCashFormTable);

        appliedPaymentsCashFormTable = new AppliedPaymentsCashFormTable(this);
        mainPanel.addTab(res.getString("Applied_Credits"), appliedPaymentsCashFormTable);
        
        miscTransactionsTable = new MiscTransactionsCashFormTable(this);
        mainPanel.addTab(res.getString("Miscellaneous"), miscTransactionsTable);
        
        ChangeListener changeListener = new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                int index = ((JTabbedPane)e.getSource()).getSelectedIndex();

                // The default branch also covers -1, which JTabbedPane returns when no tab is
                // selected.
                switch(index)
                {
                case 0:
                    remitBatchesTable.displayCounter();
                    break;
                case 1:
                    openCreditsCashFormTable.displayCounter();
                    break;
                case 2:
                    appliedPaymentsCashFormTable.displayCounter();
                    break;
                case 3:
                    miscTransactionsTable.displayCounter();
                    break;
                default:
                    // do nothing
                    break;
                }
            }
        };

        mainPanel.addChangeListener(changeListener);
        
        panel.add(mainPanel, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
    }

    protected void jbInit()
    {
        initialize();
    }

}
