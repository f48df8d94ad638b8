/*
 * Lets the operator pick an open batch job (status 1) of the current plant and plant department,
 * or create a new one. A modal dialog shows the jobs as pages of five large buttons with up and
 * down paging. showSelectionDialog blocks until a button hides the dialog, then sets scan mode 1
 * for any chosen batch, disposes the dialog and returns the choice, or null on cancel. Picking an
 * existing job also makes it the scan manager's current batch job. A scan form registered through
 * setParent is hidden and destroyed when the dialog closes without a choice.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.BatchJob;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JGenericScanPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.button.JABSAddButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSDownButton;
import obvatia.swing.button.JABSUpButton;
import obvatia.ts.TSSettings;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class SelectBatchJobDialog extends JDialog implements ActionListener
{
    
    private ABSResourceBundle res;

    /**
     * Page size; it must be set before initialize, because the button array and grid are sized
     * from it.
     */
    private int noButtonsShown;
    private MyButton[] btnDataObject;
    
    private JABSUpButton btnUp;
    private JABSDownButton btnDown;
    private JABSCancelButton btnCancel;
    private JABSAddButton btnAdd;

    /**
     * Index in dataObjects of the job on the first button; it moves in steps of noButtonsShown.
     */
    private int startIndex;

    /**
     * Result of the dialog: set by choosing or adding a job, null after cancel.
     */
    private BatchJob selectedObject;

    private ArrayList<BatchJob> dataObjects;
    private Frame ownerFrame;
    private JGenericScanPanel parentForm = null;

    public SelectBatchJobDialog(Frame parent, int accessLevel)
    {
        super(parent);
        
        this.noButtonsShown = 5;
        this.res = ABSResourceBundle.getBundle("Inscan_Res");

        ownerFrame = parent;
        setTitle(res.getString("titleSelectSortBatch"));             
        initialize();
        setDataObjects();
        
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                           
                // With no batch chosen, the attached scan form is hidden and destroyed and its
                // reference dropped.
                if (parentForm != null && selectedObject == null)
                {
                   parentForm.setVisible(false);
                   parentForm.actionDestroy();
                   parentForm = null;
                }
                selectedObject = null;
                setVisible(false);
            }
        });
        setLocationRelativeTo(parent);
    }

    @SuppressWarnings("unchecked")
    public void setDataObjects()
    {
        SelectionCriteria sc = new SelectionCriteria();
        // The three conditions limit the query to the current plant, the current plant department
        // and status 1.
        sc.addCondition("plant", 1, 
                        Long.valueOf(ABSSettings.getCurrentBusinessUnit().
                              getPlant().getID()), 9);
        
        sc.addCondition("plantDepartment", 1, Long.valueOf(ABSSettings.
        getCurrentPlantDepartment().getID()), 9);
        
        sc.addCondition("status", 1, Integer.valueOf(1), 9);
        try
        {
            dataObjects = ProxyAppServer.getInstance().
            getScanMgr().getAllBatchJobsForInscan(sc);
        } 
        catch (Exception ex)
        {
            // On failure dataObjects keeps its null from initialize, so navigateUpDown hides every
            // button.
            ExceptionHandler.handle(ex);

        }

        // Starting one page ahead lets the upward step land on 0: with five buttons, 5 - 5 = 0
        // shows the first page.
        startIndex = getNoButtonsShown();
        navigateUpDown(true);
    }

    protected void refreshToolbar()
    {
        // Up is enabled while not on the first page, and down while jobs remain past this page.
        // Example: 12 jobs at startIndex 10 gives up on (10 > 0) and down off (15 < 12 is false).
        btnUp.setEnabled(startIndex > 0);
        btnDown.setEnabled(startIndex + getNoButtonsShown() < dataObjects.size());
    }

    protected void navigateUpDown(boolean up)
    {
        if (dataObjects == null)
        {
            for (int i = 0; i < getNoButtonsShown(); i++)
            {
                btnDataObject[i].setVisible(false);
            }
            return;
        }

        startIndex = (up) ? startIndex - getNoButtonsShown(): 
                            startIndex + getNoButtonsShown();

        // A step past the last job leaves the buttons as they were. Index 0 passes even with an
        // empty list, so an empty result hides all buttons.
        if (dataObjects.size() <= startIndex && startIndex > 0)
        {
            return;
        }

        for (int i = 0; i < getNoButtonsShown(); i++)
        {
            // Example: 12 jobs at startIndex 10 puts jobs 10 and 11 on the first two buttons and
            // hides the other three.
            if (dataObjects.size() > startIndex + i)
            {
                BatchJob obj = dataObjects.get(startIndex + i);
                btnDataObject[i].setText(String.valueOf(obj.getBatchnumber()));
                btnDataObject[i].setDataObject(obj);
                btnDataObject[i].setVisible(true);
            } else
            {
                btnDataObject[i].setVisible(false);
            }
            
        }

        refreshToolbar();
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == btnCancel)
        {
            selectedObject = null;
            setVisible(false);
            return;
        }      
        else if (e.getSource() == btnUp)
        {
            navigateUpDown(true);
            return;
        } 
        else if (e.getSource() == btnDown)
        {
            navigateUpDown(false);
            return;
        } 
        else if (e.getSource() instanceof MyButton)
        {
            // A job button returns its stored job, which becomes the scan manager's current batch
            // job. An error there is reported, but the dialog still closes with the choice.
            selectedObject = ((MyButton) e.getSource()).getDataObject();  
            try
            {
               ProxyAppServer.getInstance().getScanMgr().setCurrentBatchJob(selectedObject);
            }
            catch (Exception ex)
            {
               ExceptionHandler.handle(ex);
            }

            // Hiding the modal dialog returns control to showSelectionDialog.
            setVisible(false);
            return;
        } 
        else if(e.getSource() == btnAdd)
        {
            try
            {
                // A new job is created for the current plant department; if creation fails, the
                // dialog stays open.
                selectedObject = ProxyAppServer.getInstance().getScanMgr().
                               createNewBatchJob(ABSSettings.getCurrentPlantDepartment());
                setVisible(false);                

            }
            catch (Exception ex)
            {
               ExceptionHandler.handle(ex);
            }
        }
    }    

    protected void initialize()
    {
        this.dataObjects = null;
        this.startIndex = 0;

        btnDataObject = new MyButton[getNoButtonsShown()];
        for (int i = 0; i < getNoButtonsShown(); i++)
        {
            btnDataObject[i] = new MyButton();
            btnDataObject[i].setFont(TSSettings.BUTTON_BIG_FONT);
            btnDataObject[i].setFocusPainted(false);
            btnDataObject[i].setPreferredSize(new Dimension(300, 45));
            btnDataObject[i].addActionListener(this);
        }

        btnUp = new JABSUpButton();
        btnUp.addActionListener(this);
        btnDown = new JABSDownButton();
        btnDown.addActionListener(this);
        btnCancel = new JABSCancelButton();
        btnCancel.addActionListener(this);
        btnAdd = new JABSAddButton();
        btnAdd.addActionListener(this);

        JPanel panelData = new JPanel(new GridLayout(getNoButtonsShown(), 1));
        for (int i = 0; i < getNoButtonsShown(); i++)
        {
            panelData.add(btnDataObject[i]);
        }

        // Five rows in the side column: up, an empty spacer, cancel, add and down.
        JPanel panelButtons = new JPanel(new GridLayout(5, 1));
        panelButtons.add(btnUp);
        panelButtons.add(Box.createVerticalBox());
        panelButtons.add(btnCancel);
        panelButtons.add(btnAdd);
        panelButtons.add(btnDown);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panelData, BorderLayout.CENTER);
        getContentPane().add(panelButtons, BorderLayout.EAST);

        // Modal, so the setVisible(true) in showSelectionDialog blocks until a button hides the
        // dialog.
        setModal(true);
        pack();
    }

    public int getNoButtonsShown()
    {
        return noButtonsShown;
    }

    public BatchJob showSelectionDialog()
    {
        setVisible(true);
        // Scan mode is switched only when something was chosen; cancel returns null without
        // touching the scan manager.
        if(selectedObject != null)
        {
            try
            {
                ProxyAppServer.getInstance().getScanMgr().setScanMode(1, String.
                valueOf(selectedObject.getBatchnumber()), selectedObject);
            }
            catch(Exception e)
            {
                ExceptionHandler.handle(e);
            }
        }
        this.dispose();
        return this.selectedObject;
    }

    /**
     * A page button that remembers which batch job it shows, so a click returns the job itself
     * rather than its text.
     */
    protected class MyButton extends JButton
    {

        BatchJob dataObject;

        public MyButton()
        {
            super();
        }

        public void setDataObject(BatchJob dataObject)
        {
            this.dataObject = dataObject;
        }

        public BatchJob getDataObject()
        {
            return dataObject;
        }
    }
    
    /**
     * Registers the scan form to be torn down when the dialog closes without a choice.
     */
    public void setParent(JGenericScanPanel inScanForm)
    {
        parentForm = inScanForm;
    }
}
