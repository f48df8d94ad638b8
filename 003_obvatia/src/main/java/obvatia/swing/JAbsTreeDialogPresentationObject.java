/*
 * Describes one node in a tree of dialogs (id, parent id, name, the form it shows, and save-button
 * and enablement flags) and links that form's annotated components to a listener.
 * processAnnotations walks the form's class and its superclasses that are still
 * JABSPresentationObjectGeneric types. For each JComponent field marked ChangeAwareComponent, it
 * records the declared name and attaches one shared property listener. That listener turns "text",
 * "selectedItem" and "selectedValue" changes into ComponentValueChangedEvent objects for the
 * parent listener. fireIniialValues repeats the walk but sends each component's current value at
 * once, flagged temporary. processAnnotations has to run first, because events go to the parent
 * listener it stores.
 */
package obvatia.swing;

import obvatia.bl.PersistentObject;
import obvatia.util.ExceptionHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public abstract class JAbsTreeDialogPresentationObject<T extends PersistentObject>{

    /**
     * The enabled argument is stored as hasSpecialEnablementFlag.
     */
    protected JAbsTreeDialogPresentationObject(int dialogID, int parentID, String dialogName, JABSPresentationObjectGeneric<T> dialog,
                                               boolean hasSaveButton, boolean enabled) {
        this.dialogID = dialogID;
        this.parentID = parentID;
        this.dialogName = dialogName;
        this.dialog = dialog;
        this.hasSaveButton = hasSaveButton;
        this.hasSpecialEnablementFlag = enabled;
    }

    public boolean isHasSpecialEnablementFlag() {
        return hasSpecialEnablementFlag;
    }

    public void setHasSpecialEnablementFlag(boolean hasSpecialEnablementFlag) {
        this.hasSpecialEnablementFlag = hasSpecialEnablementFlag;
    }
    
    /**
     * This méthod fire initial values of all change aware components of the object
     *
     */
    public void fireIniialValues() {
        // With no dialog, it only prints a message and fires nothing.
        if (dialog == null) {
            System.out.println("NULL dialog " + this.getClass());
            return;
        }
        Class cClass = dialog.getClass();

        // For a form class FormB extends FormA extends JABSPresentationObjectGeneric, it scans the
        // fields of FormB, then FormA, then JABSPresentationObjectGeneric itself, and stops at the
        // class above that.
        while (JABSPresentationObjectGeneric.class.isAssignableFrom(cClass)) {
            Field[] fields = cClass.getDeclaredFields();
            if (fields == null) {
                return;
            }

            for (Field field : fields) {
                if (JComponent.class.isAssignableFrom(field.getType())) {
                    if (field.isAnnotationPresent(ChangeAwareComponent.class)) {
                        // The original accessibility is restored in the finally block, so the
                        // field is left as it was found.
                        boolean accessible = field.isAccessible();
                        try {
                            field.setAccessible(true);
                            JComponent uiComponent = (JComponent) field.get(dialog);
                            ChangeAwareComponent controlComponent = field.getAnnotation(ChangeAwareComponent.class);
                            String componentName = controlComponent.componentName();
                            // The temporary flag set to true marks this as an initial snapshot
                            // rather than a user edit.
                            fireValueChangedEvent(componentName, getComponentValue(uiComponent), true);
                        } catch (IllegalAccessException | IllegalArgumentException ex) {
                            ExceptionHandler.handleWithLogOnly(ex, "");
                        } finally {
                            field.setAccessible(accessible);
                        }
                    }
                }
            }
            cClass = cClass.getSuperclass();
        }
    }

    public void processAnnotations(TreeComponentChangeAwareListener parentListener) {
        if (dialog == null) {
            System.out.println("NULL dialog " + this.getClass());
            return;
        }
        // Has to be set before any event is fired, since fireValueChangedEvent calls this listener
        // without a null check.
        this.parentTreeComponentChangeAwareListener = parentListener;
        // Each call creates and attaches a new listener, so calling processAnnotations twice
        // reports one change twice.
        propertyChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                //We just get value of the component
                //whose property has been changed.
                if (evt.getSource() instanceof JComponent) {
                    JComponent uiComponent = (JComponent) evt.getSource();
                    // Looked up by component identity in componentNames, which this method fills
                    // further down.
                    String componentName = componentNames.get(uiComponent);
                    if (valueChanged(uiComponent, evt)) {
                        fireValueChangedEvent(componentName, getComponentValue(uiComponent), false);
                    }
                }
            }
        };

        Class cClass = dialog.getClass();
        while (JABSPresentationObjectGeneric.class.isAssignableFrom(cClass)) {
            Field[] fields = cClass.getDeclaredFields();
            if (fields == null) {
                return;
            }
            for (Field field : fields) {
                if (JComponent.class.isAssignableFrom(field.getType())) {
                    if (field.isAnnotationPresent(ChangeAwareComponent.class)) {
                        boolean accessible = field.isAccessible();
                        try {
                            field.setAccessible(true);
                            // The field has to hold a component already. A null value throws
                            // NullPointerException when the listener is added at the next steps,
                            // and the catch does not cover that.
                            JComponent uiComponent = (JComponent) field.get(dialog);
                            ChangeAwareComponent controlComponent = field.getAnnotation(ChangeAwareComponent.class);
                            String name = controlComponent.componentName();
                            componentNames.put(uiComponent, name);
                            uiComponent.addPropertyChangeListener(propertyChangeListener);
                        } catch (IllegalAccessException | IllegalArgumentException ex) {
                            ExceptionHandler.handleWithLogOnly(ex, "");
                        } finally {
                            field.setAccessible(accessible);
                        }
                    }
                }
            }
            cClass = cClass.getSuperclass();
        }
    }

    private void fireValueChangedEvent(String componentName, Object componentValue, boolean temporary) {
        ComponentValueChangedEvent evt = new ComponentValueChangedEvent();
        evt.setComponentName(componentName);
        evt.setNewValue(componentValue);
        evt.setTemporary(temporary);

        parentTreeComponentChangeAwareListener.componentValueChanged(evt);
    }

    /**
     * Only the property name is checked, so a change to one of these properties fires even when
     * the new value equals the old one.
     */
    private boolean valueChanged(JComponent uiComponent, PropertyChangeEvent evt) {
        boolean b = evt.getPropertyName().equals("text")
                || evt.getPropertyName().equals("selectedItem")
                || evt.getPropertyName().equals("selectedValue");
        return b;
    }

    /**
     * Branches are tried in order and the first match wins. A JABSRadioButton yields a Boolean,
     * while a component of none of these types, such as a JTextField whose "text" change triggered
     * the event, yields null.
     */
    private Object getComponentValue(JComponent uiComponent) {
        if (uiComponent instanceof JABSOptionsComboBox) {
            Object value = ((JABSOptionsComboBox) uiComponent).getSelectedOption();
            return value;
        } else if (uiComponent instanceof JComboBox) {
            Object value = ((JComboBox) uiComponent).getSelectedItem();
            return value;
        } else if (uiComponent instanceof ABSRBBtnGroup) {
            Object value = ((ABSRBBtnGroup) uiComponent).getSelectedValue();
            return value;
        } else if (uiComponent instanceof JABSRadioButton) {
            Object value = ((JABSRadioButton) uiComponent).isSelected();
            return value;
        }
        
        return null;
    }
    private int dialogID;
    private int parentID;
    private String dialogName;
    private JABSPresentationObjectGeneric<T> dialog;
    private boolean hasSaveButton;
    private TreeComponentChangeAwareListener parentTreeComponentChangeAwareListener;
    /**
     * Filled only by processAnnotations and read by its listener.
     */
    private Map<JComponent, String> componentNames = new HashMap<JComponent, String>();
    private PropertyChangeListener propertyChangeListener;
    private boolean hasSpecialEnablementFlag;

    public int getDialogID() {
        return dialogID;
    }

    public int getParentID() {
        return parentID;
    }

    public String getDialogName() {
        return dialogName;
    }

    public JABSPresentationObjectGeneric<T> getDialog() {
        return dialog;
    }

    public void setDialogID(int dialogID) {
        this.dialogID = dialogID;
    }

    public void setParentID(int parentID) {
        this.parentID = parentID;
    }

    public void setDialogName(String dialogName) {
        this.dialogName = dialogName;
    }

    /**
     * Accepts only the compliancy subtype, while the constructor takes any
     * JABSPresentationObjectGeneric.
     */
    public void setDialog(JAbsPresentationObjectForCompliency<T> dialog) {
        this.dialog = dialog;
    }

    public boolean isHasSaveButton() {
        return hasSaveButton;
    }

    public void setHasSaveButton(boolean hasSaveButton) {
        this.hasSaveButton = hasSaveButton;
    }

    @Override
    public String toString() {
        return dialogName;
    }
}
