/*
 * Splits a work order from a dialog with a needed-date field and a remark area. On confirm, it
 * sends the stored work order, the remark text and the date (converted to a long) to the garment
 * manager's splitWorkOrder. The caller hands in the order through setCallParameters, which also
 * pre-fills the remark. actionAfterSplit is an empty hook that runs once the split call has been
 * made.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.WorkOrder;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JABSTextArea;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JLabel;

public class SplitSalesNoteForm extends ABSSelectionDialog{

    ABSResourceBundle res;
    JABSFaddingLabel lblTitle;
    private JLabel lblNeededDate;
    private JLabel lblRemark;

    private JABSDateField dfNeededDate;
    private JABSTextArea txtRemark;

    private WorkOrder parentWO;


    public SplitSalesNoteForm() {
        this(MainFrame.getInstance(),false,false);

    }

    public SplitSalesNoteForm(Frame f, boolean showImediately, boolean modal) {
        super(f);
        ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");
        setTitle(res.getString("lblSplitSalesNote"));
    }


   private JABSTablePanel parentPanel;
    /**
     * Constructs the dialog with the given parent form
     *
     * @param f Frame The parent form
     * @param parentPanel JABSTablePanel The parent panel this form is called from
     */
 public SplitSalesNoteForm(Frame f, JABSTablePanel parentPanel) throws Exception {
         super(f);
         ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");
         setTitle(res.getString("lblSplitSalesNote"));
         this.parentPanel = parentPanel;
 }

    /**
     * Keeps the order for actionOk and copies its remark into txtRemark. txtRemark is created in
     * initializeMainPanel, so that method must have run before this one.
     */
    public void setCallParameters(WorkOrder wo)
        {
            parentWO=wo;
            txtRemark.setText(wo.getRemark());
        }

    /**
     * The OK button gets the split label. The south panel is cleared and refilled so that only OK
     * and Cancel remain, in that order.
     */
    public void initializeMainPanel() throws  Exception{

        res = ABSResourceBundle.getBundle("WorkOrder_Res");
        btnOk.setText(res.getString("btnSplit"));
        lblNeededDate = new JLabel();
               lblNeededDate.setText(res.getString("lblNeeded_Date"));
               dfNeededDate = new JABSDateField();
               lblNeededDate.setLabelFor(dfNeededDate);
               lblRemark = new JLabel();
               lblRemark.setText(res.getString("lblRemark"));
               txtRemark = new JABSTextArea(10, 25);
               txtRemark.setNoOfChars(1000);
               txtRemark.setNotNull(false);
               txtRemark.setPreferredSize(new java.awt.Dimension(275, 80));

               mainPanel = new ABSGridBagPanel();
               mainPanel.addComponent(lblNeededDate, 1, 1);
               mainPanel.addComponent(dfNeededDate, 1, 2, 2, 1);
               mainPanel.addComponent(lblRemark, 2, 1);
               mainPanel.addComponent(txtRemark, 2, 2, 2, 1);
               southPanel.removeAll();
               southPanel.add(btnOk);
               southPanel.add(btnCancel);

    }


    /**
     * A failed server call is reported in a dialog with the msgError text. actionAfterSplit then
     * runs and true is returned, whichever way the call ended.
     */
    public boolean actionOk(){


       try{
         ProxyAppServer.getInstance().
                 getGarmentMgr().splitWorkOrder(parentWO,txtRemark.getText(),
                         ABSUtil.fromDateToLong(dfNeededDate.getSQLDate()));

       }catch (Exception ex) {
    	   ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
       }
       actionAfterSplit();
        return true;

    }


    public void actionAfterSplit(){


    }
}
