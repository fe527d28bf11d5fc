package telnerex.cte.common;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

public class DesktopBrowserLauncher {

	/**
	 * Opens the URL in the desktop's browser: through java.awt.Desktop where it supports browsing,
	 * else through xdg-open.
	 */
	public static void openURL(String url) throws IOException {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			Desktop.getDesktop().browse(URI.create(url));
		} else {
			new ProcessBuilder("xdg-open", url).start();
		}
	}
}
