package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;
import obvatia.forms.plant.PlantComboBox;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The machines of a plant: the plant is chosen on top, its machines are listed below.
 */
public class JMachinesPerPlant extends JABSPresentationObject {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Machine_Res");
    protected PlantComboBox cmbPlant;
    protected MachineTable machineTable;

    protected void mapScreenToObject(PersistentObject po) {
        // the rows are kept by the grid
    }

    protected void mapObjectToScreen(PersistentObject po) {
        machineTable.populate();
    }

    public JComponent getFocusedComponent(int mode) {
        return cmbPlant;
    }

    protected void jbInit() {
        res = ABSResourceBundle.getBundle("Machine_Res");
        cmbPlant = PlantComboBox.createComboBox(false);
        cmbPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // the grid lists the rows of the plant chosen here
        cmbPlant.addActionListener(e -> {
            if (cmbPlant.getSelectedItem() instanceof Plant) {
                setCurrentObject((Plant) cmbPlant.getSelectedItem());
            }
        });
        machineTable = new MachineTable(this);
        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(new JLabel(res.getString("lblPlant")), 1, 1);
        panel.addComponent(cmbPlant, 1, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        add(machineTable, BorderLayout.CENTER);
    }
}
