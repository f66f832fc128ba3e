/*
 * Opens the File carried as the event source by passing its file URL to OSBrowser.displayURL,
 * ignoring any IO error.
 */
package un.broker.asysad.client.rules;

import java.io.File;
import java.io.IOException;

import so.kernel.client.OSBrowser;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

public class RuleExecuteFile extends Rule {

	@Override
	public void apply(KernelEvent e) {
		File file = (File)e.getSource();
		try {
			OSBrowser.displayURL(file.toURI().toURL().toString());
		} catch (IOException e1) {
		}
	}
}
