/*
 * Base Swing panel for forms that show and edit one persistent object of type T, with tables,
 * grids, search fields and dialogs inside it. It walks its own component tree into a registry of
 * controls and listens to their property changes to track unsaved edits. It copies the object to
 * and from the screen through hooks that subclasses must override. The constructor first injects
 * annotated setting and license fields by reflection from the application server, then runs jbInit
 * to build the GUI, registers the controls, and applies the mode and access level. Mode and access
 * level decide which controls are enabled and are passed on to child table panels and the hosting
 * data entry form. Teardown destroys the registered controls and disposes dialogs held in subclass
 * fields, using a shared static stack so that no object is disposed twice.
 */
package obvatia.swing;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LicenseModuleAvailable;
import obvatia.bl.applicationaccess.SystemSettingValue;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.AccessController;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.CustomerDeliveryTextField;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.JABSRedisplayCustomer;
import obvatia.forms.lazyloadable.LazyLoadableData;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Implementation of a generic ObvaTia presentation object. It collects the form controls
 * it contains and provides generic methods and attributes for ObvaTia forms.
 */
public class JABSPresentationObjectGeneric<T extends PersistentObject> extends JPanel implements ABSPresentationObject<T>, PropertyChangeListener, IToolTipEnabledForm {

    /**
     * Message texts for the Ctrl+E notice and the required-field warning come from this bundle; it
     * is transient, so it is not serialized with the panel.
     */
    transient ABSResourceBundle res = ABSResourceBundle.getBundle("JABSPresentationObject_Res");
    /**
     * Element class of T, resolved lazily by fillDefaultValues from the generic superclass of the
     * concrete subclass; it stays null when that superclass is not parameterized.
     */
    private Class<T> clazzOfT;
    /**
     * The object currently shown. getCurrentObject, store and create copy screen values into this
     * same instance instead of making a new one.
     */
    protected T currentObject;
    /**
     * Template object that an add starts on. It is taken from the first new object (ID zero or
     * below) passed to setCurrentObject, or created by fillDefaultValues in add mode, and replaced
     * by renewTemplate.
     */
    private T emptyObject = null;
    /**
     * Registry filled by addComponent. Enabling, clearing, validation, focus handling, tooltips
     * and destruction all act only on what is listed here, in the order the component walk found
     * it.
     */
    private ArrayList<Component> formControls = new ArrayList<Component>();
    /**
     * Set by propertyChange on user edits and forwarded to the hosting form to enable or disable
     * its save and exit buttons.
     */
    private boolean somethingChanged;
    /**
     * Mode codes used throughout: 1 add, 2 modify, 3 inquiry, 4 duplicate, and 6, which getMode
     * reports as add. Every constructor overwrites this initial value.
     */
    private int mode = 3;
    /**
     * Hosting data entry form. It receives mode changes and save/exit button state, and may be
     * null, in which case those updates are skipped.
     */
    private DataEntryFormIC dataEntryFormIC;
    private boolean helpFieldActivated = false;
    /**
     * 0 grants write access and 1 means read only; setAccessLevel stores the value after any
     * downgrade by the access controller.
     */
    private int accessLevel;
    /**
     * Table panels registered through addChildObject. They receive every mode and access level
     * change and are destroyed in actionDestroy only while they still name this object as their
     * parent.
     */
    private ArrayList<JABSTablePanel> childObjects = new ArrayList<JABSTablePanel>();
    /**
     * Number of open child dialogs, raised and lowered by childDialogOpened and childDialogClosed.
     */
    private int countChildDialogs = 0;
    /**
     * Marks edits coming from external fields. It is kept apart from somethingChanged and cleared
     * whenever somethingChanged is set to false.
     */
    private boolean externalDataChanged;
    private Frame parentFrame;
    /**
     * Becomes true once a table panel is registered, and enables the Ctrl+E export.
     */
    boolean existsTable;
    private JABSTablePanel tableForCounter = null;
    /** the log4j logger */
    protected transient Logger logger = Logger.getLogger(this.getClass());
    /**
     * When true, destroyComponent leaves combo boxes, buttons, check boxes, radio buttons and date
     * fields intact, and passes the flag on to search fields and table panels.
     */
    protected boolean poolJPO = false;
    /**
     * Optional rights check. When present, it can force inquiry mode and read-only access; when
     * null, no restriction applies. It is only consulted by later setMode and setAccessLevel
     * calls.
     */
    protected transient AccessController accessController;
    /**
     * Entries to load on demand, filled by subclasses. They are reset and restarted whenever a new
     * object is shown or defaults are filled.
     */
    protected transient ArrayList<LazyLoadableData> lazyLoadableData =
        new ArrayList<LazyLoadableData>();

    /**
     * Defaults to modify mode (2) with write access (0) and no hosting form.
     */
    public JABSPresentationObjectGeneric() {
        this(2, 0);
    }

    public JABSPresentationObjectGeneric(int mode) {
        this(mode, 0);
    }

    public JABSPresentationObjectGeneric(int mode, int accessLevel) {
        this(mode, accessLevel, null);
    }

    /**
     * Modify mode with write access, hosted by the given form.
     */
    public JABSPresentationObjectGeneric(DataEntryFormIC dataEntryFormIC) {
        this(2, 0, dataEntryFormIC);
    }

    /**
     * Order matters: the annotated fields are injected first, then mode and access level are
     * stored, then the host is set so that initPO's setMode can forward the mode to it. jbInit and
     * initPO run inside this constructor, before the subclass's own field initializers and
     * constructor body run, as Java always initializes the superclass part first.
     */
    public JABSPresentationObjectGeneric(int mode, int accessLevel, DataEntryFormIC dataEntryFormIC)
                                  throws RuntimeException {
        super();
        // Both injections start at the runtime class and climb to Object, so annotated fields
        // anywhere in the hierarchy are filled.
        injectSystemSettingValues(this.getClass());
        injectLicenseModulesAvailablity(this.getClass());
        this.mode = mode;
        this.accessLevel = accessLevel;
        // Forces DEBUG on the logger of the concrete class for every instance created.
        logger.setLevel(Level.DEBUG);
        setSistemSettings_Modules();
        this.setParentPresentationObject(dataEntryFormIC);
        try {
            jbInit();
            initPO();
        } catch (RuntimeException e) {
            throw e;
        }
        // WHEN_IN_FOCUSED_WINDOW makes the key work whenever the focus is anywhere in the window
        // containing this panel. The false argument fires the action on key press.
        this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.
            getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_MASK, false),
                                                            "exportTable");
        this.getActionMap().put("exportTable",
                                new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                actionCTRL_E();
            }
        });
        this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.
            getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK, false),
                                                            "showUserInstruction");
        this.getActionMap().put("showUserInstruction",
                                new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                actionCTRL_I();
            }
        });
        // Ctrl+F1 and Ctrl+F2 pass true and so fire on key release, unlike Ctrl+E and Ctrl+I,
        // which fire on press.
        this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.
            getKeyStroke(KeyEvent.VK_F1, KeyEvent.CTRL_MASK, true),
                                                            "contextHelp");
        this.getActionMap().put("contextHelp",
                                new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                MainFrame.getInstance().helpContext();
            }
        });
        this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.
            getKeyStroke(KeyEvent.VK_F2, KeyEvent.CTRL_MASK, true),
                                                            "searchSideField");
        this.getActionMap().put("searchSideField",
                                new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                MainFrame.getInstance().actionGetFocusOnSearchSideField();
            }
        });
    }

    /**
     * Fills each field annotated with SystemSettingValue with the setting looked up for the
     * current business unit's plant and the annotation's setting code, then recurses into the
     * superclass. Accessibility is opened only for the write and then restored to what it was.
     */
    private void injectSystemSettingValues(Class clazz) throws RuntimeException {

        Field[] declaredFields = clazz.getDeclaredFields();
        for (Field field:declaredFields) {

            if (field.isAnnotationPresent(SystemSettingValue.class)) {
                Object settingValue;

                settingValue = null;

                // The annotation flag chooses between the lookup that shows a message when the
                // value cannot be fetched and the silent lookup.
                if (field.getAnnotation(SystemSettingValue.class).
                            showErrorGettingValue()) {

                    settingValue =
                            ProxyAppServer.getInstance().getSettingValue(ABSSettings.
                            getCurrentBusinessUnit().getPlant(),
                                                                       field.
                            getAnnotation(SystemSettingValue.class).settingCode());

                } else {
                    settingValue =
                            ProxyAppServer.getInstance().getSettingValueNoMsg(ABSSettings.
                            getCurrentBusinessUnit().getPlant(),
                                                                            field.
                            getAnnotation(SystemSettingValue.class).settingCode());
                }

                // An IllegalAccessException is reported and the field keeps its previous value.
                // Other exceptions from the lookup or from Field.set are not caught here and leave
                // the constructor.
                try {
                    boolean isAccessible = field.isAccessible();
                    if (!isAccessible) {
                        field.setAccessible(true);
                    }
                    field.set(this, settingValue);
                    field.setAccessible(isAccessible);
                } catch (IllegalAccessException iae) {
                    ExceptionHandler.handle(iae);
                }
            }
        }
        // Recursion ends at Object, whose superclass is null.
        if (clazz.getSuperclass() != null) {
            injectSystemSettingValues(clazz.getSuperclass());
        }
    }

    /**
     * Sets each field annotated with LicenseModuleAvailable to the app server's answer for the
     * current plant code and the annotation's module code, walking superclasses like the setting
     * injection.
     */
    private void injectLicenseModulesAvailablity(Class clazz) throws
            RuntimeException {

        Field[] declaredFields = clazz.getDeclaredFields();
        for (Field field: declaredFields) {
            if (field.isAnnotationPresent(LicenseModuleAvailable.class)) {
                Object hasModule;

                hasModule = null;

                // A failing lookup is reported through the exception handler, and the field is
                // then set to null instead of aborting construction.
                try {
                    hasModule =
                            ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().
                                getPlant().getCode(),
                                                                   field.
                            getAnnotation(LicenseModuleAvailable.class).
                            moduleCode());

                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                }

                try {
                    boolean isAccessible = field.isAccessible();
                    if (!isAccessible) {
                        field.setAccessible(true);
                    }
                    field.set(this, hasModule);
                    field.setAccessible(isAccessible);
                } catch (IllegalAccessException iae) {
                    ExceptionHandler.handle(iae);
                }
            }
        }
        if (clazz.getSuperclass() != null) {
            injectLicenseModulesAvailablity(clazz.getSuperclass());
        }
    }

    /**
     * Takes effect only if set before actionDestroy or destroyComponentsNotAddedInContainer runs.
     */
    public void setPoolJPO(boolean pool) {
        poolJPO = pool;
    }

    private void actionCTRL_I() {
        JABSMenuBar.getInstance().actionUserInstructions();
    }

    /** In the main frame this binding takes Ctrl+E before the menu bar does: it exports the open form's grid as the menu does. */
    private void actionCTRL_E() {
        if (!existsTable) {
            return;
        }
        // Only a form shown in the main frame exports. Elsewhere, for example in a dialog, the
        // user just gets the export message.
        if (SwingUtilities.getWindowAncestor(this) == MainFrame.getInstance()) {
            MainFrame.getInstance().fileExport_action();
            return;
        }
        JOptionPane.showMessageDialog(this, res.getString("msgExportTable"));
    }

    public void setParentFrame(Frame parentFrame) {
        this.parentFrame = parentFrame;
    }

    public Frame getParentFrame() {
        return parentFrame;
    }

    public void setAccessController(AccessController accessController) {
        this.accessController = accessController;
    }

    /**
     * Registers every control nested in this panel first, because setAccessLevel enables or
     * disables only registered controls and setMode looks up the descriptions grid in the
     * registry. existsTable is reset beforehand so that only table panels found in this walk turn
     * it on.
     */
    private void initPO() {
        existsTable = false;
        initComponents(this);
        setMode(this.mode);
        setAccessLevel(accessLevel);
        try {
            // A NullPointerException while building tooltips, for example when no help file is
            // available, is ignored so that the form still opens without tooltips.
            JABSPresentationObject.createToolTips(MainFrame.getInstance().getHelpContextFile(), this);
        } catch (NullPointerException e) {

        }

        // Applies the user's field-help setting, showing or clearing tooltips on the registered
        // data entry fields.
        JABSPresentationObject.setHelpFieldActivated(ABSSettings.isShowFieldHelp(), this);
    }

    /**
     * Tears down one control according to its type. Only the first matching branch runs, so the
     * order of the tests matters. When poolJPO is true, the pooled types fall through to later
     * branches and may be handled by another branch or by none. Redisplay dates and the remaining
     * data entry fields are left alone on purpose.
     */
    private void destroyComponent(java.awt.Component comp) {
        if (comp instanceof IABSComboBox && !poolJPO) {
            ((JABSComboBox)comp).actionDestroy();
        } else if (comp instanceof JABSExternalField) {
            // specific case when used for presenation objects opened in dialog
            ((JABSExternalField)comp).closeDialog(); // forced to close the dialog without waiting user
            ((JABSExternalField)comp).actionDestroy();
        } else if (comp instanceof ISearchField) {
            // specific case when used for presenation objects opened in dialog
            ((ISearchField)comp).closeDialog(); // forced to close the dialog without waiting user
            ((ISearchField)comp).actionDestroy(poolJPO);
        } else if (JABSTablePanel.class.isAssignableFrom(comp.getClass())) {
            JABSTablePanel tblPanel = (JABSTablePanel)comp;
            tblPanel.actionDestroy(poolJPO);
            tblPanel.setParentPresentationObject(null);
        } else if (comp instanceof JABSRedisplayDate) {
            // redisplay dates are never destroyed here
        } else if (comp instanceof JABSButton && !poolJPO) {
            JABSButton btn = (JABSButton)comp;
            btn.actionDestroy();
        } else if (comp instanceof JABSCheckBox && !poolJPO) {
            JABSCheckBox cb = (JABSCheckBox)comp;
            cb.actionDestroy();
        } else if (comp instanceof JABSRadioButton && !poolJPO) {
            JABSRadioButton rb = (JABSRadioButton)comp;
            rb.actionDestroy();
        } else if (comp instanceof JABSDateField && !poolJPO) {
        JABSDateField date = (JABSDateField)comp;
        date.actionDestroy();
        } else if (comp instanceof ABSDataEntryField) {
        // other ABSDataEntryFields are not destroyed
        } else if (comp instanceof JABSRedisplayCustomer) {
        ((JABSRedisplayCustomer)comp).actionDestroy();
        } else if (comp instanceof JABSCompliancyLabel){
        ((JABSCompliancyLabel)comp).actionDestroy();
    }
    // Runs for every control whichever branch matched, so this panel stops receiving its property
    // changes.
    comp.removePropertyChangeListener(this);
     }


    /**
     * Destroys each registered control and empties the registry while doing so, then destroys
     * owned child table panels, and finally disposes dialogs and windows held in subclass fields.
     * The childObjects list itself is kept, but the parent check skips panels whose parent was
     * cleared by the first pass.
     */
    public void actionDestroy() {
        Iterator<Component> it = formControls.iterator();
        while (it.hasNext()) {
            java.awt.Component comp = it.next();
            destroyComponent(comp);
            it.remove(); // avoid duplicate destroy of existing comps for same form
        }
        // destroy the child table panels that still belong to this object
        for (JABSTablePanel tblPanel : childObjects) {
            // A panel that has since been given another parent presentation object is left to that
            // parent.
            if (tblPanel != null && this.equals(tblPanel.getParentPresentationObjectGeneric())) {
                tblPanel.actionDestroy(poolJPO);
                tblPanel.setParentPresentationObject(null);
            }
        }
        // Passing this class as the base makes the reflective walk stop here, so only fields
        // declared by subclasses are examined.
        destroyChildComponents(this, JABSPresentationObjectGeneric.class);
    }

    /**
     * Destroys containers that subclasses hold in fields but never added to the panel, and so
     * never registered, by reading every Container-typed field declared below this class. Dialog
     * fields are skipped because destroyChildComponents disposes them. Any exception is logged
     * only, so a failure never stops the caller's teardown.
     */
    public void destroyComponentsNotAddedInContainer() {
        try {
            Class<?> type = this.getClass();
            // For a subclass Foo extending this class, only Foo's fields are read; the loop
            // returns as soon as it reaches this class.
            while (JABSPresentationObjectGeneric.class.isAssignableFrom(type)) {
                if (type.equals(JABSPresentationObjectGeneric.class)) {
                    return; // certainly loop can end here
                }
                Field[] fields = type.getDeclaredFields();
                for (Field field : fields) {
                    field.setAccessible(true);
                    if (Container.class.isAssignableFrom(field.getType())) {
                        if (!JDataEntryDialog.class.isAssignableFrom(field.getType())) { // dialogs will be destoryed in destroyChildComponents
                            Container comp = (Container)field.get(this);
                            // A null field or an object already being disposed further up the call
                            // chain is skipped.
                            if (comp != null && !existsOnStack(comp)) {
                                try {
                                // Pushing before and popping in a finally block keeps the shared
                                // stack balanced even when destroyComponent throws.
                                currentObjectsToBeDisposed.push(comp);
                                log(TABS+3, "disposing", comp);
                                destroyComponent(comp);
                                } finally {
                                currentObjectsToBeDisposed.pop();
                                }
                            }
                        }
                    }
                }
                type = type.getSuperclass();
            }
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
        }
    }

    /**
     * Indentation depth for the disposal log lines. It is static and raised and lowered by
     * destroyChildComponents across all instances.
     */
    private static int TABS = 0;

    /**
     * Builds the indentation string: nr 3 gives three tab characters, and zero or a negative value
     * gives none.
     */
    private static String getTabs(int nr) {
        StringBuffer s = new StringBuffer("");
        for (int i=0; i < nr; i++)
            s.append("\t");
            return s.toString();
    }

    private static void log(int tabs, String message) {
        log(tabs, message, null);
    }

    private static void log(int tabs, String message, Object obj) {
    }

    /**
     * A stack in order to ensure that dispose is not called twice for any object.
     */
    private static final Stack<Object> currentObjectsToBeDisposed = new Stack<Object>();

    /**
     * Reports whether the object is being disposed higher up in the current call chain.
     * Stack.contains uses equals, so an object equal to one on the stack also counts as present.
     */
    private static boolean existsOnStack(Object objectToCheck) {
        if (currentObjectsToBeDisposed.contains(objectToCheck)) {
            log(0, "NOT DISPOSING", objectToCheck);
            //Just log the stack inorder to investigate cyclic cycles in the worst case
            log(1, "Current stack :");
            for (Iterator<?> i=currentObjectsToBeDisposed.iterator(); i.hasNext(); )
                log(2, " - " + i.next());
                return true;
        }
        return false;
    }

    /**
     * Disposes the dialogs and windows held in the fields of swingComponent's class and its
     * superclasses, up to but excluding baseClass. The component stays on the shared stack for the
     * whole walk, so re-entrant calls for it return at once. Exceptions are logged only, and the
     * finally block always refreshes the memory usage display and lowers the indentation.
     */
    private static void destroyChildComponents(Object swingComponent, Class<?> baseClass) {
        // POBJ could be already destroyed in prev. iteration
        try {
            // The caller is already being disposed further up, so the call returns here; the outer
            // finally block still runs.
            if (existsOnStack(swingComponent)) {
                return;
            }

        try {
        currentObjectsToBeDisposed.push(swingComponent);
        TABS++;
        Class<?> type = swingComponent.getClass();
        log(TABS, "DESTROYING " + swingComponent + " for base class " + baseClass);
        // Only classes below baseClass are visited, and the loop returns as soon as type reaches
        // baseClass itself.
        while (baseClass.isAssignableFrom(type)) {
            log(TABS+1, type.toString());
            if (type.equals(baseClass)) {
                return; // certainly loop can end here
            }
            Field[] fields = type.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                Object obj = field.get(swingComponent);
                // A field that refers back to the object being destroyed is skipped so that it is
                // not disposed from within itself.
                if (swingComponent.equals(obj)) {
                    log(TABS+2, "ignoring", field);
                    continue; // do not dispose "this" - therefore just skip
                }
                // Reaching an object that is already being disposed abandons all remaining fields
                // and superclasses, which prevents endless recursion through objects that refer to
                // each other.
                if (existsOnStack(obj)) {
                    return; // give up another iteration to avoid stack overflow :)
                }

                // The dispatch goes by the field's declared type, not its runtime type: a dialog
                // stored in a field declared as Object is not disposed. Simple dialogs are tested
                // first, then data entry dialogs, then any other window.
                if (ABSSimpleDialog.class.isAssignableFrom(field.getType())) {
                    ABSSimpleDialog dlg = (ABSSimpleDialog)obj;
                    // POBJ could be already destroyed in prev. iteration
                    if (dlg != null) {
                        log(TABS+3, "disposing", field);
                        dlg.actionDestroy();
                        dlg.dispose();
                    }
                } else if (JDataEntryDialog.class.isAssignableFrom(field.getType())) {
                    JDataEntryDialog dlg = (JDataEntryDialog)obj;
                    // POBJ could be already destroyed in prev. iteration, but only if not self
                    if (dlg != null && !swingComponent.equals(dlg.getPresentationObjectGeneric())) {
                        log(TABS+3, "disposing", field);
                        dlg.actionDestroy();
                        dlg.dispose();
                    }
                } else if (Window.class.isAssignableFrom(field.getType()) && !MainFrame.getInstance().equals(obj)) {
                    Window w = (Window)obj;
                    // POBJ could be already destroyed in prev. iteration
                    if (w != null) {
                        log(TABS+3, "disposing", field);
                        w.dispose();
                    }
                }
            }
        type = type.getSuperclass();
        }
        } finally {
        currentObjectsToBeDisposed.pop();
            }
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
        } finally {
            try{
                // Runs after every call, including the early returns, so the memory usage shown in
                // the main frame follows each disposal.
                MainFrame.getInstance().updateClientMemoryUsageInformation();
            } catch(NullPointerException npe){
                ExceptionHandler.handleWithLogOnly(npe, "");
            }
            TABS--;
        }
    }

    /**
     * Empties nested containers from the bottom up: each child container is cleared recursively
     * before removeAll is called on it. The direct children of the given container stay attached
     * to it. A null container does nothing, and no control is destroyed here, only detached.
     */
    public static void destroyComponents(Container container) {
        if (container != null) {
            java.awt.Component[] controls = container.getComponents();
            for (java.awt.Component c : controls) {
                if (c instanceof Container) {
                    destroyComponents((Container)c);
                    ((Container)c).removeAll();
                }
            }
        }
    }

    /**
     * This method indicates if all child dialogs can be closed.
     *
     * @return boolean
     */
    public boolean canCloseChildDialogs() {
        // Checks the registered controls in order. The first table panel whose data entry dialog
        // refuses to close stops the loop and returns false, and later controls are left
        // untouched. The other kinds have pending edits canceled, or confirmed, so the form is not
        // left half-edited.
        for (java.awt.Component comp : formControls) {
            if (JABSTablePanel.class.isAssignableFrom(comp.getClass())) {
                JABSTablePanel tblPanel = (JABSTablePanel)comp;
                if (!tblPanel.actionCloseDataEntryDialog()) {
                    return false;
                }
            }
            if (JABSDescriptionsGrid.class.isAssignableFrom(comp.getClass())) {
                JABSDescriptionsGrid dg = ((JABSDescriptionsGrid)comp);
                dg.cancelEditing();
            }
            if (JABSCodeDescriptionsGrid.class.isAssignableFrom(comp.getClass())) {
                JABSCodeDescriptionsGrid dg = ((JABSCodeDescriptionsGrid)comp);
                dg.cancelEditing();
            }
            if (comp instanceof ISearchField) {
            ((ISearchField)comp).closeDialog();
        }
            // Only a combo box or search field whose editor holds the focus gets the synthetic
            // action event, which makes it process the text typed so far.
            if (comp instanceof JABSComboBox) {
                // cause content to be validated
                JABSComboBox cmb = (JABSComboBox)comp;
                if (cmb.getEditor().getEditorComponent().hasFocus()) {
                    cmb.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, cmb.getActionCommand()));
                }
            }
            if (comp instanceof JABSSearchField) {
                // cause content to be validated
                JABSSearchField srf = (JABSSearchField)comp;
                if (srf.getEditor().getEditorComponent().hasFocus()) {
                    srf.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, srf.getActionCommand()));
                }
            }
            // A time field with focus is committed. If the text does not parse and the field's
            // focus-lost behaviour is COMMIT_OR_REVERT, the last valid value is put back, just as
            // leaving the field would do.
            if (comp instanceof JABSTimeField) {
                JABSTimeField tf = (JABSTimeField)comp;
                JFormattedTextField ftf = ((JFormattedTextField)tf.getTextFieldEditor());
                if (ftf.hasFocus()) {
                    try { tf.commitEdit(); } catch (ParseException pe) {
                        if (ftf.getFocusLostBehavior() == JFormattedTextField.COMMIT_OR_REVERT) {
                            ftf.setValue(tf.getValue());
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * This is a wrapper method to check if the user uses the correct values and data formats.
     * (used by the add, modify and exit buttons)
     *
     * @return boolean <code>true</code> if validation was ok
     */
    protected boolean validateObject() {
        // For a table still being edited, editCellAt on the editing cell first tries to stop the
        // running editor. If the value cannot be committed it returns false and validation fails;
        // otherwise the newly started editor is canceled again. Required fields are checked only
        // after every table has passed.
        for (java.awt.Component comp : formControls) {
            if (comp instanceof JABSTable) {
                JTable tbl = (JTable)comp;
                if (tbl.isEditing()) {
                    if (!tbl.editCellAt(tbl.getEditingRow(), tbl.getEditingColumn())) {
                        return false;
                    }
                    tbl.editingCanceled(null);
                }
            }
        }
        return checkNotNullFields();
    }

    /**
     * @param currentObject individual current Object related to this PO
     */
    public void setCurrentObject(T currentObject) {
        // Only the first new object seen becomes the template, and only while none exists. For
        // example, a new object with ID 0 becomes the template, and a later loaded object with ID
        // 42 leaves it unchanged.
        if (this.emptyObject == null && currentObject != null && currentObject.getID() <= 0) {
            this.emptyObject = currentObject;
        }
        this.currentObject = currentObject;
        // Running cell editors are canceled before the new object is mapped, so an open editor
        // does not write an old value into the new data.
        Iterator<java.awt.Component> it = formControls.iterator();
        while (it.hasNext()) {
            java.awt.Component comp = it.next();
            if (comp instanceof JABSTable) {
                JABSTable tbl = (JABSTable)comp;
                if (tbl.isEditing()) {
                    tbl.editingCanceled(null);
                }
            }
        }
        // Relies on the subclass override; the base version throws.
        mapObjectToScreen(currentObject);
        // Compares the raw field, so only mode 1 moves the focus; mode 6 does not, although
        // getMode reports it as add.
        if (mode == 1) {
            setFocusOnFirstField();
        }
        updateLazyLoadableComponents();
    }

    /**
     * Getter for the property currentObject without mapping the screen to it
     *
     */
        public T getObject() {
        return currentObject;
    }

    /**
     * Maps the screen to the property currentObject and returns it
     *
     * @return T
     */
    public T getCurrentObject() {
        // The hook writes screen values into the same instance, which is returned. A null
        // currentObject is passed to the hook as it is.
        mapScreenToObject(currentObject);
        return currentObject;
    }

    /**
     * Replaces the template that an add starts on with a new object of its class, when it is the object given, so that
     * the next add does not start on what an earlier add entered. A class without an accessible constructor without
     * arguments keeps its template.
     */
    void renewTemplate(T addedOn) {
        // The identity check means that only the exact template instance is replaced; an equal but
        // different object leaves the template alone.
        if (emptyObject != null && emptyObject == addedOn) {
            try {
                emptyObject = (T) emptyObject.getClass().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
            }
        }
    }

    /**
     * Sets all not (yet) filled fields in the <u>GUI</u> to their default values.
     */
    public void fillDefaultValues() {
        // With nothing shown, the form falls back to the template, which may itself still be null.
        if (currentObject == null) {
            currentObject = emptyObject;
        }

        // getMode maps 6 to 1, so both add variants start on a freshly created object.
        if (getMode() == 1) {
            if (this.clazzOfT == null) {
                try {
                    // Resolves T only from the direct generic superclass. For a class Foo
                    // extending JABSPresentationObjectGeneric<Order>, the first type argument is
                    // Order.class. Deeper subclasses and unparameterized superclasses leave
                    // clazzOfT null.
                    Type superType = this.getClass().getGenericSuperclass();
                    if (superType instanceof ParameterizedType) {
                        ParameterizedType superClass = (ParameterizedType)this.
                                getClass().getGenericSuperclass();
                        Type[] typeArgs = superClass.getActualTypeArguments();
                        if (typeArgs != null && typeArgs.length > 0) {
                            Type typeArg = typeArgs[0];
                            Class<T> type = (Class<T>)typeArg;
                            if (this.clazzOfT == null) {
                                this.clazzOfT = type;
                            }
                            emptyObject = type.newInstance();
                        }
                    }
                } catch (InstantiationException e) {
                } catch (IllegalAccessException e) {
                }
            }
            try {
                // Once the class is known, each add-mode call builds a new template through the
                // no-argument constructor. If that fails, the exception is ignored and the
                // previous template stays.
                emptyObject = this.clazzOfT != null ? clazzOfT.newInstance() :
                              emptyObject;
            } catch (Exception e) {
            }
            currentObject = emptyObject;
        }
        // Needs a non-null object at this point. If neither a current object nor a template
        // exists, this call throws a NullPointerException.
        currentObject.fillDefaultValues();
        mapObjectToScreen(currentObject);
        updateLazyLoadableComponents();
    }

    public JComponent getFocusedComponent(int mode) {
        return null;
    }

    /**
     * Opens and closes must be paired. The hook is told true after each open that leaves the count
     * above zero.
     */
    public synchronized void childDialogOpened() {
        countChildDialogs++;
        if (countChildDialogs > 0) {
            updateControlsForChildDlg(true);
        }
    }

    /**
     * The hook is told false only when the count returns exactly to zero: after two opens, only
     * the second close re-enables the controls.
     */
    public synchronized void childDialogClosed() {
        countChildDialogs--;
        if (countChildDialogs == 0) {
            updateControlsForChildDlg(false);
        }
    }

    /**
     * Empty in the base class. It receives true while any child dialog is open and false once all
     * are closed.
     */
    protected void updateControlsForChildDlg(boolean anyChildDlgOpen) {
    }

    /**
     * Duplicates are not prevented; adding the same panel twice keeps two entries, and
     * removeChildObject drops only the first.
     */
    public void addChildObject(JABSTablePanel childPanel) {
        childObjects.add(childPanel);
    }

    public void removeChildObject(JABSTablePanel childPanel) {
        if (childPanel != null) {
            childObjects.remove(childPanel);
        }
    }

    /**
     * Leaving the loop right after the removal is required, because continuing a for-each over the
     * ArrayList after removing from it would throw ConcurrentModificationException. Only the first
     * matching entry is removed.
     */
    protected void removeControl(Component component) {
        for (Component comp : formControls) {
            if (comp.equals(component)) {
                comp.removePropertyChangeListener(this);
                formControls.remove(comp);
                break;
            }
        }
    }

    /**
     * Removes the Component specified by the parameter from this presentation object
     *
     * @param component component to be removed
     */
    public void removeComponent(Component component) {
        // The container test uses the exact class, or a direct subclass of a listed class. For a
        // matching container, only its direct children are looked up in the registry; a field
        // inside a nested panel stays registered. The components stay in the Swing tree; only
        // registration and the listener are dropped.
        if (component.getClass() == JPanel.class
            || component.getClass().getSuperclass() == JPanel.class
            || component.getClass() == JTabbedPane.class
            || component.getClass() == JABSTabbedPane.class
            || component.getClass().getSuperclass() == JABSTabbedPane.class
            || component.getClass() == ABSGridBagPanel.class
           || component.getClass().getSuperclass() == ABSGridBagPanel.class
            || component.getClass() == JScrollPane.class
                || component.getClass() == JViewport.class) {
            Component[] controls = ((Container)component).getComponents();
            int nr = ((Container)component).getComponentCount();
            for (int i = 0; i < nr; i++) {
                removeControl(controls[i]);
            }
        } else {
            removeControl(component);
        }

        // The content of an additional field's dialog is also unregistered recursively, loses this
        // listener, and is physically removed from that dialog's content pane.
        if (IAdditionalField.class.isAssignableFrom(component.getClass())) {
            // remove listeners in addition
            IAdditionalField field = (IAdditionalField)component;
            Component[] controls = field.getDialog().getContentPane().
                                   getComponents();
            int nr = controls.length;
            for (int i = 0; i < nr; i++) {
                controls[i].removePropertyChangeListener(this);
                removeComponent(controls[i]);
                field.getDialog().getContentPane().remove(controls[i]);
            }
        }
    }

    /**
     * Adds a new Component specified by the parameter to this presentation object
     *
     * @param component new component to be added
     */
    public void addComponent(Component component) {
        // Registers a control and listens to its property changes. The first matching branch wins,
        // and the specific types are tested before the generic container branch, so a table panel
        // that is also a JPanel is registered as itself and not walked as a plain panel.
        // Components that match no branch are ignored.
        if (component instanceof JABSTable) {
            JABSTable table = (JABSTable)component;
            table.addPropertyChangeListener(this);
            formControls.add((JABSTable)component);
        } else if (component instanceof JABSTablePanel) {
            JABSTablePanel panel = (JABSTablePanel)component;
            panel.addPropertyChangeListener(this);
            // The panel is reinitialized before it is registered, and afterwards the Ctrl+E export
            // is enabled.
            panel.reinitialize();
            formControls.add((JABSTablePanel)component);
            panel.getTable().addPropertyChangeListener(this);
            // The inner table is registered as its own entry, so validation, clearing and
            // setCurrentObject also see the table directly.
            formControls.add((JABSTable)panel.getTable());
            existsTable = true;
        } else if (component instanceof JABSDescriptionsGrid) {
            JABSDescriptionsGrid descrGrid = (JABSDescriptionsGrid)component;
            descrGrid.addPropertyChangeListener(this);
            formControls.add((JABSDescriptionsGrid)component);
        } else if (component instanceof JABSCodeDescriptionsGrid) {
            JABSCodeDescriptionsGrid descrGrid = (JABSCodeDescriptionsGrid)component;
            descrGrid.addPropertyChangeListener(this);
            formControls.add((JABSCodeDescriptionsGrid)component);
        } else if (component instanceof JABSEditableTablePanel) {
            JABSEditableTablePanel panel = (JABSEditableTablePanel)component;
            formControls.add((JABSEditableTablePanel)component);
            // Only the inner table of an editable table panel reports changes to this form, while
            // the panel itself is registered for clearing.
            panel.table.addPropertyChangeListener(this);
        } else if (component instanceof JABSScrollTablePane) {
            // For a scroll table pane only the wrapped table is registered, not the pane.
            JABSTable table = ((JABSScrollTablePane)component).table;
            table.addPropertyChangeListener(this);
            formControls.add((JABSTable)table);
        } else if (ABSDataEntryField.class.isAssignableFrom(component.getClass())) {
            JComponent field = (JComponent)component;
            field.addPropertyChangeListener(this);
            formControls.add(component);
        } else if (IAttachable.class.isAssignableFrom(component.getClass())) {
            JComponent field = (JComponent)component;
            field.addPropertyChangeListener(this);
            formControls.add(component);
        } else if (component instanceof javax.swing.JPanel
                   || component instanceof javax.swing.JTabbedPane
                   || component instanceof JABSTabbedPane
                   || component instanceof javax.swing.JScrollPane
                   || component instanceof javax.swing.JViewport) {
            // Plain containers are not registered themselves; their children are added recursively
            // through initComponents.
            initComponents((Container)component);
        } else if (component instanceof JABSRedisplayField) {
            JABSRedisplayField field = (JABSRedisplayField)component;
            formControls.add(field);
        } else if (component instanceof JABSRedisplayDate) {
            JABSRedisplayDate field = (JABSRedisplayDate)component;
            formControls.add(field);
        } else if (component instanceof JABSCompliancyLabel) {
            formControls.add(component);
        }

        // Controls of an additional field's dialog live outside this panel's tree, so they are
        // walked separately. This happens in addition to any registration the field got from an
        // earlier branch.
        if (IAdditionalField.class.isAssignableFrom(component.getClass())) {
            // add listeners in addition
            IAdditionalField field = (IAdditionalField)component;
            initComponents(field.getDialog().getContentPane());
        }
    }

    /**
     * This method repopulates combo boxes which belongs to this screen
     */
    public void repopulateCombos() {
        // overwrite this method if you have comboboxes that should be reinitialized
        // for their content to reflect actually configured "options" or "codedutil"
    }

    /**
     * This method reinitializes the existing content of this <code>JABSPresentationObject</code>
     *
     */
    public void reinitialize() {
        // Walks the panel again, then re-registers each registered table panel and its tool bar as
        // settings listeners, assigns this object as the panel's parent again, and finally clears
        // all fields.
        initComponents(this);
        for (Object obj : formControls) {
            if (obj instanceof JABSTablePanel) {
                // re-register the table panel and its toolbar so that each is registered only once
                ABSSettings.getInstance().removeABSSettingsListener(((JABSTablePanel)obj).
                        toolBar);
                ABSSettings.getInstance().removeABSSettingsListener((
                        JABSTablePanel)obj);
                ABSSettings.getInstance().addABSSettingsListener(((JABSTablePanel)
                        obj).
                        toolBar);
                ABSSettings.getInstance().addABSSettingsListener((JABSTablePanel)
                        obj);
                ((JABSTablePanel)obj).setParentPresentationObject(this);
            }
        }
        clearAllFields();
    }

    /**
     * Adds all (nested) components of this container
     *
     * @param container the component to be added
     */
    protected void initComponents(Container container) {
        // Handles only the direct children; the descent into nested containers happens through
        // addComponent.
        Component[] controls = container.getComponents();
        int nr = container.getComponentCount();
        for (int i = 0; i < nr; i++) {
            addComponent(controls[i]);
        }

        controls = null;
    }

    /**
     * This method is intended to determine fields which are marked as <code>NOT_NULL</code>
     *
     * @return boolean
     */
    protected boolean checkNotNullFields() {
        // The cast picks out the data entry fields. Every other control throws a
        // ClassCastException, which is caught and skipped. Checking stops at the first required
        // field that is empty, and false is returned after the user has been warned and the field
        // focused.
        int n = formControls.size();
        for (int i = 0; i < n; i++) {
            try {
                ABSDataEntryField field = (ABSDataEntryField)formControls.
                                          get(i);
                if (field.isNotNull()) {
                    if (!field.isFilled()) {
                        JComponent comp = (JComponent)formControls.get(i);

                        // The tab holding the field is selected before the warning appears, so the
                        // field is visible when the focus moves to it.
                        switchTabsToShowComponent(comp);

                        // A field without an accessible name gets the generic field label for the
                        // message. This name stays on the component afterwards.
                        if (comp.getAccessibleContext().getAccessibleName() == null ||
                            comp.getAccessibleContext().getAccessibleName().
                            equals("")) {
                            comp.getAccessibleContext().
                                    setAccessibleName(res.getString("lblField"));
                        }
                        // The message is the field's accessible name followed by the "should be
                        // filled" text from the resource bundle.
                        JOptionPane.showMessageDialog(this,
                                                      comp.getAccessibleContext().
                                                      getAccessibleName() +
                                                      res.getString(
                                "msgshould_be_filled_"),
                                                      res.getString("msgWarning"),
                                                      JOptionPane.WARNING_MESSAGE);

                        // The parent frame, when set, is asked for focus first, then the field
                        // itself unless it already has it.
                        Frame frame = getParentFrame();
                        if (frame != null) {
                            frame.requestFocus();
                        }
                        if (!comp.hasFocus()) {
                            comp.requestFocus();
                        }
                        return false;
                    }
                }
            } catch (ClassCastException e) {
                // nothing, field is not an instance of ABSDataEntryField
            }
        }
        return true;
    }

    /**
     * Same focus order as in the required-field check: the frame first, then the component. A null
     * frame is skipped.
     */
    protected void switchFocusToComponent(Frame frame, JComponent component) {
        if (frame != null) {
            frame.requestFocus();
        }
        if (!component.hasFocus()) {
            component.requestFocus();
        }
        return;
    }

    /**
     * Builds the path from this panel down to the component and, for every tabbed pane on that
     * path, selects the tab holding the next element. For the path tabs, panelB, field where
     * panelB is tab 1, tab 1 is selected. Nested tabbed panes are all switched, and a component
     * not inside this panel leaves everything as it is.
     */
    protected void switchTabsToShowComponent(JComponent componentToSearchFor) {

        List<JComponent> componentHierarchy = buildHierarchy(componentToSearchFor,
                this);

        for (int i = 0; i < componentHierarchy.size() - 1; i++) {
            JComponent c = componentHierarchy.get(i);
            if (c instanceof JTabbedPane) {
                JComponent childComponent = (JComponent)componentHierarchy.get(i +
                        1);
                int tabIndexForChildComponent = ((JTabbedPane)c).
                                                indexOfComponent(
                        childComponent);
                // indexOfComponent returns -1 when the next path element is not itself a tab of
                // this pane, and the selection is then left unchanged.
                if (tabIndexForChildComponent >= 0) {
                    ((JTabbedPane)c).setSelectedIndex(tabIndexForChildComponent);
                }
            }
        }
    }

    /**
     * Depth-first search returning the chain from a direct child of parentComponent down to the
     * target, target included. For this panel holding tabs, panelB, field it yields [tabs, panelB,
     * field]. Only the first occurrence counts, only JComponent children are searched further, and
     * an empty list means the target was not found.
     */
    private List<JComponent> buildHierarchy(JComponent componentToSearchFor,
                                            JComponent parentComponent) {
        List<JComponent> ret = new ArrayList<JComponent> ();

        Component[] allComponents = parentComponent.getComponents();

        if (allComponents != null) {

            for (Component c : allComponents) {
                if (componentToSearchFor.equals(c)) {
                    ret.add(componentToSearchFor);
                    return ret;
                }

                if (c instanceof JComponent) {
                    List<JComponent> childs = buildHierarchy(
                            componentToSearchFor, (JComponent)c);
                    if (!childs.isEmpty()) {
                        ret.add((JComponent)c);
                        ret.addAll(childs);
                        return ret;
                    }
                }
            }
        }

        return ret;
    }

    public boolean isSomethingChanged() {
        return somethingChanged;
    }

    /**
     * With a host form, true enables its save and exit buttons, and false disables them and also
     * clears the external-change flag. Without a host only the flag changes.
     */
    public void setSomethingChanged(boolean somethingChanged) {
        this.somethingChanged = somethingChanged;
        if (dataEntryFormIC != null) {
            if (somethingChanged) {
                dataEntryFormIC.enableSaveExitButtons(true);
            } else {
                dataEntryFormIC.enableSaveExitButtons(false);
                setExternalDataChanged(false);
            }
        }
    }

    /**
     * Provides functionality to set the internal property
     * SomethingChanged
     * without really something happens in the
     * presentation object - so the parent (dataentry)
     * object will nort be updated
     *
     * @param somethingChanged boolean
     */
    public void setOnlySomethingChanged(boolean somethingChanged) {
        this.somethingChanged = somethingChanged;
    }

    public void setExternalDataChanged(boolean newExternalDataChanged) {
        this.externalDataChanged = newExternalDataChanged;
    }

    public boolean isExternalDataChanged() {
        return externalDataChanged;
    }

    /**
     * If any property in this screen is changed (eq. user has input any data) this method is invoked
     *
     * @param evt the changed property event.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Only text, selectedItem and tableModel changes count as edits. A change coming from an
        // external field sets the separate external flag and does not enable the save buttons.
        if (evt.getPropertyName().equals("text") ||
            evt.getPropertyName().equals("selectedItem") ||
            evt.getPropertyName().equals("tableModel")) {

            if (!(evt.getSource() instanceof IExternalField)) {
                setSomethingChanged(true);
            } else {
                setExternalDataChanged(true);
            }
        }
    }

    /**
     * Sets the current mode of this presentation object to the mode specified by the
     * parameter. Missing rights of the access controller force the inquiry mode.
     *
     * @param mode the new mode for this presentation object
     */
    public void setMode(int mode) {
        // The effective access comes from the stored level or the mode: a stored level of 1 always
        // means read only; otherwise inquiry (3) is read only and every other mode writes. Unlike
        // setAccessLevel, this method neither stores the level nor enables or disables the
        // registered controls; it only passes the level to child table panels and the descriptions
        // grid.
        ABSSettings.debugUserAction("-JABSPresentationObject.mode="+ mode);
        ABSSettings.debugUserAction("-JABSPresentationObject.stackTrace="+ABSUtil.getPrintStackTrace(6,-1));
        int accLevel;
        if (getAccessLevel() == 1) {
            accLevel = 1;
        } else {
            // inquiry mode means read only access
            accLevel = (mode == 3 ? 1 : 0);
        }
        int newMode = mode;
        int newAccLevel = accLevel;

        // The controller can only downgrade. Without the add right, modes 1, 6 and 4 become
        // inquiry; without the modify right, mode 2 becomes inquiry. For example, mode 2 with
        // allowModify false ends as mode 3 with level 1.
        if (accessController != null) {
            if (!accessController.allowAdd() && (mode == 1 ||
                                                 mode == 6 ||
                                                 mode == 4)) {
                newMode = 3;
                newAccLevel = 1;
            }
            if (!accessController.allowModify() && mode == 2) {
                newMode = 3;
                newAccLevel = 1;
            }
        }

        // The stored mode can be 6, which getMode reports as 1.
        this.mode = newMode; // may be changed by accessController

        for (JABSTablePanel childPanel : childObjects) {
            childPanel.setAccessLevel(newAccLevel);
        }
        setDescriptionsGridEditingAllowed(newAccLevel == 0);

        // The host form receives the mode after any downgrade, not the one requested.
        if (dataEntryFormIC != null) {
            dataEntryFormIC.setMode(newMode);
        }
        ABSSettings.debugUserAction("-JABSPresentationObject.newMode="+ newMode);
        ABSSettings.debugUserAction("-JABSPresentationObject.stackTrace="+ABSUtil.getPrintStackTrace(6,-1));
    }

    /**
     * Because of the break, only the first registered descriptions grid is switched.
     */
    private void setDescriptionsGridEditingAllowed(boolean editingAllowed) {
        if (formControls == null) {return;}
        for (Component comp : formControls) {
            if (comp instanceof JABSDescriptionsGrid) {
                ( (JABSDescriptionsGrid)  comp).getTable().setEditingAllowed(editingAllowed);
                break;
            }
        }
    }

    /**
     * determines if write or read only access can be granted
     * @return true if read/write access is allowed
     * @return false if read only access is allowed
     */
    public boolean hasFullAccess() {
      return getAccessLevel() == 0;
    }

    /**
     * returns the current mode, mode 6 is reported as add mode
     */
    public int getMode() {
      return mode == 6 ? 1 : mode;
    }

    public boolean isDuplicateMode() {
      return getMode() == 4;
    }

    public boolean isAddMode() {
        return getMode() == 1;
    }

    public boolean isModifyMode() {
        return getMode() == 2;
    }

    public boolean isInquiryMode() {
        return getMode() == 3;
    }

    public void setParentPresentationObject(DataEntryFormIC dataEntryFormIC) {
        this.dataEntryFormIC = dataEntryFormIC;
    }

    /**
     * Registry order follows the component walk, so the first enabled, visible and focusable data
     * entry field in that order gets the focus. If none qualifies, nothing happens.
     */
    public void setFocusOnFirstField() {
        Iterator<java.awt.Component> it = formControls.iterator();
        while (it.hasNext()) {
            java.awt.Component comp = it.next();
            if (comp instanceof ABSDataEntryField) {
                if (comp.isEnabled() && comp.isVisible()
                    && comp.isFocusable()) {
                    comp.requestFocus();
                    return;
                }

            }
        }
    }

	public DataEntryFormIC getParentDataEntryForm() {
		return dataEntryFormIC;
	}

    /**
     * A NullPointerException thrown inside the host's own getParentObject also ends up as null
     * here.
     */
    public PersistentObject getParentObject() {
        try {
        	return dataEntryFormIC.getParentObject();
        }
        catch (NullPointerException npe) {
            // no parent data entry form set
            return null;
        }
    }

    /**
     * Stores the flag on the form even when it has no controls, then sets each registered data
     * entry field's tooltip to its stored help text or clears it. Other controls are left
     * untouched, and every data entry field is expected to be a JComponent.
     */
    public final static void setHelpFieldActivated(boolean helpFieldActivated, IToolTipEnabledForm dialog) {
      if (dialog == null) {return;}
      java.util.ArrayList controls = dialog.getControls();
      dialog.setHelpFieldActivated(helpFieldActivated);

      if (controls == null || controls.size() == 0) { return;}
      // Set tooltip text
      Iterator it = controls.iterator();
      Object obj;
      ABSDataEntryField absDataEntryField;

      while (it.hasNext()) {
        obj = it.next();
        if (ABSDataEntryField.class.isAssignableFrom(obj.getClass())) {
          absDataEntryField = (ABSDataEntryField)obj;
        if (helpFieldActivated) {
          ((JComponent)absDataEntryField).setToolTipText(absDataEntryField.getABSToolTipText());
        } else {
          ((JComponent)absDataEntryField).setToolTipText(null);
        }
      }
    } // end while
  }


    public void setHelpFieldActivated(boolean helpFieldActivated) {
      this.helpFieldActivated = helpFieldActivated;
    }

    /**
     * @return true if the field help is activated
     */
    public boolean isHelpFieldActivated() {
      return helpFieldActivated;
    }


    /**
     * Overrides the JComponent method without calling super, so only the registered controls
     * change. The enabled state of the panel itself stays as it was.
     */
    public void setEnabled(boolean enabled) {
        Iterator<java.awt.Component> it = formControls.iterator();
        while (it.hasNext()) {
            java.awt.Component comp = it.next();
            comp.setEnabled(enabled);
        }
    }

    /**
     * sets the current access level of this presentation object, all table panels added to this
     * object instance will be noticed of that change
     * @param accessLevel 0 for write access or 1 for read only access
     */
    public void setAccessLevel(int accessLevel) {
		ABSSettings.debugUserAction("-JABSPresentationObject.accessLevel="+ accessLevel);
		ABSSettings.debugUserAction("-JABSPresentationObject.stackTrace="+ABSUtil.getPrintStackTrace(6,-1));
        // Applies the same controller downgrade as setMode but leaves the mode unchanged. For
        // example, modify mode without the modify right turns a requested 0 into a stored 1, and
        // the controls are disabled.
        int mode = getMode();
        int newAccessLevel = accessLevel;

        if (accessController != null) {
            if (!accessController.allowAdd() && (mode == 1 ||
                                                 mode == 6 ||
                                                 mode == 4)) {
                newAccessLevel = 1;
            }
            if (!accessController.allowModify() && mode == 2) {
                newAccessLevel = 1;
            }
        }

        // Registered controls are enabled only with write access, and the final level is then
        // passed to every child table panel and the descriptions grid.
        setEnabled(newAccessLevel == 0);
        this.accessLevel = newAccessLevel;
        for (JABSTablePanel childPanel : childObjects) {
            childPanel.setAccessLevel(newAccessLevel);
        }
        setDescriptionsGridEditingAllowed(newAccessLevel == 0);
    }

    public int getAccessLevel() {
	    return accessLevel;
    }
    /**
     * @return ArrayList all controls of this PO
     */
    public ArrayList<Component> getControls() {
        // Returns the live registry, so changes made by callers change what this form manages.
        return formControls;
    }

    /**
     * Resets ID of the current <code>Object<code> to a negative value.
     * This method does <b>NOT</b> clear the content of the form fields
     */
    public void resetID() {
        // A later setCurrentObject with this object, now with ID -1, makes it the add template if
        // none exists yet.
        if (currentObject != null) {
            currentObject.setID( -1);
        }
    }

    /**
     * Creates the GUI
     */
    protected void jbInit() {
        // Called from the constructor, so every concrete subclass must override it or construction
        // fails with this exception.
        throw new UnsupportedOperationException("Method JABSPresentationObject.jbInit() should be overwritten");
    }

    /**
     * Maps the specified <code>PersistantObject</code> to all fields of the presentation object
     *
     * @param po <code>PersistentObject</code>
     */
    protected void mapObjectToScreen(T po) {

        // Called by setCurrentObject and fillDefaultValues; the override must accept whatever
        // object those pass in.
        throw new UnsupportedOperationException(
                "Method JABSPresentationObject.mapObjectToScreen() should be overwritten");
    }

    /**
     * Maps all fields of this presentation object to the specified <code>PersistantObject</code>
     *
     * @param po <code>PersistentObject</code>
     */
    protected void mapScreenToObject(T po) {

        // getCurrentObject, and through it store and create, depend on this override.
        throw new UnsupportedOperationException(
                "Method JABSPresentationObject.mapScreenToObject() should be overwritten");
    }

    /**
     * Tries to load the <code>PersistantObject</code> corresponding to the specified ID Number.
     *
     * @param oID long
     * @return PersistentObject
     * @exception Exception Load failed
     */

   @SuppressWarnings("unchecked")
   public T load(long oID) throws Exception {
        // Missing objects are logged by default.
        return load(oID, true);
    }


    /**
     * Tries to load the <code>PersistantObject</code> corresponding to the specified ID Number.
     *
     * @param oID long
     * @param logNoDataFound whether a missing object is logged
     * @return PersistentObject
     * @exception Exception Load failed
     */

    @SuppressWarnings("unchecked")
    public T load(long oID,boolean logNoDataFound) throws Exception {
      // The class to load is taken from the current object, so one must already be set. The loaded
      // object is returned but not made current.
      return (T) ProxyAppServer.getInstance()
                  .getApplicationAccessMgr().genericLoad(oID,currentObject.getClass(),logNoDataFound);
    }

    /**
     * Hook for subclasses to receive system settings and modules from the application server.
     */
        protected void setSistemSettings_Modules() throws RuntimeException{
        //Intentionally not implemented
    }

    /**
     * Injects the system setting values into the annotated fields declared by this class.
     */
    public void injectSystemSettings() {

        // Unlike the injection done in the constructor, this reads only the fields declared by the
        // runtime class itself, not by its superclasses. It can be called after construction to
        // fetch the values again; a failed lookup is reported and the field is set to null.
        Field[] declaredFields = this.getClass().getDeclaredFields();
        for (Field field:declaredFields) {

            if (field.isAnnotationPresent(SystemSettingValue.class)) {
                Object settingValue;
                try {

                    if (field.getAnnotation(SystemSettingValue.class).
                            showErrorGettingValue()) {

                    settingValue = ProxyAppServer.getInstance().
                            getSettingValue(ABSSettings.getCurrentBusinessUnit().
                                                getPlant(),
                                            field.getAnnotation(
                            SystemSettingValue.class).
                            settingCode());

                    } else {

                       settingValue = ProxyAppServer.getInstance().
                               getSettingValueNoMsg(ABSSettings.
                                                  getCurrentBusinessUnit().
                                                  getPlant(),
                                                  field.getAnnotation(
                               SystemSettingValue.class).
                               settingCode());
                    }
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex);
                    settingValue = null;
                }
                boolean accesible = field.isAccessible();
                if (!accesible)
                    field.setAccessible(true);
                try {
                    field.set(this, settingValue);
                } catch (IllegalAccessException ex) {
                    ExceptionHandler.handle(ex);
                }
                field.setAccessible(accesible);
            }
        }
    }

    /**
     * Updates an existing <code>PersistentObject</code> on the app server database
     *
     * @throws Exception Update failed
     */
    public void store() throws Exception {
      // The screen is copied into the current object first, so the update sends what the user
      // sees.
      ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(getCurrentObject());
    }

    /**
     * Stores a new <code>PersistentObject</code> in the app server database
     *
     * @throws Exception Creation failed
     */
    public void create() throws Exception {
      // Copies the screen into the current object, creates it on the server, and writes the
      // returned ID back into the same instance, so the form now holds the stored object.
      T obj = getCurrentObject();
      long id =  ProxyAppServer.getInstance()
                  .getApplicationAccessMgr().genericCreate(obj);
      obj.setID(id);
    }

    public void remove() throws Exception {
        // Must be overridden; the base class has no generic delete.
        throw new UnsupportedOperationException(
                "Method JABSPresentationObject.remove() should be overwritten");
    }

    /**
     * Clears all registered form controls.
     */
    public void clearAllFields() {
        // The type tests are independent, so a control matching several types is cleared by each
        // of them. A table panel's inner table is registered separately and is therefore cleared
        // both through the panel and as a table.
        for (Component component : formControls) {
            if (component instanceof JABSTable) {
                JABSTable table = (JABSTable)component;
                table.removeAll();
            }
            if (component instanceof JABSTablePanel) {
                JABSTablePanel panel = (JABSTablePanel)component;
                panel.clearTable();
            }
            if (component instanceof JABSDescriptionsGrid) {
                ( (JABSDescriptionsGrid) component).setAllDescriptions(null);
            }
            if (component instanceof JABSCodeDescriptionsGrid) {
                JABSCodeDescriptionsGrid descrGrid =
                        (JABSCodeDescriptionsGrid)component;
                descrGrid.setAllCodes(null);
                descrGrid.setAllDescriptions(null);
            }
            if (component instanceof JABSEditableTablePanel) {
                JABSEditableTablePanel panel = (JABSEditableTablePanel)component;
                panel.clearTable();
            }
           
            if (component instanceof JABSScrollTablePane) {
                JABSTable table = ((JABSScrollTablePane)component).table;
                table.removeAll();
            }
            if (ABSDataEntryField.class.isAssignableFrom(component.getClass())) {
                ABSDataEntryField field = (ABSDataEntryField)component;
                field.clearField();
            }
            if (component instanceof JABSRedisplayField) {
                JABSRedisplayField field = (JABSRedisplayField)component;
                field.clearField();
            }
            if (component instanceof JABSRedisplayDate) {
                JABSRedisplayDate field = (JABSRedisplayDate)component;
                field.clearField();
            }
        }
    }

    /**
     * Clears only tables and table panels; input fields and grids keep their content.
     */
    public void clearTableFields() {
      for (Component component : formControls){
        if (component instanceof JABSTable) {
            JABSTable table = (JABSTable)component;
            table.removeAll();
        }
        if (component instanceof JABSTablePanel) {
            JABSTablePanel panel = (JABSTablePanel)component;
            panel.clearTable();
          }
      }
    }

    /**
     * Strips nested and anonymous class levels by walking up superclasses while the name contains
     * '$'. For example, an anonymous obvatia.forms.Foo$1 resolves to obvatia.forms.Foo. A null
     * input returns null.
     */
    public static Class getClassNoDollar(Class mainClass) {
        if (mainClass == null) { return mainClass;}

        if (mainClass.getName().indexOf("$") > 0) {
            Class current;
            // The loop climbs superclasses, not enclosing classes. An anonymous Foo$1 that extends
            // Foo gives Foo, but a named nested class Outer$Inner that extends JPanel gives
            // JPanel.
            for (current=mainClass; current.getName().indexOf("$") > 0; current=current.getSuperclass());
            return current;
        } else {
            return mainClass;
        }
    }

    /**
     * Method will parse the HTML - File and generate ToolTips for all fields
     * which implement the tooltip interface
     */
    public final static void createToolTips(File f, Object obj) {
        // Without a help file, no tooltips are changed.
        if (f == null) {
            return;
        }
        try {
            HTMLToolTipDocument ttDoc = new HTMLToolTipDocument(f);
            Class type = getClassNoDollar(obj.getClass());
            // The tooltip key prefix is the class name without its package. For example,
            // obvatia.forms.Foo gives "Foo".
            String className = type.getName().substring(type.getPackage().getName().length()+1, type.getName().length());
            createToolTipsForClass(ttDoc, type, obj, "", true, className);
        } catch (Exception ex) {
            // do never throw error but warn only, create tooltips is just a little bit eye candy
            // -> so, if it fails leave current tooltip unchanged and just ignore the problem from the user perspective
            // but then use this logging in order to find the cause which prevented the update
            ExceptionHandler.handleWithLogOnly(ex,"Problem creating tooltips");
        }
    }

    public final static void createToolTipsForClass(HTMLToolTipDocument ttDoc, Class rootClass, Object obj, String prefix, boolean useClassName, String className) throws Exception {
        // Walks the object's class and its superclasses as long as they implement
        // IToolTipEnabledForm, and looks up a tooltip for each field of a known type under the key
        // prefix, a dot and the field name, for example "Foo.street". A radio button group gets
        // one key per option, such as "Foo.grp.A". Fields whose value is null are skipped.
        Class<?> type = obj.getClass();
        while (IToolTipEnabledForm.class.isAssignableFrom(type)) {
            // At top level the class name is the prefix; in nested calls useClassName is false,
            // and the path passed down replaces it.
            className = (useClassName ? className : prefix);
            Field[] fields = type.getDeclaredFields();
            for (int i=0; i < fields.length; i++) {
                if (ABSDataField.class.isAssignableFrom(fields[i].getType())) {
                    fields[i].setAccessible(true);
                    ABSDataField def = (ABSDataField)fields[i].get(obj);
                    if (def != null) {
                        def.setABSToolTipText(ttDoc.getToolTip(className+"."+ fields[i].getName()));
                    }
                } else if (ABSRBBtnGroup.class.isAssignableFrom(fields[i].getType())) {
                    fields[i].setAccessible(true);
                    ABSRBBtnGroup rbBtnGroup = (ABSRBBtnGroup)fields[i].get(obj);
                    if (rbBtnGroup != null) {
                        for (int j=0; j < rbBtnGroup.getNoOfOptions(); j++) {
                                rbBtnGroup.setAbsToolTipText(rbBtnGroup.getOptionValue(j), ttDoc.getToolTip(className+"."+ fields[i].getName()+ "."+rbBtnGroup.getOptionValue(j)));
                        }
                    }
                } else if (JABSRedisplayField.class.isAssignableFrom(fields[i].getType())) {
                    fields[i].setAccessible(true);
                    JABSRedisplayField elem = (JABSRedisplayField)fields[i].get(obj);
                    if (elem != null) {
                        elem.setToolTipText(ttDoc.getToolTip(className+"."+ fields[i].getName()));
                    }
                } else if (ABSDataEntryContainer.class.isAssignableFrom(fields[i].getType())) {
                    fields[i].setAccessible(true);
                    ABSDataEntryContainer container = (ABSDataEntryContainer)fields[i].get(obj);
                    if (container != null) {
                        // A data entry container is searched with the prefix "Foo.address", so its
                        // fields get keys such as "Foo.address.street". Nothing is set if the
                        // container's class does not implement IToolTipEnabledForm.
                        createToolTipsForClass(ttDoc, JComponent.class, container, className+"."+ fields[i].getName(), false, "");
                    }
                }
            }
            type = type.getSuperclass();
        }
    }

    /**
     * Aligns given <code>JPanel</code> to left top on this PO
     *
     * @param initialPanel <code>JPanel</code> to align
     * @return with alignment
     */
    public JPanel getLeftTopAlignedPanel(JPanel initialPanel) {
        // Top-left placement: NORTH keeps the panel at its preferred height, and WEST in the outer
        // panel keeps it at its preferred width, so it does not stretch.
        return getAlignedPanel(initialPanel, BorderLayout.NORTH, BorderLayout.WEST);
    }

    /**
     * Aligns given <code>JPanel</code> on this PO
     *
     * @param initialPanel <code>JPanel</code> to align
     * @param verticalAllignement <code>BorderLayout</code> constraint for the vertical alignment
     * @param horizontalAllignement <code>BorderLayout</code> constraint for the horizontal alignment
     * @return with alignment
     */
    public JPanel getAlignedPanel(JPanel initialPanel, String verticalAllignement, String
                                  horizontalAllignement) {
        // Two nested BorderLayout panels are needed because one BorderLayout region constrains
        // only one direction.
        JPanel panel1 = new JPanel();
        panel1.setLayout(new BorderLayout());
        panel1.add(initialPanel, verticalAllignement);
        JPanel panel2 = new JPanel();
        panel2.setLayout(new BorderLayout());
        panel2.add(panel1, horizontalAllignement);

        return panel2;
    }

    /**
     * Just like {@link #getParentPresObjGeneric()} but won't work for "generic" POs
     * @see #getParentPresObjGeneric()
     * @return the parent presentation object
     */
    public JABSPresentationObject getParentPresObj() {
        JABSPresentationObjectGeneric<?> pobj = this.getParentPresObjGeneric();
        return (JABSPresentationObject)pobj;
    }

    /**
     * Determines the parent of this PO assuming the route is:
     * <code>
     * absTablePanel, i.e. JABSTablePanel --> JDataEntryDialog --> DataEntry PO, i.e. JDataEntryPanel
     * </code>
     * @return the parent presentation object or null
     */
    @SuppressWarnings("rawtypes")
	public JABSPresentationObjectGeneric<?> getParentPresObjGeneric() {
        if (dataEntryFormIC instanceof JDataEntryDialog && ( (JDataEntryDialog)dataEntryFormIC).getTablePanel() != null) {
            // access via JDataEntrypDialog, e.g.POs opened from JABSTable.openObject()
            return ( (JDataEntryDialog)dataEntryFormIC).getTablePanel().getParentPresentationObjectGeneric();
        } else if (dataEntryFormIC instanceof JDataEntryPanel) {
            // access via JDataEntryPanel, e.g. POs opened in main frame
            return ( (JDataEntryPanel)dataEntryFormIC).getParentPresentationObjectGeneric();
        }
        // Any other kind of host, or no host, gives null.
        return null;
    }

	/**
	 * Tells every registered table panel that its parent tab is now selected, then refreshes the
	 * user instruction display.
	 */
	public void activateChildDialogs() {
		for (java.awt.Component comp : formControls) {
            if (JABSTablePanel.class.isAssignableFrom(comp.getClass())) {
                JABSTablePanel tblPanel = (JABSTablePanel)comp;
                tblPanel.parentTabSelected();
            }
        }
		setCurrentComponentShowInstruction();
	}

	public void setCurrentComponentShowInstruction() {
      // The instruction is disabled first. Then the first customer search field, or redisplay
      // customer, that has its instruction flag set assigns its current customer to itself again.
      // The break means only that first match is handled.
      ABSSettings.setDisableUserInstruction();
	  for (Object obj:formControls) {
		  if (obj instanceof JABSCustomerSearchField) {
			  if (((JABSCustomerSearchField)obj).isShowInstruction()) {
				  ((JABSCustomerSearchField)obj).setPersistentObject(((JABSSearchField)obj).getPersistentObject());
				  break;
			  }
		  } else if (obj instanceof JABSRedisplayCustomer ) {
          if (((JABSRedisplayCustomer )obj).isShowInstruction()) {
              ((JABSRedisplayCustomer )obj).setCustomer(((JABSRedisplayCustomer )obj).getPreviousCustomer());
            break;
          }
        }
      }
	}

	public void setTableForCounter(JABSTablePanel table) {
		tableForCounter = table;
	}

	public JABSTablePanel getTableForCounter() {
		return tableForCounter;
	}


    public ArrayList<LazyLoadableData> getLazyLoadableData() {
        return lazyLoadableData;
    }

    /**
     * Empty in the base class; subclasses add their entries to lazyLoadableData here.
     */
    public void prepareLazyLoading() {
        // Add things to be lazy loaded
    }

    /**
     * Calls load on each entry in list order.
     */
    public void completeLazyLoading() {
        Iterator<LazyLoadableData> it = lazyLoadableData.iterator();
        while (it.hasNext()) {
            LazyLoadableData component = it.next();
            component.load();
        }
    }

    /**
     * Called by setCurrentObject and fillDefaultValues, so each new object resets every entry and
     * restarts loading for those not loaded yet.
     */
    public void updateLazyLoadableComponents() {
        Iterator<LazyLoadableData> it = lazyLoadableData.iterator();
        while (it.hasNext()) {
            LazyLoadableData component = it.next();
            component.reset();

            if (component.isNotYetLoaded()) {
                component.startLoading();
            }
        }
    }

    protected boolean isEmptyDefaultValues(Map<String, Object> memoDefaultValues) {

        return memoDefaultValues == null || memoDefaultValues.isEmpty();
    }

    /**
     * The argument is ignored and a new empty map is always returned, so callers must use the
     * return value.
     */
    protected Map<String, Object> initializeDefaultValues(Map<String, Object> memoDefaultValues) {

        memoDefaultValues = new HashMap<String, Object>();

        return memoDefaultValues;
    }

    /**
     * Changes and returns the same map; a null map throws a NullPointerException.
     */
    protected Map<String, Object> removeFieldFromDefaultValues(Map<String, Object> memoDefaultValues,
            String fieldName) {
        memoDefaultValues.remove(fieldName);
        return memoDefaultValues;
    }

    @SuppressWarnings("rawtypes")
	protected Map<String, Object> determineDefaultValuesForPanel(Map<String, Object> memoDefaultValues,
                    Container container, boolean reset) {
        // Records the state of every visible supported control under the container, children
        // before their parent, keyed by the control's text or name plus its identifier caller. For
        // example, a check box with text "Active" and caller "X" is stored under "ActiveX". With
        // reset true, default values are recorded instead of current ones, and text fields are
        // recorded as empty. Any exception stops the walk and is logged, and the partly filled map
        // is returned.
        try {
            if (memoDefaultValues == null) {
                    memoDefaultValues = new HashMap<String, Object>();
            }

            Component[] controls = container.getComponents();
            int nr = container.getComponentCount();

            for (int i = 0; i < nr; i++) {

                if (controls[i] instanceof Container) {

                    determineDefaultValuesForPanel(memoDefaultValues, (Container) controls[i], reset);

                    if (controls[i] instanceof JComponent) {

                            JComponent comp = (JComponent) controls[i];

                            // Only the first matching type is recorded. The options combo box is
                            // tested before the plain combo box, so a control that is both is
                            // stored as an option value.
                            if (comp instanceof JABSCheckBox && comp.isVisible()) {

                                    // A check box or radio button without a default value is
                                    // recorded as unselected when reset is true.
                                    Boolean jbtDefaultValue = Boolean.FALSE;

                                    if (((JABSCheckBox) comp).getDefaultValue() != null) {
                                            jbtDefaultValue = ((JABSCheckBox) comp).getDefaultValue().booleanValue();
                                    }

                            // Check boxes and radio buttons are keyed by their visible text, the
                            // other controls by their component name. A later control with the
                            // same key overwrites the earlier entry.
                            memoDefaultValues.put(((JABSCheckBox) comp).getText()
                                            + ((JABSCheckBox) comp).getIdentifierCaller(),

                                            new DTOCheckBox((reset) ? jbtDefaultValue.booleanValue()
                                                    : ((JABSCheckBox) comp).isSelected(), comp
                                                    .isEnabled()));

                            } else if (comp instanceof JABSOptionsComboBox && comp.isVisible()) {

                            memoDefaultValues.put(comp.getName()
                                            + ((JABSOptionsComboBox) comp).getIdentifierCaller(),

                                            new DTOOptionComboBox(comp.getName()
                                                    + ((JABSOptionsComboBox) comp).getIdentifierCaller(), (reset) ? ((JABSOptionsComboBox) comp)
                                                    .getDefaultOptionValue()
                                                    : ((JABSOptionsComboBox) comp).getSelectedOption(), comp
                                                    .isEnabled()));

                            } else if (comp instanceof JABSComboBox && comp.isVisible()) {

                            memoDefaultValues
                                            .put(comp.getName()
                                                    + ((JABSComboBox) comp).getIdentifierCaller(),
                                                            new DTOComboBox(
                                                                            comp.getName()
                                                                                            + ((JABSComboBox) comp).getIdentifierCaller(),
                                                                            (reset) ? ((JABSComboBox) comp)
                                                                                            .getDefaultSelectedObject()
                                                                                            : ((JABSComboBox) comp)
                                                                                                            .getSelectedItem(),

                                                                            comp.isEnabled()));

                            } else if (comp instanceof JABSSpinField && comp.isVisible()) {

                            memoDefaultValues.put(comp.getName()
                                            + ((JABSSpinField) comp).getIdentifierCaller(),
                                            new DTOSpinField(
                                                    (reset) ? ((JABSSpinField) comp).getDefaultIntValue()
                                                            : ((JABSSpinField) comp).getIntValue(), comp.isEnabled()));

                            } else if (comp instanceof JABSRadioButton && comp.isVisible()) {

                                    Boolean jbtDefaultValue = Boolean.FALSE;

                                    if (((JABSRadioButton) comp).getDefaultValue() != null) {
                                            jbtDefaultValue = ((JABSRadioButton) comp).getDefaultValue().booleanValue();
                                    }

                            memoDefaultValues.put(((JABSRadioButton) comp).getText()
                                            + ((JABSRadioButton) comp).getIdentifierCaller(),
                                            new DTORadioButton(
                                                            (reset) ? jbtDefaultValue.booleanValue()

                                                                            : ((JABSRadioButton) comp).isSelected(), comp.isEnabled()));

                            } else if (comp instanceof JABSStringTextField

                                            && !(comp instanceof CustomerDeliveryTextField)
                                            && comp.isVisible()) {

                            // Customer delivery text fields are excluded from the snapshot, and
                            // restoreDefaultValuesForPanel excludes them in the same way.
                            memoDefaultValues.put(comp.getName()
                                            + ((JABSStringTextField) comp).getIdentifierCaller(),

                                            new DTOTextField(comp.getName()
                                                    + ((JABSStringTextField) comp).getIdentifierCaller(), (reset) ? ""
                                                    : ((JABSStringTextField) comp).getText(), comp.isEnabled()));

                            }
                    }
                }
        }

        } catch (Exception e) {

            ExceptionHandler.addToLog("err. on determineDefaultValuesForPanel:"+ e.getMessage()+
            ABSUtil.getPrintStackTrace(-1,0));
        }

        return memoDefaultValues;
      }

    @SuppressWarnings("rawtypes")
	protected Map<String, Object> restoreDefaultValuesForPanel(Map<String, Object> memoDefaultValues,
              Container container) {
        // key is declared outside the loops so that the error log can name the entry being
        // processed when an exception occurs.
        int idx = 0;
        String key = null;
        Object value = null;
        try {
            Component[] controls = container.getComponents();
            int nr = container.getComponentCount();

            for (int i = 0; i < nr; i++) {

                // Restores nested containers first, then compares the current control against
                // every map entry, so the work grows with controls times entries. Only a matching
                // key together with the matching value type sets anything; the enabled flag that
                // was stored is not applied. Unlike the snapshot, the type checks are independent,
                // so a control can be matched by several of them.
                if (controls[i] instanceof Container) {
                    restoreDefaultValuesForPanel(memoDefaultValues, (Container) controls[i]);

                    for (Map.Entry<String, Object> entries : memoDefaultValues.entrySet()) {

                        key = entries.getKey();
                        value = entries.getValue();
                        idx++;

                        // Entries with a null key or value are skipped.
                        if (key != null && value != null && controls[i] instanceof JComponent) {
                            JComponent comp = (JComponent) controls[i];

                            if (comp instanceof JABSCheckBox && comp.isVisible()) {

                                    if ((((JABSCheckBox) comp).getText()
                                                    + ((JABSCheckBox) comp).getIdentifierCaller()).equals(key)) {

                                            if (value instanceof DTOCheckBox) {
                                                    ((JABSCheckBox) comp).setSelected(((DTOCheckBox) value)
                                                    .isSelected());

                                            }
                                    }

                            }
                            if (comp instanceof JABSComboBox && comp.isVisible()) {

                                    // An unnamed control still gets a consistent key: string
                                    // concatenation turns a null name into "null", so caller "X"
                                    // gives "nullX" here just as in the snapshot.
                                    if (key.equals(comp.getName()	+ ((JABSComboBox) comp).getIdentifierCaller())) {

                                            if (value instanceof DTOComboBox) {

                                                    ((JABSComboBox) comp).setSelectedItem(((DTOComboBox) value)
                                                                                    .getSelectedItem());

                                            }
                                    }
                            }

                            if (comp instanceof JABSOptionsComboBox && comp.isVisible()) {

                                    if (key.equals(comp.getName()	+ ((JABSOptionsComboBox) comp).getIdentifierCaller())) {

                                            if (value instanceof DTOOptionComboBox) {
                                                    ((JABSOptionsComboBox) comp).setSelectedOption(((DTOOptionComboBox) value)
                                                                                            .getSelectedIndex());

                                            }

                                    }
                            }

                            if (comp instanceof JABSSpinField && comp.isVisible()) {
                                    if (key.equals(comp.getName() + ((JABSSpinField) comp).getIdentifierCaller())) {
                                            if (value instanceof DTOSpinField) {
                                                    ((JABSSpinField) comp).setIntValue(((DTOSpinField) value).getIntValue());

                                            }
                                    }
                            }
                            if (comp instanceof JABSRadioButton && comp.isVisible()) {
                            if ((((JABSRadioButton) comp).getText()
                                             + ((JABSRadioButton) comp).getIdentifierCaller()).equals(key)) {
                                    if (value instanceof DTORadioButton) {
                                            ((JABSRadioButton) comp).setSelected(((DTORadioButton) value).isSelected());

                                    }
                            }
                            }
                            if (comp instanceof JABSStringTextField

                                    && !(comp instanceof CustomerDeliveryTextField) && comp.isVisible()) {
                                    if ((((JABSStringTextField) comp).getName()
                                                    + ((JABSStringTextField) comp).getIdentifierCaller()).equals(key)) {
                                            if (value instanceof DTOTextField) {
                                                    ((JABSStringTextField) comp).setText(((DTOTextField) value).getText());

                                            }
                                    }
                            }
                        }
                    }
                }
            }

        } catch (	Exception e) {
                        // Any exception stops the restore and is logged together with the last key
                        // examined; the map is returned unchanged.
                        ExceptionHandler.addToLog(key + "-err. on restoreDefaultValuesFor:"
                                        + e.getMessage()
                                    + ABSUtil.getPrintStackTrace(-1,0));
        }

        return memoDefaultValues;
    }


}
