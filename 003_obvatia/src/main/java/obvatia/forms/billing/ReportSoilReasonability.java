/*
 * On OK, the IDs of the route controls handed in are first stored on the server as one set of
 * report parameters. The SoilReasonability report then runs with the ID of that set instead of the
 * route control IDs themselves. The preview check box, checked by default, chooses print preview
 * or direct print. Any exception goes to ExceptionHandler and makes actionOk return false.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.RouteControl;
import obvatia.forms.ABSSelectionDialog;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.util.ArrayList;

/**
 * Prints the soil reasonability report of the chosen route controls: what was counted against what
 * was expected.
 */
public class ReportSoilReasonability extends ABSSelectionDialog
{
    ABSResourceBundle res;
    private JABSCheckBox cbPreview;
    /**
     * Raw list: each element is cast to RouteControl in actionOk, so any other element throws
     * there and is reported through the catch.
     */
    private ArrayList routeControlList;
    private static final String reportName = "SoilReasonability.rpt";

    public ReportSoilReasonability(Frame f, ArrayList routeControlList)
    {
        super(f);
        this.routeControlList = routeControlList;
        // res is only assigned in initializeMainPanel, so this lookup needs that method to have
        // run during super(f).
        setTitle(res.getString("title"));
    }

    public void initializeMainPanel() throws Exception
    {
        res = ABSResourceBundle.getBundle("ReportSoilReasonability_Res");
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
            ArrayList parameters = new ArrayList();
            // An empty list gives an empty parameter list, which is still sent to the server.
            for (Object o : routeControlList)
                parameters.add(new ReportParam(((RouteControl) o).getID()));
            // The returned ID is the only link the report receives to the chosen route controls.
            long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
            ReportEngineNew ren = new ReportEngineNew(reportName);
            ren.setParameter("{?PARAM_REPORTPARAM_ID}", String.valueOf(reportRunID));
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
