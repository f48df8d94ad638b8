/*
 * Displays one flag as a panel whose background takes the flag's colour, with the description in
 * large centred text and the free text, code and start date in a strip below. The constructor
 * builds the labels once and setFlag refills them, so one view can be reused for a sequence of
 * flags.
 */
package obvatia.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.pwb.UniqueResidentialItemFlag;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.awt.Font;
import java.text.DateFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel showing a flag's description, free text, code and start date
 */
public class FlagView extends JPanel {

    private JLabel lblDescription;
    private JLabel lblFreeText;
    private JLabel lblCode;
    private JLabel lblStartDate;
    /**
     * Medium-length date style in the default locale, used only for a unique item flag's start
     * date.
     */
    private DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);

    /**
     * The description fills the centre; the bottom strip puts free text above, the code on the
     * left and the start date on the right. The strip is not opaque, so the flag colour set on the
     * outer panel shows behind it too.
     */
    public FlagView() {
        lblDescription = new JLabel();
        lblDescription.setFont(new Font(ABSSettings.getABSFontName(), Font.BOLD, 30));
        lblDescription.setHorizontalAlignment(JLabel.CENTER);

        lblFreeText = new JLabel();
        lblFreeText.setFont(new Font(ABSSettings.getABSFontName(), Font.BOLD, 18));
        lblFreeText.setHorizontalAlignment(JLabel.CENTER);

        lblCode = new JLabel();
        lblCode.setFont(new Font(ABSSettings.getABSFontName(), Font.BOLD, 12));
        lblCode.setHorizontalAlignment(JLabel.LEFT);

        lblStartDate = new JLabel();
        lblStartDate.setFont(new Font(ABSSettings.getABSFontName(), Font.BOLD, 12));
        lblStartDate.setHorizontalAlignment(JLabel.RIGHT);

        this.setLayout(new BorderLayout());
        this.add(lblDescription, BorderLayout.CENTER);
        JPanel innerPanel = new JPanel();
        innerPanel.setOpaque(false);
        innerPanel.setLayout(new BorderLayout());
        innerPanel.add(lblFreeText, BorderLayout.NORTH);
        innerPanel.add(lblCode, BorderLayout.WEST);
        innerPanel.add(lblStartDate, BorderLayout.EAST);
        this.add(innerPanel, BorderLayout.SOUTH);
    }

    /**
     * Free text and start date are blanked first so nothing from the previously shown flag
     * survives when the new flag is of a type that does not set them. The colour comes from the
     * flag's hex value and the description from the current language, shown empty when the flag
     * has no description for that language.
     */
    public void setFlag(Flag flag) {
        setBackground(ABSUtil.getColorFromHexaValue(flag.getColor()));
        DescriptionObject dobj = flag.getDescription(ABSSettings.getCurrentLanguage());
        lblDescription.setText(dobj == null ? "" : dobj.getDescription());
        lblFreeText.setText("");
        lblCode.setText(flag.getCode());
        lblStartDate.setText("");

        // Only unique item flags set the start date; for other flags the label stays
        // empty.
        if (flag instanceof UniqueItemFlag) {
            UniqueItemFlag uif = (UniqueItemFlag) flag;
            lblFreeText.setText(uif.getFreeText());
            lblStartDate.setText(df.format(uif.getStartDate()));
        }
        // Residential item flags get their free text here but no start date, so their date label
        // stays blank.
        if (flag instanceof UniqueResidentialItemFlag) {
            UniqueResidentialItemFlag uif = (UniqueResidentialItemFlag) flag;
            lblFreeText.setText(uif.getFreeText());
        }
    }
}
