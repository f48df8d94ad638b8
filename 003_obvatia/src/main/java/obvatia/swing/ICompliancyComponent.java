/*
 * Defines components whose editability follows a compliance rule tied to a contract field. A
 * static helper merges the requested enabled flag with that rule and sets an explanatory tooltip
 * when the rule blocks editing.
 */
package obvatia.swing;

import obvatia.bl.contract.IContractFields;
import obvatia.dto.contract.ComplianceRuleDTO;

import javax.swing.JComponent;

public interface ICompliancyComponent {
    void setComplianceRuleDTO(ComplianceRuleDTO complianceRuleDTO);
    IContractFields.FIELDS getCompliancyContractField();
    void setCompliancyContractField(IContractFields.FIELDS compliancyContractField);
    static boolean setEnabled(JComponent jComponent, boolean aFlag, ComplianceRuleDTO complianceRuleDTO) {
        // Cleared first so that a tooltip from an earlier blocked state does not linger.
        jComponent.setToolTipText(null);
        if (complianceRuleDTO != null && complianceRuleDTO.getComplianceRule()!=null) {
            // rule 0: always editable; rule 1: editable only within the same user group
            boolean isFieldEnabled = complianceRuleDTO.getComplianceRule().intValue() == 0||(complianceRuleDTO.getComplianceRule().intValue() == 1&&complianceRuleDTO.isSameUserGroup());
            if (!isFieldEnabled && aFlag) {
                jComponent.setToolTipText(complianceRuleDTO.getComplianceRuleToolTip());
            }
            // Rule values other than 0 and 1 disable the field. The caller applies the result: for
            // example, true with rule 1 and a different group gives false, and a null rule leaves
            // the flag as passed.
            aFlag = aFlag && isFieldEnabled;
        }
        return aFlag;
    }

}
