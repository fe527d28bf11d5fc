package telnerex.cte.component;

import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * The HTMLDocument that an EditorPaneLinkDetector edits.
 */
public class HTMLDocLinkDetector extends HTMLDocument {

	public HTMLDocLinkDetector(StyleSheet styles) {
		super(styles);
	}
}
