/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): the messages of
 * a document with where they are shown.
 */
package so.kernel.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class MessageContainer {

    private final List<Message> messages = new ArrayList<>();
    private final List<MessageDestination> destinations = new ArrayList<>();

    public synchronized void add(Message m, MessageDestination d) {
        messages.add(m);
        destinations.add(d);
    }

    public synchronized void remove(Data d) {
        for (int i = destinations.size() - 1; i >= 0; i--) {
            if (Arrays.asList(destinations.get(i).getDestinations()).contains(d)) {
                messages.remove(i);
                destinations.remove(i);
            }
        }
    }

    public synchronized void clear() {
        messages.clear();
        destinations.clear();
    }

    public synchronized Enumeration getMessages() { return new Vector<>(messages).elements(); }
    public synchronized MessageDestination getMessageDestinationAt(int i) { return destinations.get(i); }
    public synchronized int size() { return messages.size(); }

    public int getMessageSize() { return size(); }
}
