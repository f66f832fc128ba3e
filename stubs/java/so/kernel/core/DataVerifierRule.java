/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): runs a rule as
 * a verification; an error it sets stops the final action.
 */
package so.kernel.core;

public class DataVerifierRule extends Rule {

    private final RuleInterface rule;

    public DataVerifierRule(RuleInterface rule) {
        this.rule = rule;
    }

    public RuleInterface getRule() { return rule; }

    public void apply(KernelEvent e) {
        rule.execute(e);
    }
}
