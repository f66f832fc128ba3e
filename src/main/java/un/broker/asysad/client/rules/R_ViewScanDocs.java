/*
 * Declares a rule with no members of its own, so all its behaviour comes from Rule.
 */
package un.broker.asysad.client.rules;

import so.kernel.core.Rule;

public class R_ViewScanDocs extends Rule{

}
