/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core.events): the
 * server's answer to a final action that it committed.
 */
package so.kernel.core.events;

import so.kernel.core.DataSet;

public class CommitedServerEvent extends ServerEvent {

    public CommitedServerEvent(DataSet data, int id) {
        super(data, id);
    }
}
