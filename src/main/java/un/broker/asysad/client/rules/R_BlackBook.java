package un.broker.asysad.client.rules;

import so.kernel.client.VisualPage;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_Gsg;
import un.broker.asysad.client.VP_Itm;
import un.broker.asysad.client.VP_ValItm;

/**
 * Shows or hides the black-book icon on the page at the selected tab index of every form, so all
 * forms stay in step.
 */
public class R_BlackBook extends Rule
{
   private VD_asysad vd = null;

   public R_BlackBook( VD_asysad vd )
   {
      this.vd = vd;
   }

   protected void apply( KernelEvent event )
   {
      int index = this.vd.getSelectedForm().getSelectedIndexAtTabbedPane();
      // The event source must be a Boolean; anything else throws ClassCastException.
      boolean visible = ( (Boolean) event.getSource() ).booleanValue(); // on which to show or not black book
      VisualPage trueItm = null;
      for( int i = 0, len = this.vd.countFormsAtTabbedPane(); i < len; i++ )
      {
         trueItm = this.vd.getFormAtTabbedPane( i ).getPageAtTabbedPane( index );
         // make the blackbook icon appear or disappear?
         if( VP_ValItm.class.isInstance( trueItm ) )
            ( (VP_ValItm) trueItm ).setVisibleBlackBook( visible );
         // make the blackbook icon appear or disappear?
         if( VP_Gsg.class.isInstance( trueItm ) )
            ( (VP_Gsg) trueItm ).setVisibleBlackBook( visible );
         // make the blackbook icon appear or disappear?
         if( VP_Itm.class.isInstance( trueItm ) )
            ( (VP_Itm) trueItm ).setVisibleBlackBook( visible );
      }
   }
}
