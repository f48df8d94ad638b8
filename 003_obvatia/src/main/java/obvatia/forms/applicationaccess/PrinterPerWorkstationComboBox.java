/*
 * A combo box listing the names of the print services that the Java print API finds on this
 * machine. createComboBox collects them once into a PrinterPerWorkstationComboModel; with no
 * services installed the list is empty.
 */
package obvatia.forms.applicationaccess;

import obvatia.models.applicationaccess.PrinterPerWorkstationComboModel;
import obvatia.swing.JABSComboBox;

import java.util.ArrayList;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class PrinterPerWorkstationComboBox extends JABSComboBox {

    PrinterPerWorkstationComboModel model;
    
    public PrinterPerWorkstationComboBox(PrinterPerWorkstationComboModel model) {
        super(model);
        this.model = model;
    }
    
    public static PrinterPerWorkstationComboBox createComboBox() {
        ArrayList dataListNames = new ArrayList();
        String tName = "";
        // A null flavor and null attributes ask for every print service, not only those for one
        // document type.
        PrintService[] pServices =
            PrintServiceLookup.lookupPrintServices(null, null);
        for  (int i = 0; i < pServices.length ; i++) { 
            tName = pServices[i].getName();
            dataListNames.add(tName);
        }
        
        PrinterPerWorkstationComboModel printerModel = new PrinterPerWorkstationComboModel();
        printerModel.setDataArray(dataListNames);
          
        return new PrinterPerWorkstationComboBox(printerModel);
    }
}
