/*
 * Edits a pre-wash days definition: a start date and seven day flags. The flags are shown as seven
 * check boxes labelled with week day names from the default locale. In both mapping methods
 * cbPreWashDays[i] carries flag i+1, so the array order must match the numbering of setPreWashDay1
 * to setPreWashDay7. Saving also attaches the definition to the parent object when that object is
 * a BusinessUnit. Create, load, remove and store go through the plant manager of ProxyAppServer's
 * instance.
 */
package obvatia.forms.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BUPreWashDaysDefinition;
import obvatia.bl.plant.BusinessUnit;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.text.DateFormatSymbols;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Screen for a pre-wash days definition of a business unit: the date it starts from and the days of the week (1 to 7,
 * as the definition numbers them) that are pre-wash days.
 */
public class JPreWashDaysDefinition extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnit_Res");
    protected JABSDateField dfStartDate;
    protected JABSCheckBox[] cbPreWashDays;

    public JPreWashDaysDefinition() {
        super();
        setCurrentObject(new BUPreWashDaysDefinition());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The created ID is written back onto the current object, so remove and store address the
        // new record.
        po.setID(ProxyAppServer.getInstance().getPlantMgr().genericCreate(po));
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getPlantMgr().genericLoad(id, BUPreWashDaysDefinition.class);
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().genericDelete(getCurrentObject().getID(), BUPreWashDaysDefinition.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().genericUpdate(getCurrentObject());
    }

    protected void mapScreenToObject(PersistentObject po) {
        BUPreWashDaysDefinition o = (BUPreWashDaysDefinition) po;
        // The start date is taken from the date field as a SQL date.
        o.setStartDate(dfStartDate.getSQLDate());
        o.setPreWashDay1(cbPreWashDays[0].isSelected());
        o.setPreWashDay2(cbPreWashDays[1].isSelected());
        o.setPreWashDay3(cbPreWashDays[2].isSelected());
        o.setPreWashDay4(cbPreWashDays[3].isSelected());
        o.setPreWashDay5(cbPreWashDays[4].isSelected());
        o.setPreWashDay6(cbPreWashDays[5].isSelected());
        o.setPreWashDay7(cbPreWashDays[6].isSelected());
        // This runs after the day flags. The business unit comes from the parent object, not from
        // any widget, and mapObjectToScreen therefore has nothing to show for it.
        mapBusinessUnit(o);
    }

    protected void mapObjectToScreen(PersistentObject po) {
        BUPreWashDaysDefinition o = (BUPreWashDaysDefinition) po;
        dfStartDate.setDate(o.getStartDate());
        cbPreWashDays[0].setSelected(o.getPreWashDay1());
        cbPreWashDays[1].setSelected(o.getPreWashDay2());
        cbPreWashDays[2].setSelected(o.getPreWashDay3());
        cbPreWashDays[3].setSelected(o.getPreWashDay4());
        cbPreWashDays[4].setSelected(o.getPreWashDay5());
        cbPreWashDays[5].setSelected(o.getPreWashDay6());
        cbPreWashDays[6].setSelected(o.getPreWashDay7());
    }

    public JComponent getFocusedComponent(int mode) {
        return dfStartDate;
    }

    /** The definition belongs to the business unit of the grid. */
    protected void mapBusinessUnit(BUPreWashDaysDefinition o) {
        // instanceof is false for a null parent too, so with no parent, or a parent of another
        // type, the definition keeps the business unit it already had.
        if (getParentObject() instanceof BusinessUnit) {
            o.setBusinessUnit((BusinessUnit) getParentObject());
        }
    }

    protected void jbInit() {
        // res is read here because jbInit runs from the super constructor, before field initializers
        res = ABSResourceBundle.getBundle("BusinessUnit_Res");
        dfStartDate = new JABSDateField();

        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("lblStartDate")), 1, 1);
        panel.addComponent(dfStartDate, 1, 2);
        // the days by the names of the week days, as the definitions' table heads them when a day has no text
        String[] weekDays = new DateFormatSymbols().getWeekdays();
        // There are seven boxes; index 0 to 6 holds days 1 to 7.
        cbPreWashDays = new JABSCheckBox[7];
        for (int day = 1; day <= 7; day++) {
            cbPreWashDays[day - 1] = new JABSCheckBox();
            // ABSUtil turns the definition's day number into the index used for the getWeekdays
            // array, whose entries 1 to 7 hold the names from Sunday to Saturday and whose entry 0
            // is empty.
            cbPreWashDays[day - 1].setText(weekDays[ABSUtil.fromABSToJavaDayOfWeek(day)]);
            // Day d goes in grid row d + 1, so day 1 is in row 2 and day 7 in row 8, below the
            // start date in row 1. Each box sits in column 2 with no label beside it.
            panel.addComponent(cbPreWashDays[day - 1], day + 1, 2);
        }
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
    }
}
