/*
 * Shows one packing note as a single grid row: note number, department, distribution point,
 * delivery date and a remove button. Pressing remove takes the note out of the shared
 * PackingNotesInBulkForMultiReadScanContainer instance and then passes the same event to the
 * listener given by the creator, so the owner can rebuild its list. The creator also decides
 * whether the remove button starts enabled and whether the row is highlighted as a date warning.
 */
package obvatia.forms.scan;

import obvatia.bl.delivery.PackingNote;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

@SuppressWarnings("serial")
public class PackingNoteShipmentPanel extends ABSGridBagPanel {

    private PackingNote pn;

    private JLabel lblPackingNote;
    private JLabel lblDepartment;
    private JLabel lblCP;
    private JLabel lblDeliveryDate;
    private JABSButton btnRemove;

    private ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadShipment_Res");

    /**
     * Dates appear as two-digit day, two-digit month and four-digit year joined by hyphens, and
     * every row shares this one formatter.
     */
    private static final SimpleDateFormat simpleDateFormater = new SimpleDateFormat("dd-MM-yyyy");

    public static final Font LABELS_FONT = new Font(ABSSettings.getABSFontName(), Font.PLAIN, 18);

    private ActionListener removeListener;

    public PackingNoteShipmentPanel(PackingNote pn, ActionListener removeListener, boolean actionButtonsEnabled, boolean dateWarning) {
        super();

        this.removeListener = removeListener;

        this.pn = pn;

        // A date warning changes only the background colour; the labels stay the same.
        if (dateWarning)
            this.setBackground(ABSStyleProperties.NEW_CARROT_COLOR);

        initComponents();

        // This must run after initComponents, because btnRemove is created there.
        enableActionButtons(actionButtonsEnabled);
    }

    private void initComponents() {
        lblPackingNote = new JLabel(String.valueOf(pn.getNoteNumber()));
        lblPackingNote.setFont(LABELS_FONT);
        lblPackingNote.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        lblPackingNote.setPreferredSize(new Dimension(150, 30));

        // The department and distribution point labels read "number | description". The note, its
        // department, its distribution point and its delivery date must all be non-null at this
        // point.
        lblDepartment = new JLabel(String.valueOf(pn.getDepartment().getNumber()) + " | " + pn.getDepartment().getDescription());
        lblDepartment.setFont(LABELS_FONT);
        lblDepartment.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        lblDepartment.setPreferredSize(new Dimension(190, 30));

        lblCP = new JLabel(
                String.valueOf(pn.getDistributionPoint().getDistributionPointNumber()) + " | " + pn.getDistributionPoint().getDescription());
        lblCP.setFont(LABELS_FONT);
        lblCP.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        lblCP.setPreferredSize(new Dimension(200, 30));

        lblDeliveryDate = new JLabel(simpleDateFormater.format(pn.getDeliveryDate()));
        lblDeliveryDate.setFont(LABELS_FONT);
        lblDeliveryDate.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        lblDeliveryDate.setPreferredSize(new Dimension(180, 30));

        btnRemove = new JABSButton(false);
        btnRemove.setText(res.getString("btnRemove"));
        btnRemove.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Delete.gif"));
        btnRemove.addActionListener(this::removeAction);

        // All five parts sit in row 1, in columns 1 to 5 in reading order.
        addComponent(lblPackingNote, 1, 1, 1, 1);
        addComponent(lblDepartment, 1, 2, 1, 1);
        addComponent(lblCP, 1, 3, 1, 1);
        addComponent(lblDeliveryDate, 1, 4, 1, 1);
        addComponent(btnRemove, 1, 5, 1, 1);
    }

    public void enableActionButtons(boolean enabled) {
        btnRemove.setEnabled(enabled);
    }

    private void removeAction(ActionEvent ev) {
        // The note leaves the container before the listener runs, so the listener sees the updated
        // contents; removeListener must be non-null.
        PackingNotesInBulkForMultiReadScanContainer.getInstance().removePackingNote(pn);

        removeListener.actionPerformed(ev);
    }
}
