/*
 * Adds compliancy tracking to a presentation form. Once a delegate is set, the Swing container
 * tree is walked and every JABSCompliancyLabel found gets that delegate, has its current
 * compliancy recorded and is watched for "icon" changes. When a watched label's icon changes, its
 * recorded value is refreshed and the parent form, cast to TreeDialog, is asked to update its tree
 * component. getGeneralCompliancy passes all recorded values to the delegate to combine into one
 * result. Separately, per-component maps hold values keyed by the name of a related component, and
 * a class-keyed map is exposed for synchronized values.
 */
package obvatia.swing;

import obvatia.bl.PersistentObject;
import obvatia.forms.TreeDialog;
import obvatia.forms.contract.CompliancyDelegate;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Абстрактный класс - наследник JABSPresentationObjectGeneric который предоставляет функциональность
 * обработки лейблов с compliancy.
 */
public abstract class JAbsPresentationObjectForCompliency<T extends PersistentObject>
        extends JABSPresentationObjectGeneric<T> implements TreeComponentChangeAwareListener {

    /**
     * Stays null until setCompliancyDelegate gets a non-null value; while it is null,
     * getGeneralCompliancy returns null.
     */
    protected CompliancyDelegate delegate;
    /**
     * Built only on the first non-null delegate. A later call with another delegate does not
     * rescan, so labels found earlier keep the delegate they were given then.
     */
    protected HashMap<JABSCompliancyLabel, CompliancyDelegate.COMPLIANCY> registeredLabels;

    public void synchronizeWithOtherComponents() {

    }

    /**
     * Набор компонентов формы можно представить в виде дерева.
     * Данный объект хранит для компонента значения, связанные с другими (зависимыми) компонентами,
     * по имени связанного компонента.
     */
    protected Map<JComponent, Map<String, Object>> uiComponentRelationship;

    /**
     * Replaced wholesale by the setter rather than merged.
     */
    private Map<Class, Object> componentValueSynchronizingArea;

    {
        uiComponentRelationship = new HashMap<>();
        // The instance initializer runs before every constructor body below. The field's later
        // declaration has no initializer, so this assignment is kept.
        compliencyListener = new CompliencyPropertyChangeListener();
        componentValueSynchronizingArea = new HashMap<>();
    }

    public JAbsPresentationObjectForCompliency() {
        super();
    }

    public JAbsPresentationObjectForCompliency(int mode) {
        super(mode);
    }

    public JAbsPresentationObjectForCompliency(int mode, int accessLevel) {
        super(mode, accessLevel);
    }

    public JAbsPresentationObjectForCompliency(DataEntryFormIC dataEntryFormIC) {
        super(dataEntryFormIC);
    }

    public JAbsPresentationObjectForCompliency(int mode, int accessLevel, DataEntryFormIC dataEntryFormIC) throws RuntimeException {
        super(mode, accessLevel, dataEntryFormIC);
    }

    public void setCompliancyDelegate(CompliancyDelegate delegate) {
        this.delegate = delegate;
        if (this.delegate != null) {
            if (this.registeredLabels == null) {
                this.registeredLabels = getRegisteredLabels(this);
            }
        }
    }

    /**
     * Creates the inner map on first use, and a repeated name overwrites the earlier value. For
     * example, calling it with "x" and 1, then "x" and 2, leaves 2.
     */
    protected void setInitialValue(JComponent comp, String relatedComponentName, Object value) {
        Map<String, Object> rbFixedMap = uiComponentRelationship.get(comp);
        if (rbFixedMap == null) {
            rbFixedMap = new HashMap<>();
        }
        rbFixedMap.put(relatedComponentName, value);
        uiComponentRelationship.put(comp, rbFixedMap);
    }

    /**
     * Returns null when nothing was set for that name. As a side effect, it stores an empty map
     * for a component it has not seen before.
     */
    protected Object getRelatedValueForComponent(JComponent comp, String relatedComponentName) {
        Map<String, Object> rbFixedMap = uiComponentRelationship.get(comp);
        if (rbFixedMap == null) {
            rbFixedMap = new HashMap<>();
            uiComponentRelationship.put(comp, rbFixedMap);
        }
        Object val = rbFixedMap.get(relatedComponentName);
        return val;
    }

    private void updateCompliencyRuleForLabel(JABSCompliancyLabel compliancyLabel) {
        // Overwrites the label's entry with its current compliancy, so the next
        // getGeneralCompliancy sees the new value.
        this.registeredLabels.put(compliancyLabel, compliancyLabel.getCompliancy());
    }

    /**
     * Labels are not searched further, but any other Container is, so nested panels are covered.
     * Each call adds the listener to every label again, so scanning the same tree twice makes one
     * icon change report twice.
     */
    protected HashMap<JABSCompliancyLabel, CompliancyDelegate.COMPLIANCY> getRegisteredLabels(Container container) {
        HashMap<JABSCompliancyLabel, CompliancyDelegate.COMPLIANCY> compliancyList = new HashMap<>();
        Component[] componentList = container.getComponents();

        for (Component javaComp : componentList) {
            if (javaComp instanceof JABSCompliancyLabel) {
                JABSCompliancyLabel compliancyLabel = (JABSCompliancyLabel) javaComp;
                compliancyLabel.setDelegate(delegate);
                compliancyList.put(compliancyLabel, compliancyLabel.getCompliancy());
                compliancyLabel.addPropertyChangeListener(compliencyListener);
            } else if (javaComp instanceof Container) {
                compliancyList.putAll(getRegisteredLabels((Container) javaComp));
            }
        }
        return compliancyList;
    }

    public CompliancyDelegate.COMPLIANCY getGeneralCompliancy() {
        if (this.delegate == null || this.registeredLabels == null) {
            return null;
        }
        // The list order follows HashMap iteration, not the layout order of the labels.
        List<CompliancyDelegate.COMPLIANCY> list = new ArrayList<>(this.registeredLabels.values());
        CompliancyDelegate.COMPLIANCY generatedValue = delegate.getGeneralCompliancy(list);
        return generatedValue;
    }

    protected transient CompliencyPropertyChangeListener compliencyListener;

    private class CompliencyPropertyChangeListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            // Only icon changes count, and events from any other source or property are ignored.
            if (evt != null
                    && "icon".equals(evt.getPropertyName())
                    && evt.getSource() instanceof JABSCompliancyLabel) {
                JABSCompliancyLabel label = (JABSCompliancyLabel) evt.getSource();
                updateCompliencyRuleForLabel(label);

                // Throws ClassCastException if the parent form is not a TreeDialog.
                TreeDialog treeDialog = (TreeDialog) getParentDataEntryForm();
                treeDialog.updateTreeComponent();
            }
        }
    }

    public void componentValueChanged(ComponentValueChangedEvent evt) {
    }
    
    /**
     * Méthode usée pour définir ou obtenir l'ensemble des valeurs de composants synchronisées.
     */
    public Map<Class, Object> getComponentValueSynchronizingArea() {
        return componentValueSynchronizingArea;
    }

    /**
     * Méthode usée pour définir ou obtenir l'ensemble des valeurs de composants synchronisées.
     */
    public void setComponentValueSynchronizingArea(Map<Class, Object> componentValuesSynchronizingArea) {
        // Keeps the caller's map reference itself, so later changes made through either side are
        // shared.
        this.componentValueSynchronizingArea = componentValuesSynchronizingArea;
    }
   
}
