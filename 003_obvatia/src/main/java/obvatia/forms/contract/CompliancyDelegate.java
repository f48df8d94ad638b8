package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCompliancy;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.swing.ICompliancyField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSStyleProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;

/**
 * Holds the compliancy data of one contract for its forms: the contract's compliancy rules and,
 * once loaded, the field values of the customers that use the contract. The compliancy labels,
 * the customer tables and the component buttons read the state of a field from here.
 * <p>
 * Rule values: 999 not in contract, 0 suggested, 1 enforced but overrulable, 2 enforced.
 */
public class CompliancyDelegate {

	/** Compliancy shown by a label, from the strongest to the weakest. */
	public enum COMPLIANCY {
		NOT_COMPLIANT, COMPLIANT, OVERRULABLE, SUGGESTED, NOT_IN_CONTRACT
	}

	public static final int RULE_SUGGESTED = 0;
	public static final int RULE_OVERRULABLE = 1;
	public static final int RULE_ENFORCED = 2;
	public static final int RULE_NOT_IN_CONTRACT = 999;

	private static final int ICON_SIZE = 12;
	private static final Map<COMPLIANCY, ImageIcon> ICONS = new EnumMap<>(COMPLIANCY.class);
	private static final Map<COMPLIANCY, ImageIcon> GRAY_ICONS = new EnumMap<>(COMPLIANCY.class);

	private Contract contract;
	private List<ContractCompliancy> contractCompliancyList = new ArrayList<>();
	private List<DTOCustomerContractCompliancy> customers;
	private JContract parentPresentationObject;
	private Map<Integer, JABSButton> generalButtonsList = new HashMap<>();
	private int mode;
	private int accessLevel;

	/**
	 * @return the compliancy of a rule: a rule that is kept by every customer keeps its own
	 *         compliancy, an enforced rule (1 or 2) that some customer does not keep is not
	 *         compliant
	 */
	public static COMPLIANCY calculateCompliancy(int contractCompliancyRule, boolean isSameValueForAllCustomers) {
		switch (contractCompliancyRule) {
			case RULE_NOT_IN_CONTRACT:
				return COMPLIANCY.NOT_IN_CONTRACT;
			case RULE_SUGGESTED:
				return COMPLIANCY.SUGGESTED;
			case RULE_OVERRULABLE:
				return isSameValueForAllCustomers ? COMPLIANCY.OVERRULABLE : COMPLIANCY.NOT_COMPLIANT;
			default:
				return isSameValueForAllCustomers ? COMPLIANCY.COMPLIANT : COMPLIANCY.NOT_COMPLIANT;
		}
	}

	/** @return a round icon in the colour of the compliancy */
	public static synchronized ImageIcon getCompliancyIcon(COMPLIANCY compliancy) {
		return ICONS.computeIfAbsent(compliancy, c -> new ImageIcon(paintIcon(getColor(c))));
	}

	/** @return the icon of the compliancy in gray, as the legend of the rule options shows it */
	public static synchronized ImageIcon getGrayIcon(COMPLIANCY compliancy) {
		return GRAY_ICONS.computeIfAbsent(compliancy,
				c -> new ImageIcon(GrayFilter.createDisabledImage(getCompliancyIcon(c).getImage())));
	}

	private static Color getColor(COMPLIANCY compliancy) {
		switch (compliancy) {
			case NOT_COMPLIANT:
				return ABSStyleProperties.NEW_RED_COLOR;
			case COMPLIANT:
				return ABSStyleProperties.NEW_GREEN_COLOR;
			case OVERRULABLE:
				return ABSStyleProperties.NEW_YELLOW_COLOR;
			case SUGGESTED:
				return ABSStyleProperties.freshBlue;
			default:
				return Color.WHITE;
		}
	}

	private static BufferedImage paintIcon(Color color) {
		BufferedImage img = new BufferedImage(ICON_SIZE, ICON_SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(color);
		g.fillOval(1, 1, ICON_SIZE - 2, ICON_SIZE - 2);
		g.setColor(Color.DARK_GRAY);
		g.drawOval(1, 1, ICON_SIZE - 3, ICON_SIZE - 3);
		g.dispose();
		return img;
	}

	/**
	 * @return the strongest compliancy of the list (see {@link COMPLIANCY}), or null when the
	 *         list holds none
	 */
	public COMPLIANCY getGeneralCompliancy(List<COMPLIANCY> list) {
		COMPLIANCY general = null;
		for (COMPLIANCY c : list) {
			if (c != null && (general == null || c.ordinal() < general.ordinal())) {
				general = c;
			}
		}
		return general;
	}

	/** @return the rule of the contract for the field with this internal name, or null */
	public ContractCompliancy getContractCompliancy(String internalName) {
		for (ContractCompliancy cc : contractCompliancyList) {
			if (cc.getContractAttribute() != null && internalName != null
					&& internalName.equals(cc.getContractAttribute().getInternalName())) {
				return cc;
			}
		}
		return null;
	}

	/**
	 * Compares the value of every customer with the field's value and keeps the result per
	 * customer, so the customer tables can show it.
	 *
	 * @return true when every customer has the field's value
	 */
	public boolean checkIfFieldIsCompliantForAllCustomers(ICompliancyField field) {
		boolean compliantForAll = true;
		if (customers == null) {
			return true;
		}
		String name = field.getComponentName();
		for (DTOCustomerContractCompliancy customer : customers) {
			boolean compliant = field.isCompliant(customer.getFieldValue(name));
			customer.getFieldCompliancy().put(name, compliant);
			compliantForAll &= compliant;
		}
		return compliantForAll;
	}

	/**
	 * @return the state of one customer for one field, as the JContractCompliancyRule
	 *         COMPLIANCY_STATUS_* values: not in contract without a rule or without loaded data,
	 *         unknown for a customer that is not loaded, suggested for a suggested rule, and
	 *         compliant, overruled or not compliant after the customer's compared value
	 */
	public int getCompliancyStatus(String internalName, long customerNumber) {
		ContractCompliancy cc = getContractCompliancy(internalName);
		if (cc == null || cc.getCompliancyRule() == RULE_NOT_IN_CONTRACT || customers == null) {
			return JContractCompliancyRule.COMPLIANCY_STATUS_NOT_IN_CONTRACT;
		}
		for (DTOCustomerContractCompliancy customer : customers) {
			if (customer.getNumber() == customerNumber) {
				if (cc.getCompliancyRule() == RULE_SUGGESTED) {
					return JContractCompliancyRule.COMPLIANCY_STATUS_CONTRACT_SUGGESTED;
				}
				Boolean compliant = customer.getFieldCompliancy().get(internalName);
				if (compliant == null || compliant.booleanValue()) {
					return JContractCompliancyRule.COMPLIANCY_STATUS_COMPLIANT;
				}
				return cc.getCompliancyRule() == RULE_OVERRULABLE ? JContractCompliancyRule.COMPLIANCY_STATUS_OVERRULED
						: JContractCompliancyRule.COMPLIANCY_STATUS_NOT_COMPLIANT;
			}
		}
		return JContractCompliancyRule.COMPLIANCY_STATUS_UNKNOWN;
	}

	/** @return a delegate of the same contract, rules and settings, that holds its own data */
	public CompliancyDelegate makeCopy() {
		CompliancyDelegate copy = new CompliancyDelegate();
		copy.contract = contract;
		copy.contractCompliancyList = contractCompliancyList;
		copy.customers = null;
		copy.parentPresentationObject = parentPresentationObject;
		copy.generalButtonsList = generalButtonsList;
		copy.mode = mode;
		copy.accessLevel = accessLevel;
		return copy;
	}

	/** Forgets the loaded customer data; the labels show gray icons until it is loaded again. */
	public void reset() {
		customers = null;
	}

	/** @return whether the customers' data has been loaded */
	public boolean isDataAvailable() {
		return customers != null;
	}

	public void setData(List<DTOCustomerContractCompliancy> customersList) {
		this.customers = customersList;
	}

	/** @return the loaded customers, empty when none are loaded */
	public List<DTOCustomerContractCompliancy> getAllCustomers() {
		return customers == null ? Collections.emptyList() : customers;
	}

	public List<ContractCompliancy> getContractCompliancyList() {
		return contractCompliancyList;
	}

	/** A null list counts as a contract without rules. */
	public void setContractCompliancyList(List<ContractCompliancy> contractCompliancyList) {
		this.contractCompliancyList = contractCompliancyList == null ? new ArrayList<>() : contractCompliancyList;
	}

	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public JContract getParentPresentationObject() {
		return parentPresentationObject;
	}

	public void setParentPresentationObject(JContract parentPresentationObject) {
		this.parentPresentationObject = parentPresentationObject;
	}

	/** @return the buttons of the contract's components, by component code */
	public Map<Integer, JABSButton> getGeneralButtonsList() {
		return generalButtonsList;
	}

	public void setGeneralButtonsList(Map<Integer, JABSButton> generalButtonsList) {
		this.generalButtonsList = generalButtonsList;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getAccessLevel() {
		return accessLevel;
	}

	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
	}
}
