/*
 * Shows, read only, the process name of one job part in a labelled field, with a table of that
 * part's log lines below it. mapObjectToScreen sets the name and tells the table to populate
 * itself, while mapScreenToObject writes nothing back.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The log lines of one part of a process job (read only): the part's process name on top, its
 * lines below.
 */
public class JProcessLogLines extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProcessLogForm_Res");
    protected JABSRedisplayField txtProcessName;
    protected AbsLogProcessJobLineTable linesTable;

    public JProcessLogLines() {
        super();
    }

    public JProcessLogLines(DataEntryFormIC dataEntryFormIC) {
        super(dataEntryFormIC);
    }

    protected void mapScreenToObject(PersistentObject po) {
        // read only
    }

    protected void mapObjectToScreen(PersistentObject po) {
        // instanceof is false for null and for any other type, so in those cases the name field is
        // cleared to an empty string rather than failing on the cast.
        txtProcessName.setText(po instanceof AbsLogProcessJobPart ? ((AbsLogProcessJobPart) po).getProcessName() : "");
        // populate takes no argument; the table was given this form when jbInit built it.
        linesTable.populate();
    }

    public JComponent getFocusedComponent(int mode) {
        return linesTable;
    }

    protected void jbInit() {
        // Loading the bundle here as well means it is ready even if jbInit is called before the
        // field initializers have run.
        res = ABSResourceBundle.getBundle("ProcessLogForm_Res");
        txtProcessName = new JABSRedisplayField();
        txtProcessName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        linesTable = new AbsLogProcessJobLineTable(this);
        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("colSubProcessName")), 1, 1);
        panel.addComponent(txtProcessName, 1, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        // CENTER gives the lines table all the space left below the name row.
        add(linesTable, BorderLayout.CENTER);
    }
}
