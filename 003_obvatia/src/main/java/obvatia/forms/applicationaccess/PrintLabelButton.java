package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.garment.LabelLayout;
import obvatia.swing.button.JABSButton;

import java.awt.Frame;

import javax.swing.SwingUtilities;

/**
 * A button that prints a label: openDialog shows the label preview for an object on the label
 * printer set on the button.
 */
public class PrintLabelButton extends JABSButton {

    /** whether the label is looked up by code or by name, as PrintLabelPreviewDialog takes it */
    private int labelTypeCodeOrName;
    /** the kind of label in the print queue, 0 when the preview decides */
    private int labelType;
    private LabelPrinter labelPrinter;

    /** @param withinToolBar whether the button stands in a toolbar */
    public PrintLabelButton(boolean withinToolBar) {
        super(withinToolBar);
    }

    /** @param labelTypeCodeOrName whether the label is looked up by code or by name */
    public PrintLabelButton(int labelTypeCodeOrName) {
        super();
        this.labelTypeCodeOrName = labelTypeCodeOrName;
    }

    public void setLabelType(int labelType) {
        this.labelType = labelType;
    }

    public void setLabelPrinter(LabelPrinter labelPrinter) {
        this.labelPrinter = labelPrinter;
    }

    /** Shows the label preview of the object, to print the quantity of labels with the layout. */
    public void openDialog(PersistentObject po, LabelLayout labelLayout, int quantity) {
        Frame owner = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
        PrintLabelPreviewDialog dialog = new PrintLabelPreviewDialog(owner, po, labelTypeCodeOrName, labelPrinter,
                labelLayout, quantity, false);
        if (labelType > 0) {
            dialog.setPrintQueueLabelType(labelType);
        }
        dialog.setVisible(true);
    }
}
