/*
 * Hosts the characteristics table and the characteristics templates table, each on its own tab.
 * The form has no object of its own: load returns null, and store, create and remove do nothing.
 * populateTables fills both tables, and every edit is stored by the tables themselves.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;

/**
 * The characteristics and their templates, each in a tab of its own; the tables store what their dialogs change.
 */
public class JCharacteristics extends JABSPresentationObject
{
    CharacteristicsTable characteristicsTable;
    CharacteristicsTemplatesTable templatesTable;

    /**
     * Always reports mode 2: the tables work on their own rows.
     */
    public int getMode()
    {
        return 2;
    }

    protected void mapObjectToScreen(PersistentObject po)
    {
    }

    protected void mapScreenToObject(PersistentObject po)
    {
    }

    public PersistentObject load(long oID)
    {
        return null;
    }

    public void store()
    {
    }

    public void create()
    {
    }

    public void remove()
    {
    }

    protected void jbInit()
    {
        ABSResourceBundle res = ABSResourceBundle.getBundle("Characteristics_Res");
        // Both tables are built with this form as their owner.
        characteristicsTable = new CharacteristicsTable(this);
        templatesTable = new CharacteristicsTemplatesTable(this);
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab(res.getString("Characteristics"), characteristicsTable);
        tabbedPane.addTab(res.getString("Title"), templatesTable);
        setLayout(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
    }

    public void populateTables()
    {
        // The characteristics are populated before the templates.
        characteristicsTable.populate();
        templatesTable.populate();
    }
}
