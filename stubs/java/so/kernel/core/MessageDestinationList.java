/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): several data
 * that share one message.
 */
package so.kernel.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageDestinationList implements MessageDestination {

    private final List<Data> data = new ArrayList<>();

    public MessageDestinationList(MessageDestination... list) {
        for (MessageDestination m : list) if (m != null) data.addAll(Arrays.asList(m.getDestinations()));
    }

    public Data getShadowSource() { return data.isEmpty() ? null : data.get(0); }
    public Data[] getDestinations() { return data.toArray(new Data[0]); }
    public MessageDestination attach(MessageDestination other) { return new MessageDestinationList(this, other); }
}
