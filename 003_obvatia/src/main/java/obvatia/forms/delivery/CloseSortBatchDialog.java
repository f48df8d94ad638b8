/*
 * Shows a read-only summary of one or more sort batches and, on OK, closes them on the application
 * server in a background thread. fillBatchInformation fills the fields from the first batch, or a
 * multiple marker when several are passed. For a single batch it also estimates how many batches
 * it would be split into, using the MAXMANUALSORTBATCHSIZE setting. MyThread sends the batch list
 * to closeSortBatch and then calls the subclass's refresh, either directly or from processFinished
 * when a progress window was opened.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.CustomerCode;
import obvatia.bl.delivery.SortBatch;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.dto.DTONumber;
import obvatia.forms.ABSSelectionDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;

public abstract class CloseSortBatchDialog extends ABSSelectionDialog
{
    ABSResourceBundle res;
    private JLabel lblDate;
    private JABSRedisplayField txtDate;
    private JABSRedisplayDate txtRedisplayDate;
    private JLabel lblBatchNo;
    private JABSRedisplayField txtBatch;
    private JLabel lblDescription;
    private JABSRedisplayField txtDescription;
    private JLabel lblNumberOfWearers;
    private JABSRedisplayField txtNumberOfWearers;
    private JLabel lblSplitInto;
    private JLabel lblBatches;
    private JABSRedisplayField txtSplitInto;
    /**
     * The list passed in by the caller; fillBatchInformation reads its first element, so it must
     * be null or non-empty.
     */
    private ArrayList sortbatches;

    /**
     * Maximum wearers per manual sort batch, reread from the server setting on each fill; it is
     * the divisor in every split estimate.
     */
    private int ssNaxNanualSortBatchSize;
    /**
     * Set by MyThread's constructor from the company short name; together with DEBUG_LEVEL it
     * decides whether a progress window is shown.
     */
    private boolean isLVG;

    public CloseSortBatchDialog(Frame f, ArrayList sortbatches) throws Exception
    {
        // res is read right after super, so the base constructor must have run initializeMainPanel
        // by then.
        super(f,false);
        this.sortbatches = sortbatches;
        setTitle(res.getString("titleExport"));
        fillBatchInformation();
    }

    public void fillBatchInformation()
    {
        ssNaxNanualSortBatchSize=ProxyAppServer.getInstance().getIntegerSettingValue("MAXMANUALSORTBATCHSIZE");

        // A null list leaves all fields empty; only the setting is read.
        if(sortbatches==null) return;

        // With several batches only the first one feeds the wearer count below, while the text
        // fields show msgMultiple.
        SortBatch sb=(SortBatch)sortbatches.get(0);
        boolean multiple = sortbatches.size()>1;
        
        txtBatch.setText(multiple ?
            res.getString("msgMultiple") :
            String.valueOf(sb.getBatchNumber()));
            
        if(multiple)
        {
            txtDate.setText(res.getString("msgMultiple"));
            txtRedisplayDate.setDate(null);
        }
        else
        {       
            if(sb.getBatchDate()!=null)
            {
                txtDate.setText(
                    DateFormat.getDateInstance().format(sb.getBatchDate()));
                    txtRedisplayDate.setDate(sb.getBatchDate());
            }
            else
            {
                txtDate.setText("");
                txtRedisplayDate.setDate(null);
            }
        }
        txtDescription.setText(multiple ?
            res.getString("msgMultiple") :
            sb.getDescription());       
        
        txtNumberOfWearers.setText(multiple ?
            res.getString("msgMultiple") :
            String.valueOf(sb.getNoOfDistinctWearers()));
            
        // Ceiling of wearers over max size: 250 wearers with a size of 100 gives ceil(2.5) = 3. A
        // size of 0 makes the double division Infinity, which Math.round turns into
        // Long.MAX_VALUE, or NaN, rounded to 0, when there are no wearers.
        long calcNrBatches = Math.round(
            Math.ceil(1.0 * sb.getNoOfDistinctWearers() / ssNaxNanualSortBatchSize));
        
        if (!multiple)
        {
            // For a single batch the estimate is rebuilt from the counts the server returns, each
            // rounded up on its own: counts 120 and 30 with size 100 give 2 + 1 = 3 instead of
            // ceil(150/100) = 2.
            calcNrBatches = 0;
            ArrayList custWearers = new ArrayList();
            
            try
            {
                custWearers = ProxyAppServer.getInstance().getDeliveryMgr().getWearerCountPerSortBatch(
                    sb.getID()); 
            }
            catch (Exception e)
            {
                // A failed lookup is only logged; the list stays empty and the fallback below
                // applies.
                ExceptionHandler.addToLog(e.getMessage());
            }
        
            Iterator it = custWearers.iterator();
            
            while (it.hasNext())
            {
                DTONumber dto = (DTONumber) it.next();
                calcNrBatches += 
                    Math.round(Math.ceil(1.0 * dto.getNumber() / ssNaxNanualSortBatchSize));                  
            }
            
            // If no counts came back, or every count was zero, the estimate falls back to the
            // overall ceiling from the batch's distinct wearers.
            calcNrBatches = (calcNrBatches == 0) ? 
                Math.round(Math.ceil(1.0 * sb.getNoOfDistinctWearers() / ssNaxNanualSortBatchSize)) :
                calcNrBatches; 
        }
        
        // For several batches the split field shows -- whatever was computed above.
        txtSplitInto.setText(multiple ?
            "--" : 
            String.valueOf(calcNrBatches));		 
    }

    @Override
	public void initializeMainPanel() throws Exception
    {
        res=ABSResourceBundle.getBundle("SortBatchControl_Res");
        lblDate=new JLabel(res.getString("colDate"));
        txtDate=new JABSRedisplayField();
        txtDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblDate.setLabelFor(txtDate);
        txtRedisplayDate=new JABSRedisplayDate(0);
        lblBatchNo=new JLabel(res.getString("lblBatchNo"));
        txtBatch=new JABSRedisplayField();
        txtBatch.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblDescription=new JLabel(res.getString("colDescription"));
        txtDescription=new JABSRedisplayField();
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
        lblDescription.setLabelFor(txtDescription);
        lblNumberOfWearers=new JLabel(res.getString("lblNumberOfWearers"));
        txtNumberOfWearers=new JABSRedisplayField();
        txtNumberOfWearers.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblSplitInto=new JLabel(res.getString("lblSplitInto"));
        lblBatches=new JLabel(res.getString("lblBatches"));
        txtSplitInto=new JABSRedisplayField();
        txtSplitInto.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
        mainPanel=new ABSGridBagPanel();
        // line is advanced by the last component placed in each row, so the rows come out as date,
        // batch number, description, and wearers with split count.
        int line=1;
        mainPanel.addComponent(lblDate,line,1);
        mainPanel.addComponent(txtDate,line,2);
        mainPanel.addComponent(txtRedisplayDate,line++,3,3,1);
        mainPanel.addComponent(lblBatchNo,line,1);
        mainPanel.addComponent(txtBatch,line++,2);
        mainPanel.addComponent(lblDescription,line,1);
        mainPanel.addFilledComponent(txtDescription,line++,2,4,1,2);
        mainPanel.addComponent(lblNumberOfWearers,line,1);
        mainPanel.addComponent(txtNumberOfWearers,line,2);
        mainPanel.addComponent(lblSplitInto,line,3);
        mainPanel.addComponent(txtSplitInto,line,4);
        mainPanel.addComponent(lblBatches,line++,5);
    }

    @Override
	public boolean actionOk()
    {
        try
        {
            // The thread gets the dialog's own list, and true is returned as soon as it starts.
            MyThread thr = new MyThread(sortbatches);
            thr.start();
            return true;
        }
        catch (Exception ex)
        {
            // A failure to create the thread is only logged, and false is returned.
            ExceptionHandler.handleWithLogOnly(ex, res.getString("msgError"));
        }
        return false;
    }

    /**
     * Called after the close finishes so the subclass can reload its data.
     */
    public abstract void refresh();

    private class MyThread extends Thread implements ABSProcessListener
    {
        /**
         * A bundle of its own, separate from the dialog's res field.
         */
        private ABSResourceBundle res = ABSResourceBundle.getBundle("SortBatchControl_Res");
        private ArrayList sortbatches;
        private JGenerationProgress progressDlg;
        private CallbackObject callbackObj;

        MyThread(ArrayList sortbatches) throws RemoteException
        {
            super();
            this.sortbatches = sortbatches;

            // Only debug level 6 or the LVG company get a progress window and callback object;
            // otherwise callbackObj stays null and is passed as null to closeSortBatch.
            int debugLevel=ProxyAppServer.getInstance().getIntegerSettingValue("DEBUG_LEVEL");
            
            isLVG=false;
            try
            {
                // Writes the dialog's isLVG field; any failure to read the company name counts as
                // not LVG.
                isLVG=CustomerCode.LVG.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName());
            }
            catch (Exception ex)
            {
                isLVG=false;
            }
            
            if ((debugLevel == 6)||(isLVG))
            {
                progressDlg = new JGenerationProgress(res.getString("titleExport"), false, true, true);
                // Fixed 600 by 300 size, shown at once, with this thread registered as its process
                // listener so that processFinished runs refresh.
                progressDlg.setSize(600, 300);
                progressDlg.setVisible(true);
                progressDlg.addABSProcessListener(this);
                callbackObj=new CallbackObject(""+hashCode());
                progressDlg.setCallbackObject(callbackObj);
                CallbackThread callbackThread=new CallbackThread(progressDlg, callbackObj);
                callbackThread.start();
            }
        }

        @Override
		public void run()
        {
            try
            {
                // A ProcessCancelledException ends the thread quietly, with no dialog and no
                // refresh; any other exception closes the progress window and shows an error
                // dialog.
                ProxyAppServer.getInstance().getDeliveryMgr().closeSortBatch(callbackObj, sortbatches);
                // Without a progress window no listener fires, so refresh is called here.
                if (progressDlg == null)
                    CloseSortBatchDialog.this.refresh();
            }
            catch(ProcessCancelledException ex1)
            {
            }
            catch (Exception ex)
            {
                // the progress dialog exists only in debug mode or for LVG
                if (progressDlg != null)
                    progressDlg.dispose();
                ExceptionHandler.handleWithDialog(ex, res.getString("Error_appeared_while"));
            }
       }

        @Override
		public void processStarted()
        {
        }

        @Override
		public void processFinished()
        {
            // This runs through the progress-window listener; without the window, run calls
            // refresh directly.
            CloseSortBatchDialog.this.refresh();
        }

    }

}
