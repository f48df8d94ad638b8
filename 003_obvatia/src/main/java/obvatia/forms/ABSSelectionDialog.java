/*
 * Provides a base for selection dialogs. Construction builds a fading title label, a main panel
 * supplied by the subclass through initializeMainPanel, and a south panel holding OK and Cancel
 * buttons; it then packs the dialog, centers it on its owning frame and can show it. OK runs the
 * subclass's actionOk and closes only when that returns true. Cancel, Escape and window closing
 * all go through actionCancel, which restores the saved label font, disposes, removes the Ctrl+F1
 * help binding and destroys every child component. Pairs of from/to fields can be linked so that a
 * change in the from field is copied into the to field, and validateFlagAttached checks and
 * removes transfer flags on unique items.
 */
package obvatia.forms;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.forms.garment.MoveWearerWarningDialog;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSContainerOrderFocusTraversalPolicy;
import obvatia.swing.ABSDataEntryField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSHelpKeysGenerator;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.IABSButton;
import obvatia.swing.IABSComboBox;
import obvatia.swing.ISearchField;
import obvatia.swing.IToolTipEnabledForm;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRadioButton;
import obvatia.swing.JABSSearchField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

public abstract class ABSSelectionDialog extends JDialog implements ActionListener,IToolTipEnabledForm
{
    /**
     * Logger named after the runtime subclass, not after this base class.
     */
    protected Logger logger = Logger.getLogger(getClass());
    /**
     * When true, and callTS is false, both OK and Cancel also tell MainFrame to unmark its
     * selected button and dispose its last dialog.
     */
    private boolean isFormOpenedFromMenu = false;
    private boolean isFormOpenedFromWorkflowMenu = false;
    private boolean helpFieldActivated = false;
    protected JABSFaddingLabel titleFaddingLabel;
    public ABSGridBagPanel mainPanel;
    protected JPanel southPanel;
    protected JABSOKButton btnOk;
    protected JABSCancelButton btnCancel;
    /**
     * Maps each linked from field to its to field. The keys are the from components, which are
     * also the event sources the two listeners look up, so linking the same from field again
     * replaces its target.
     */
    private HashMap fromToLinkedFields = new HashMap();
    /**
     * One listener shared by every linked combo box, search field and number field;
     * closeSearchDialogs sets it to null.
     */
    private MyFromToListener fromToListener = new MyFromToListener();
    /**
     * Shared listener for linked date fields; destroyComponents detaches it from each date field
     * before destroying it.
     */
    DateListener fromToDateListener = new DateListener();
    /**
     * Set to this only at the end of each constructor; MyFromToListener forwards events only when
     * it is non-null, so link events fired while the dialog is being built are not forwarded.
     */
    private ABSSelectionDialog selDlg;
    /**
     * Label font saved before the Frame constructor applies the default font; actionCancel and a
     * successful OK put it back.
     */
    protected Font prevFont;
    /**
     * Owner frame used for centering when callTS is true.
     */
    private Frame parentframeTS;
    /**
     * When true, centering uses parentframeTS instead of MainFrame, and the MainFrame menu-button,
     * memory, comports and window-closed cleanup calls are skipped.
     */
    private boolean callTS;

    /**
     * Outcome of the last OK or Cancel. ACTION_OK is set before actionOk runs, so it stays OK even
     * when actionOk refuses to close; the default 0 equals ACTION_CANCEL.
     */
    protected int action;
    protected int ACTION_OK = 1;
    protected int ACTION_CANCEL = 0;
    /**
     * Filled on first call to getDialogName and cached after that.
     */
    protected String dialogName = null;
    /**
     * First focusable child recorded by getControls; getControls must run before
     * setFormOpenedFromMenu for the focus request there to happen.
     */
    private Component firstFocusableComp = null;

    /**
     * Owned by the MainFrame singleton, shown at once, non-modal, with an empty title.
     */
    public ABSSelectionDialog()
    {
        this(MainFrame.getInstance());
    }
    
    public ABSSelectionDialog(Frame frame)
    {
        this(frame,true,false,"");
    }

    public ABSSelectionDialog(Frame frame,boolean showImediately)
    {
        this(frame,showImediately,false,"");
    }

    public ABSSelectionDialog(Frame frame,boolean showImediately,boolean modal,String title)
    {
        this(frame,showImediately,modal,title,false);
    }

    /**
     * initAditionalObjects runs before jbInit so objects it creates exist when initializeMainPanel
     * builds the layout, and initPO runs after so tooltips reach the built components. An
     * exception is only printed and construction goes on. For a modal dialog shown here,
     * setVisible(true) blocks until it closes, so selDlg and the memory update are set only
     * afterwards.
     */
    public ABSSelectionDialog(Frame frame,boolean showImediately,boolean modal,String title,boolean callFromTS)
    {
        super(frame, modal);
        parentframeTS=frame;
        callTS=callFromTS;
        prevFont = (Font)UIManager.get("Label.font");
        ABSSettings.setDefaultFont();
        try
        {
            initAditionalObjects();
            jbInit();
            initPO();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        pack();
        centerDialog();

        // Non-modal dialogs get no title here, so their title label stays empty unless setTitle is
        // called later.
        if(modal)
        {
            setTitle(title);
        }
        if(showImediately)
        {
            setVisible(true);
        }

        selDlg = this;
        if(!callTS) MainFrame.getInstance().updateClientMemoryUsageInformation();
    }

    /**
     * Whenever the dialog is modal, all application warning dialogs are hidden first, for both
     * showing and hiding.
     */
    public void setVisible(boolean b)
    {
        if(isModal())
        {
            ApplicationMessageWarningDlg.setAllInvisible();
        }
        super.setVisible(b);
    }
/**
 * método llamado antes de inicializar el layout; útil para crear nuevos objetos
 */
public void initAditionalObjects(){}
    
    /**
     * Builds the class name without the dollar suffix or package and loads tooltips from the
     * MainFrame help file for it. A NullPointerException is swallowed, so a dialog with no help
     * file still opens. Ctrl+F1, on key release anywhere in the focused window, opens context help
     * for the same class name; actionCancel removes this binding.
     */
    private void initPO()
    {
        Class classNoDollar = JABSPresentationObject.getClassNoDollar(this.getClass());
        final String className = ABSHelpKeysGenerator.getClassNameNoPackage(classNoDollar);
        try
        {
            JABSPresentationObject.createToolTips(MainFrame.getInstance().getHelpContextFileForDialogs(className), this);
        }
        catch (NullPointerException e1)
        {

        }
        JABSPresentationObject.setHelpFieldActivated(ABSSettings.isShowFieldHelp(), this);

        AbstractAction contextHelpAction = new AbstractAction("contextHelp")
        {
            public void actionPerformed(ActionEvent e)
            {
                MainFrame.getInstance().helpContextForDialogs(className);
            }
        };

        JComponent comp = getRootPane();
        comp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.CTRL_MASK, true), "contextHelp");
        comp.getActionMap().put("contextHelp", contextHelpAction);
    }

    public void setHelpFieldActivated(boolean helpFieldActivated)
    {
        this.helpFieldActivated = helpFieldActivated;
    }

    public boolean isHelpFieldActivated()
    {
        return helpFieldActivated;
    }

    /**
     * Returns only the direct children of mainPanel, not nested components, or null when there is
     * no main panel. As a side effect it records the first child that can take focus, once; a
     * search field counts even when the generic focus check rejects it.
     */
    public ArrayList getControls()
    {
        if(mainPanel == null)
        {
            return null;
        }

        ArrayList controls = new ArrayList(mainPanel.getComponentCount());
        for(int i = 0;i < mainPanel.getComponentCount();i++)
        {
            Component comp = mainPanel.getComponent(i);
            controls.add(comp);
            if(firstFocusableComp == null && (comp instanceof JABSSearchField || ABSContainerOrderFocusTraversalPolicy.componentIsAbleToReceiveFocus(comp)))
            {
                firstFocusableComp = comp;
            }
        }
        return controls;
    }

    /**
     * The first call takes the name of the form opened for the report engine from ABSSettings;
     * every call writes the name and class to the log.
     */
    public String getDialogName()
    {
        if(dialogName == null)
        {
            dialogName = ABSSettings.getOpenedFormForReportEngine();
        }
		ExceptionHandler.addToLog("set SelectionDialog dialogName = "+ dialogName+" class name "+getClass().getName());
        return dialogName;
    }
    
    public boolean getCallFromTS()
    {
    	return callTS;
    }

    /**
     * Dialog-owned constructors skip initAditionalObjects, the default font and prevFont, and
     * leave callTS false, so centering always uses MainFrame.
     */
    public ABSSelectionDialog(Dialog dialog,boolean showImediately,boolean modal,String title)
    {
        super(dialog,modal);
        try
        {
            jbInit();
            initPO();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        pack();
        centerDialog();

        if(modal)
        {
            setTitle(title);
        }
        if(showImediately)
        {
            setVisible(true);
        }

        selDlg = this;
    }

    /**
     * Shows the dialog at once, with the non-modal default of the Dialog constructor.
     */
    public ABSSelectionDialog(Dialog dialog)
    {
        this(dialog,true);        
    }
    
    /**
     * No title is set here, so the title label stays empty until setTitle is called.
     */
    public ABSSelectionDialog(Dialog dialog,boolean showImediately)
    {
        super(dialog);
        try
        {
            jbInit();
            initPO();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        pack();
        centerDialog();

        if(showImediately)
        {
            setVisible(true);
        }

        selDlg = this;
    }

    /**
     * Focus moves only when the flag becomes true and getControls has already found a focusable
     * child; for a search field the request goes to the editor component of its editor.
     */
    public void setFormOpenedFromMenu(boolean isFormOpenedFromMenu)
    {
        this.isFormOpenedFromMenu = isFormOpenedFromMenu;

        if(this.isFormOpenedFromMenu && firstFocusableComp != null)
        {
            if(firstFocusableComp instanceof JABSSearchField)
            {
                ((JABSSearchField)firstFocusableComp).getEditor().getEditorComponent().requestFocus();
            }
            else
            {
                firstFocusableComp.requestFocus();
            }
        }
    }

    public boolean isFormOpenedFromMenu()
    {
        return isFormOpenedFromMenu;
    }

    /**
     * Date fields are linked through the date change listener, not the action listener used by the
     * other overloads.
     */
    protected void linkFromToField(JABSDateField from,JABSDateField to)
    {
        from.addDateChangeListener(fromToDateListener);
        fromToLinkedFields.put(from,to);
    }

    protected void linkFromToField(JABSComboBox from,JABSComboBox to)
    {
        from.addActionListener(fromToListener);
        fromToLinkedFields.put(from,to);
    }

    protected void linkFromToField(JABSSearchField from,JABSSearchField to)
    {
        from.addActionListener(fromToListener);
        fromToLinkedFields.put(from,to);
    }

    protected void linkFromToField(JABSNumberTextField from,JABSNumberTextField to)
    {
        from.addActionListener(fromToListener);
        fromToLinkedFields.put(from,to);
    }

    /**
     * Centers on the owner frame's bounds, not on the screen. getSize returns a copy, so the clamp
     * changes only the position, never the dialog size. Example: frame at (100,50) sized 1000x800
     * and dialog 400x300 gives location (400,300); a 1200-wide dialog is clamped to 1000, giving x
     * = 100.
     */
    protected void centerDialog()
    {
        Dimension screenSize;
        if(callTS) screenSize = parentframeTS.getSize();
        else screenSize = MainFrame.getInstance().getSize();
        Point p;
        if(callTS) p = parentframeTS.getLocation();
        else p = MainFrame.getInstance().getLocation();
        Dimension frameSize = getSize();
        if (frameSize.height > screenSize.height)
        {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width)
        {
            frameSize.width = screenSize.width;
        }
        setLocation((int)p.getX()+(screenSize.width - frameSize.width) / 2, (int)p.getY()+(screenSize.height - frameSize.height) / 2);
    }

    /**
     * Keeps the title label in step with the window title; before jbInit the label is null and
     * only the window title changes.
     */
    public void setTitle(String title)
    {
        super.setTitle(title);
        if(titleFaddingLabel != null)
        {
            titleFaddingLabel.setText(title);
        }
    }

    /**
     * Order: record the outcome, restore the font, do the menu bookkeeping, dispose (which may
     * reopen comports or advance the workflow), remove the help binding, destroy the children,
     * then tell the application server this form is no longer open. Server failures are only
     * logged, so Cancel always closes.
     */
    public void actionCancel()
    {
        action = ACTION_CANCEL;

        ABSSettings.setFont(prevFont);
        if(!callTS && isFormOpenedFromMenu)
        {
            MainFrame.getInstance().markButtonSelected(false);
            MainFrame.getInstance().disposeLastDlg();
        }
        dispose();
        JComponent comp = getRootPane();
        comp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.CTRL_MASK, true));
        comp.getActionMap().remove("contextHelp");

        closeSearchDialogs();

        try
        {
            ProxyAppServer proxyAppServer = ProxyAppServer.getInstance();
            proxyAppServer.getApplicationAccessMgr().registerFormName(proxyAppServer.getCurrentSysUserID(),false, ABSSettings.getCurrentOpenedForm(), proxyAppServer.getCurrentPlant().getID(), proxyAppServer.getWorkstationID());
            MainFrame.getInstance().setCurrentOpenForm();
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleWithLogOnly(ex,ex.getMessage());
        }
    }

    /**
     * Runs on every dispose, including from OK and Cancel: reopens comports on the current form
     * unless disabled or callTS, and moves a workflow wizard to its next step when opened from the
     * workflow menu.
     */
    public void dispose()
    {
        super.dispose();
        if(isOpenComportsOnCurrentForm() && !callTS)
        {
            MainFrame.getInstance().openComportsOnCurrentForm();
        }
        if(isFormOpenedFromWorkflowMenu)
        {
            MainFrame.getInstance().actionNextStepWizardWorkflow();
        }
    }


    /**
     * The first matching type wins and other components are ignored. Only top-level panel children
     * reach here, so nested components are not destroyed.
     */
    private void destroyComponents(JComponent comp)
    {
        if(comp instanceof ISearchField)
        {
            ((ISearchField)comp).closeDialog();
            ((ISearchField)comp).actionDestroy();                             
        }
        else if(comp instanceof IABSComboBox)
        {
            ((JABSComboBox)comp).actionDestroy();
        }
        else if(comp instanceof JABSExternalField)
        {
            ((JABSExternalField)comp).closeDialog();
            ((JABSExternalField)comp).actionDestroy();
        }
        else if(comp instanceof IABSButton)
        {
            JABSButton btn = (JABSButton)comp;
            btn.actionDestroy();
        }
        else if(comp instanceof JABSCheckBox)
        {
            JABSCheckBox cb = (JABSCheckBox)comp;
            cb.actionDestroy();
        }
        else if(comp instanceof JABSRadioButton)
        {
            // A button in a radio group destroys the whole group and is detached from it; a button
            // without a group is destroyed alone.
            JABSRadioButton rb = (JABSRadioButton)comp;
            if(rb.getParentRadioGroup() != null)
            {
                rb.getParentRadioGroup().actionDestroy();
                rb.setParentRadioGroup(null);
            }
            else
            {
                rb.actionDestroy();                        
            }
        }
        else if(comp instanceof JABSDateField)
        {
            JABSDateField date = (JABSDateField)comp;
            // The null check is needed because closeSearchDialogs clears the shared date listener.
            if (fromToDateListener != null)
            {
                date.removeDateChangeListener(fromToDateListener);
            }
            date.actionDestroy();
        }
        else if(comp instanceof ABSRBBtnGroup)
        {
            ABSRBBtnGroup btn = (ABSRBBtnGroup)comp;
            btn.actionDestroy();
        }
        else if(JABSTablePanel.class.isAssignableFrom(comp.getClass()))
        {
            JABSTablePanel tblPanel = (JABSTablePanel)comp;
            tblPanel.actionDestroy(false);
        }
    }

    /**
     * Always takes child 0 until the panel is empty, so removal never shifts an index that is
     * still to be visited; each child is cast to JComponent. A second call finds both panels empty
     * and skips their loops.
     */
    protected void closeSearchDialogs()
    {
        if (mainPanel != null)
        {
            while (mainPanel.getComponentCount() > 0)
            {
                JComponent comp = (JComponent) mainPanel.getComponent(0);
                destroyComponents(comp);
                mainPanel.remove(comp);
            }
        }
        if (southPanel != null)
        {
            while (southPanel.getComponentCount() > 0)
            {
                JComponent comp = (JComponent) southPanel.getComponent(0);
                destroyComponents(comp);
                southPanel.remove(comp);
            }
        }
        if(titleFaddingLabel != null)
        {
            titleFaddingLabel = null;
        }

        // The listener array is read again on each pass, because removing one changes it.
        while(getPropertyChangeListeners().length > 0)
        {
            removePropertyChangeListener(getPropertyChangeListeners()[0]);
        }
        while (getKeyListeners().length > 0)
        {
            removeKeyListener(getKeyListeners()[0]);
        }


        fromToListener = null;
        fromToDateListener = null;

        // Runs regardless of callTS, unlike the constructor call.
        MainFrame.getInstance().updateClientMemoryUsageInformation();
    }

    /**
     * Subclasses do their work here and return true to let the dialog close.
     */
    public abstract boolean actionOk();

    /**
     * The dialog stays open when actionOk returns false, with action still set to ACTION_OK.
     */
    public void actionOkPressed()
    {
        debugUserAction("actionOkPressed");
        action = ACTION_OK;

        if (actionOk())
        {
            ABSSettings.setFont(prevFont);
            if(!callTS && isFormOpenedFromMenu)
            {
                MainFrame.getInstance().markButtonSelected(false);                
                MainFrame.getInstance().disposeLastDlg();
            }
            dispose();
        }
    }

    /**
     * -1 means no extra key. A subclass can return a key code above 0 to bind its release,
     * anywhere in the focused window, to OK. This runs during the superclass constructor, before
     * subclass field initializers, so an override must not rely on subclass fields.
     */
    protected int getKeyEventForBtnOK()
    {
        return -1;
    }

    /**
     * Buttons must exist before paintSouthPanel adds them, and both panels before addPanels places
     * them.
     */
    private void jbInit() throws Exception
    {
        titleFaddingLabel = new JABSFaddingLabel();
        titleFaddingLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));
        setFont(UIManager.getFont("ABSTitleLabel.font"));

        btnOk = new JABSOKButton(false);
        btnOk.setPreferredSize(new Dimension(120,35));
        btnOk.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionOkPressed();
            }
        });

        int keyEvent = getKeyEventForBtnOK();
        if(keyEvent > 0)
        {
            AbstractAction okPressed = new AbstractAction("okPressed")
            {
                public void actionPerformed(ActionEvent e)
                {
                    actionOkPressed();
                }
            };
            btnOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyEvent, 0 , true), "okPressed");
            btnOk.getActionMap().put(okPressed.getValue("Name"),okPressed);
        }

        btnCancel = new JABSCancelButton(false);
        btnCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionCancel();
                debugUserAction("Cancel pressed");
            }
        });
        AbstractAction closeAction = new AbstractAction("close")
        {
            public void actionPerformed(ActionEvent e)
            {
                actionCancel();
                debugUserAction("Cancel pressed");
            }
        };

        btnCancel.setTABTraverseable(false);
        // Escape on key release in the focused window goes through the Cancel button's input map.
        btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0 , true), "close");
        btnCancel.getActionMap().put(closeAction.getValue("Name"),closeAction);

        btnCancel.setPreferredSize(new Dimension(120, 35));

        // Consumes every released key; only Escape cancels.
        addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                e.consume();
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                {
                    actionCancel();
                    debugUserAction("Escape pressed");
                }
            }
        });

        paintSouthPanel();
        initializeMainPanel();

        getContentPane().setLayout(new BorderLayout());

        addPanels();

    }

    /**
     * Subclasses can override this layout step; the title label is added only when it exists.
     */
    protected void addPanels()
    {
        if(titleFaddingLabel != null)
        {
            getContentPane().add(titleFaddingLabel, BorderLayout.NORTH);
        }
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(southPanel, BorderLayout.SOUTH);
    }

    protected void paintSouthPanel()
    {
        southPanel = new JPanel();

        southPanel.add(btnOk);
        southPanel.add(btnCancel);
    }

    public abstract void initializeMainPanel() throws Exception;
    public void actionPerformed(ActionEvent e){}

    /**
     * Disabling clears both fields and drops the not-null rule; enabling makes both required and,
     * for combo boxes, selects the first entry in the from field and the last in the to field when
     * it has more than one. Example: a to combo with 5 entries gets index 4; one with a single
     * entry keeps its cleared state.
     */
    protected void setControlsSelectionEnabled(ABSDataEntryField fromComponent,ABSDataEntryField toComponent,boolean enabled)
    {
        if(!enabled)
        {
            fromComponent.clearField();
            toComponent.clearField();
        }

        fromComponent.setNotNull(enabled);
        ((JComponent)fromComponent).setEnabled(enabled);
        toComponent.setNotNull(enabled);
        ((JComponent)toComponent).setEnabled(enabled);

        if(enabled)
        {
            if(fromComponent instanceof JABSComboBox)
            {
                ((JABSComboBox)fromComponent).setSelectedIndex(0);
            }
            if(toComponent instanceof JABSComboBox && ((JABSComboBox)toComponent).getModel() != null && ((JABSComboBox)toComponent).getModel().getSize() > 1)
            {
                ((JABSComboBox)toComponent).setSelectedIndex(((JABSComboBox)toComponent).getModel().getSize() - 1);
            }
        }
    }

    /**
     * Hook run after each from-to copy, before the event is forwarded to actionPerformed.
     */
    protected void actionAfterLinkFromToFields(JComponent fromField,JComponent toField)
    {

    }

    public void setAction(int action)
    {
        this.action = action;
    }

    public int getAction()
    {
        return action;
    }

    /**
     * Looks up the target by event source and copies by target type. A combo value is copied
     * unless it is null or the minimum value; a search field object is copied when it is null or
     * differs from the minimum, so clearing the from field clears the to field; number text is
     * copied only when non-empty.
     */
    private class MyFromToListener extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
            JComponent toField = (JComponent)fromToLinkedFields.get(e.getSource());
            if(toField instanceof JABSComboBox)
            {
                Object fromObject = ((JABSComboBox)e.getSource()).getSelectedItem();
                if(fromObject != null && !fromObject.equals(((JABSComboBox)e.getSource()).getMinValue()))
                {
                    ((JABSComboBox)toField).setSelectedItem(fromObject);
                }
            }
            if(JABSSearchField.class.isAssignableFrom(toField.getClass()))
            {
                PersistentObject fromObject = ((JABSSearchField)e.getSource()).getPersistentObject();
                if(fromObject == null || !fromObject.equals(((JABSSearchField)e.getSource()).getMinValue()))
                {
                    ((JABSSearchField)toField).setPersistentObject(fromObject);
                }
            }
            if(toField instanceof JABSNumberTextField)
            {
                String fromObject = ((JABSNumberTextField)e.getSource()).getText();
                if(fromObject != null && !"".equals(fromObject))
                {
                    ((JABSNumberTextField)toField).setText(fromObject);
                }
            }
            // Date pairs are copied by DateListener instead.
            if(toField instanceof JABSDateField)
            {
            }

            actionAfterLinkFromToFields((JComponent)e.getSource(),toField);
            if(selDlg == null)
            {
                return;
            }
            // Forwards a new event whose source is the to field, so the dialog's actionPerformed,
            // empty by default, sees the target.
            selDlg.actionPerformed(new ActionEvent(toField,e.getID(),e.getActionCommand()));
        }
    }

    /**
     * Copies the from field's SQL date into its mapped to field on every change, with no minimum
     * check.
     */
    public class DateListener implements DateChangeListener
    {
        public void dateChanged(DateChangeEvent e)
        {
            JComponent toField = (JComponent)fromToLinkedFields.get(e.getSource());
            ((JABSDateField)toField).setDate(((JABSDateField)e.getSource()).getSQLDate());
        }
    }

    protected String getLoggingIdentificationString()
    {
        // Class, quoted title, a tab and an ellipsis identify the dialog in debug lines.
        return this.getClass().toString() + " \"" + getTitle() + "\t...";
    }

    protected void debugUserAction(String actionName)
    {
        // The message string is built only when debug logging is on.
        if (ABSSettings.SWING_LOGGER.isDebugEnabled())
        {
            ABSSettings.SWING_LOGGER.debug(getLoggingIdentificationString() + " " + actionName + " ");
        }
    }

    /**
     * Closing cancels before the default handling runs. WINDOW_CLOSED arrives after dispose and
     * runs cleanup again unless callTS is set.
     */
    protected void processWindowEvent(WindowEvent e)
    {
        if(e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            debugUserAction("window closing");
            actionCancel();
        }
        if(e.getID() == WindowEvent.WINDOW_CLOSED && !callTS)
        {
            closeSearchDialogs();
        }
        if(e.getID() == WindowEvent.WINDOW_ACTIVATED)
        {
            debugUserAction("window activated");
        }
        super.processWindowEvent(e);
    }

    /**
     * Returns the south panel, which closeSearchDialogs empties.
     */
    public JPanel getButtonPanel()
    {
        return southPanel;
    }

    /**
     * The list is flat: each Boolean sets transferability for the items after it until the next
     * Boolean, and is followed by an item; items before any Boolean count as not transferable.
     * Example: [TRUE, a, FALSE, b] handles a's flags and adds b to the message. A null or empty
     * list returns true with no message.
     */
    protected boolean validateFlagAttached(ArrayList items, ABSResourceBundle res) throws Exception
    {
        boolean transferable = false;
        boolean nontransferableFlag = false;
        boolean nontransferableItem = false;
        StringBuilder mesage = new StringBuilder();
        // The error message starts with the unique item label, and IDs are appended after it.
        ABSUtil.concatenateStringsToStringBuilder(mesage, new String[]{res.getString("UniqueItem") + " - "});

        if (items != null && items.size() > 0)
        {
            Iterator itemsIt = items.iterator();
            while (itemsIt.hasNext())
            {
                Object obj = itemsIt.next();
                if (obj instanceof Boolean)
                {
                    transferable = ((Boolean) obj).booleanValue();
                    obj = itemsIt.next();
                }
                // Items reached while not transferable are collected into the error message and
                // remembered. Their flags are left untouched.
                if (obj instanceof UniqueItemNonPool && !transferable)
                {
                    ABSUtil.concatenateStringsToStringBuilder(mesage, new String[]{((UniqueItemNonPool) obj).getPrimaryID() + " - "});
                    nontransferableItem = true;
                }
                if (obj instanceof UniqueItemNonPool && transferable)
                {
                    ArrayList flags = ((UniqueItemNonPool) obj).getAllUniqueItemFlags();
                    if (flags != null && flags.size() > 0)
                    {
                        Iterator flagsIt = flags.iterator();
                        while (flagsIt.hasNext())
                        {
                            Flag flag = (Flag) flagsIt.next();

                            // Transfer code 0 blocks the item. Its ID is appended once per such
                            // flag, and nontransferableFlag stays set for the rest of the list, so
                            // later items' flags are checked but not deleted.
                            if (flag.getTransfer() == 0)
                            {
                                ABSUtil.concatenateStringsToStringBuilder(mesage, new String[]{((UniqueItemNonPool) obj).getPrimaryID() + " - "});
                                nontransferableFlag = true;
                            }
                        }
                        if (nontransferableFlag)
                        {
                            continue;
                        }
                        flagsIt = flags.iterator();
                        while (flagsIt.hasNext())
                        {
                            Flag flag = (Flag) flagsIt.next();
                            // Code 1 flags are deleted on the server at once; these deletions
                            // stand even if the list is rejected later.
                            if (flag.getTransfer() == 1)
                            {
                                ProxyAppServer.getInstance().getScanMgr().deleteUniqueItemFlag(((UniqueItemNonPool) obj).getID(), flag.getID());
                            }
                            else if (flag.getTransfer() == 3)
                            {
                                JDialog questionDialog = new MoveWearerWarningDialog(flag, (UniqueItemNonPool) obj);
                                questionDialog.setModal(true);
                                questionDialog.setVisible(true);
                                switch (((MoveWearerWarningDialog) questionDialog).getSetting())
                                {
                                    case 1:
                                        return false;
                                    case 3:
                                        ProxyAppServer.getInstance().getScanMgr().deleteUniqueItemFlag(((UniqueItemNonPool) obj).getID(), flag.getID());
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            }
            // A list whose last Boolean was false, or that held any item that was not
            // transferable, is rejected as a whole.
            if (!transferable || nontransferableItem)
            {
                ABSUtil.concatenateStringsToStringBuilder(mesage, new String[]{res.getString("No_Falg_trasferable")});
                JOptionPane.showMessageDialog(this, mesage, res.getString("Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Reached when every item was transferable but some flag had code 0; the message gets
            // a leading space here.
            if(nontransferableFlag)
            {
                ABSUtil.concatenateStringsToStringBuilder(mesage, new String[]{" " + res.getString("No_Falg_trasferable")});
                JOptionPane.showMessageDialog(this, mesage, res.getString("Error"),JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * When true, every dispose moves the workflow wizard to its next step.
     */
    public boolean isFormOpenedFromWorkflowMenu(){
        return isFormOpenedFromWorkflowMenu;
    }

    public void setFormOpenedFromWorkflowMenu(boolean isFormOpenedFromWorkflowMenu){
        this.isFormOpenedFromWorkflowMenu=isFormOpenedFromWorkflowMenu;
    }

    /**
     * Defaults to true, so dispose reopens comports on the current form unless this is turned off
     * or callTS is set.
     */
    private boolean openComportsOnCurrentForm = true;
    public void setOpenComportsOnCurrentForm(boolean openComportsOnCurrentForm)
    {
        this.openComportsOnCurrentForm = openComportsOnCurrentForm;
    }

    public boolean isOpenComportsOnCurrentForm()
    {
        return openComportsOnCurrentForm;
    }
}
