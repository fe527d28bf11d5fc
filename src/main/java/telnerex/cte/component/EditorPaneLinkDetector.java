package telnerex.cte.component;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * A JEditorPane editing HTML whose every document comes from createDocument, and which turns the
 * URLs in its text into links.
 */
public class EditorPaneLinkDetector extends JEditorPane {

	private static final Pattern URL_PATTERN = Pattern.compile("(https?://|www\\.)[^\\s<>\"]+",
			Pattern.CASE_INSENSITIVE);

	public EditorPaneLinkDetector() {
		setEditorKit(new HTMLEditorKit() {

			public Document createDefaultDocument() {
				StyleSheet styles = new StyleSheet();
				styles.addStyleSheet(getStyleSheet());
				HTMLDocument doc = createDocument(styles);
				doc.setParser(getParser());
				return doc;
			}

			/**
			 * Text typed after a link does not extend it; correctLinks decides what is a link.
			 */
			protected void createInputAttributes(Element element, MutableAttributeSet set) {
				super.createInputAttributes(element, set);
				set.removeAttribute(HTML.Tag.A);
			}
		});
	}

	/**
	 * Makes the document that the editor kit hands to this pane.
	 */
	protected HTMLDocLinkDetector createDocument(StyleSheet sheet) {
		return new HTMLDocLinkDetector(sheet);
	}

	/**
	 * Turns each URL (http://, https:// or www.) that does not lie wholly inside a link into a
	 * link whose href is the URL as written. It sets character attributes, so it never passes
	 * through insertString.
	 */
	public void correctLinks() {
		HTMLDocument doc = (HTMLDocument) getDocument();
		try {
			Matcher m = URL_PATTERN.matcher(doc.getText(0, doc.getLength()));
			while (m.find()) {
				if (!isLink(doc, m.start(), m.end())) {
					SimpleAttributeSet href = new SimpleAttributeSet();
					href.addAttribute(HTML.Attribute.HREF, m.group());
					SimpleAttributeSet link = new SimpleAttributeSet();
					link.addAttribute(HTML.Tag.A, href);
					doc.setCharacterAttributes(m.start(), m.end() - m.start(), link, false);
				}
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	private static boolean isLink(HTMLDocument doc, int start, int end) {
		for (int i = start; i < end; i++) {
			if (doc.getCharacterElement(i).getAttributes().getAttribute(HTML.Tag.A) == null) {
				return false;
			}
		}
		return true;
	}
}
