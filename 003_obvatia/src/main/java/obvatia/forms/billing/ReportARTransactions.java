/*
 * A dialog with one preview check box, checked by default, that on OK runs the ARTransactions
 * report for the AR balance given at construction. The balance's ID and end date become report
 * parameters. With the box checked the report opens in print preview; otherwise it goes straight
 * to the printer. Any exception is passed to ExceptionHandler and actionOk returns false; a
 * printed or previewed report returns true.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.ARBalance;
import obvatia.forms.ABSSelectionDialog;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;

/**
 * Prints the AR transactions of one closed AR balance period.
 */
public class ReportARTransactions extends ABSSelectionDialog
{
    ABSResourceBundle res;
    private JABSCheckBox cbPreview;
    private ARBalance arBalance;
    private static final String reportName = "ARTransactions.rpt";

    public ReportARTransactions(Frame f, ARBalance arBalance)
    {
        super(f);
        this.arBalance = arBalance;
        // res is only assigned in initializeMainPanel, so this lookup needs that method to have
        // run during super(f).
        setTitle(res.getString("title"));
    }

    public void initializeMainPanel() throws Exception
    {
        res = ABSResourceBundle.getBundle("ReportARTransactions_Res");
        cbPreview = new JABSCheckBox();
        cbPreview.setText(res.getString("cbPreview"));
        cbPreview.setSelected(true);
        mainPanel = new ABSGridBagPanel();
        mainPanel.addComponent(cbPreview, 1, 1);
    }

    public boolean actionOk()
    {
        try
        {
            ReportEngineNew ren = new ReportEngineNew(reportName);
            ren.setParameter("{?PARAM_ARBALANCE_ID}", String.valueOf(arBalance.getID()));
            // String.valueOf passes the end date as its toString text.
            ren.setParameter("{?PARAM_ENDDATE}", String.valueOf(arBalance.getEndDate()));
            if (cbPreview.isSelected())
                PrintingEngineManager.getInstance().printPreview(ren);
            else
                PrintingEngineManager.getInstance().print(ren);
            return true;
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
        }
        return false;
    }
}
