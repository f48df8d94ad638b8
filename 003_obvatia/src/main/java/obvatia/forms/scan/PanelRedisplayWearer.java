/*
 * Shows where a wearer collects garments: a bank and locker pair, a garment dispenser or a
 * delivery point. A CardLayout panel holds card p1, with the bank and locker fields, and card p2,
 * with one code-and-description field. setWearerEmployment picks the card and the label text. The
 * label and card panel are not added to this JPanel; callers place them through getLabel and
 * getTextPanel.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.WearerEmployment;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PanelRedisplayWearer extends JPanel {
    private CardLayout cardLayout = new CardLayout();
    private JABSRedisplayField txtBank;
    private JABSRedisplayField txtLocker;
    private JABSRedisplayField txtRedisplay;
    private JLabel lblWearerUses;

    private ABSGridBagPanel textPanel;
    private ABSGridBagPanel panelText1;
    private ABSGridBagPanel panelText2;

    WearerEmployment wearerEmployment;

    ABSResourceBundle res = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");

    public PanelRedisplayWearer() {
        textPanel = new ABSGridBagPanel();

        textPanel.setLayout(cardLayout);

        lblWearerUses = new JLabel();
        txtBank = new JABSRedisplayField();
        txtBank.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
        txtLocker = new JABSRedisplayField();
        txtLocker.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

        txtRedisplay = new JABSRedisplayField();

        panelText1 = new ABSGridBagPanel();

        // Bank and locker split the row with weight 0.5 each, while the single field in p2 takes
        // weight 1.0.
        panelText1.addComponent(txtBank, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
        panelText1.addComponent(txtLocker, 1, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);

        panelText2 = new ABSGridBagPanel();

        panelText2.addComponent(txtRedisplay, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 1.0, 1.0);

        textPanel.add(panelText1, "p1");
        textPanel.add(panelText2, "p2");

        lblWearerUses.setText(res.getString("lblDeliveryPoint"));
        // Until a wearer is set, card p2 shows under the delivery point label.
        cardLayout.show(textPanel, "p2");
    }

    public JLabel getLabel() {
        return lblWearerUses;
    }

    public JPanel getTextPanel() {
        return textPanel;
    }

    /**
     * Shows or hides only the label and the card panel, not this panel itself.
     */
    public void setVisible(boolean visible) {
        lblWearerUses.setVisible(visible);
        textPanel.setVisible(visible);
    }

    public void setWearerEmployment(WearerEmployment wEmp) {
        wearerEmployment = wEmp;

        // With no employment, the bank and locker fields are cleared and card p1 is shown.
        if (wEmp == null) {
            txtBank.setText(null);
            txtLocker.setText(null);
            lblWearerUses.setText(res.getString("lblBankLocker"));
            cardLayout.show(textPanel, "p1");
            return;
        }

        // A locker takes precedence over a garment dispenser, which takes precedence over a
        // delivery point, so an employment with both a locker and a dispenser shows the locker.
        // Fields on the hidden card keep their earlier text.
        if (wEmp.getLocker() != null) {
            txtBank.setText(wEmp.getLocker().getBank());
            txtLocker.setText(wEmp.getLocker().getLocker());
            lblWearerUses.setText(res.getString("lblBankLocker"));
            cardLayout.show(textPanel, "p1");
        } else if (wEmp.getGarmentDispenser() != null) {
            lblWearerUses.setText(res.getString("lblGarmentDispenser"));
            txtRedisplay.setText(wEmp.getGarmentDispenser().getCode(), wEmp.getGarmentDispenser().getDescription());
            cardLayout.show(textPanel, "p2");
        } else if (wEmp.getDeliveryPoint() != null) {
            lblWearerUses.setText(res.getString("lblDeliveryPoint"));
            txtRedisplay.setText(wEmp.getDeliveryPoint().getCode(), wEmp.getDeliveryPoint().getDescription());
            cardLayout.show(textPanel, "p2");
        } else {
            txtBank.setText(null);
            txtLocker.setText(null);
            lblWearerUses.setText(res.getString("lblBankLocker"));
            cardLayout.show(textPanel, "p1");
        }
    }

}
