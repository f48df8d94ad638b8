package obvatia.forms.delivery;

import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

import javax.swing.JLabel;

/**
 * Okno do podania procentu, o jaki zostaną zmniejszone ilości w ReduceQuantitiesTable.
 */
public class ReducePercentageForm extends ABSSelectionDialog {

	private ABSResourceBundle res;
	protected JABSFaddingLabel titleReducePercentage;
	private JLabel lblReductionPercentage;
	private JABSSpinField sfReductionPercentage;
	
	ReduceQuantitiesTable reduceQuantitiesTable;
	/**
	 * Konstruktor okna
	 */
	public ReducePercentageForm() {
		// With no table given, actionOk cannot be used on a dialog built this way.
		super(MainFrame.getInstance(),false,false,"");
	}
	/**
	 * Konstruktor okna
	 * 
	 * @param frame
	 * @param title
	 * @param reduceQuantitiesTable
	 *            - tabela, w której zostaną zmniejszone ilości
	 */
	public ReducePercentageForm(Frame frame, String title, ReduceQuantitiesTable reduceQuantitiesTable) {
		super(frame, false,true,title);
		this.reduceQuantitiesTable = reduceQuantitiesTable;
	}

	/**
	 * Inicjalizacja głównej części okna np. pola edytowalne
	 * @throws Exception
	 */
	public void initializeMainPanel() throws Exception {
		// wczytanie zasobów do mapy - zasoby w zależności od komputera mogą być inne np. dla innych języków
		res = ABSResourceBundle.getBundle("LinenSmoothener_Res");

		titleFaddingLabel = new JABSFaddingLabel();
		titleFaddingLabel.setText(res.getString("titleReducePercentage"));
		
		lblReductionPercentage = new JLabel();
		lblReductionPercentage.setText(res.getString("lblReductionPercentage"));
		
		sfReductionPercentage = new JABSSpinField();
		// The percentage is limited to 0 through 100 and cannot be empty.
		sfReductionPercentage.setMinMaxValues(0, 100);
		sfReductionPercentage.setNotNull(true);
		sfReductionPercentage.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
		// Gives the spinner the label text as its accessible name, since it has no setLabelFor
		// link.
		sfReductionPercentage.getAccessibleContext().setAccessibleName(lblReductionPercentage.getText());
		
		// utworzenie panelu, gdzie umieszczone zostaną pola i do niego dołączony zostanie panel z tytułem okna umieszczony w absSelectionDialog
		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblReductionPercentage, 1, 1);
		mainPanel.addComponent(sfReductionPercentage, 1, 2);
	}
	
	/**
	 * Reduces the table's quantities by the chosen percentage straight away, then closes the
	 * dialog.
	 */
	public boolean actionOk() {
		reduceQuantitiesTable.reducePercentage(sfReductionPercentage.getIntValue());
		return true; 
	}	
}
