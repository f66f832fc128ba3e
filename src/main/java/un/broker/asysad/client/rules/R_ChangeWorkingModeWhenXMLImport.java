/*
 * Keeps the D_asysad document given at construction; apply has an empty body, so firing this rule
 * does nothing.
 */
package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

public class R_ChangeWorkingModeWhenXMLImport extends Rule
{
   private D_asysad doc;

   public R_ChangeWorkingModeWhenXMLImport( D_asysad doc )
   {
      this.doc = doc;
   }

   protected void apply( KernelEvent e )
   {
   }
}
