/*
 * Drives DescriptionPanel through its API and its text pane's document, checking plain and HTML
 * loading, the character limit, edit events, link detection and activation, pasting, change
 * tracking and the Clipboard helper. Edits made straight on the document are expected to fire
 * "description" events, which the events list gathers. The panel's dialogs are modal, so
 * closingDialog runs the step that shows one while a timer disposes it and records its title and
 * message.
 */
package telnerex.cte.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mockStatic;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

import telnerex.cte.CteStringBank;
import telnerex.cte.common.DesktopBrowserLauncher;

class DescriptionPanelTest {

	/**
	 * JUnit makes a new instance for each test, so the list starts empty in each one.
	 */
	private final List<PropertyChangeEvent> events = new ArrayList<>();

	private DescriptionPanel listened(DescriptionPanel panel) {
		panel.addPropertyChangeListener("description", events::add);
		return panel;
	}

	/**
	 * Inserts at the document's end through Document.insertString, the path typed text takes in
	 * the model, without going through setDescription.
	 */
	private static void append(DescriptionPanel panel, String text) throws BadLocationException {
		Document doc = panel.getTextArea().getDocument();
		doc.insertString(doc.getLength(), text, null);
	}

	/**
	 * Runs the action while a timer closes the message dialog it shows; returns the dialog's title
	 * and message, or nulls when none showed.
	 */
	private static String[] closingDialog(Runnable action) {
		String[] seen = new String[2];
		// The timer fires on the event dispatch thread every 100 ms; a modal dialog opened by the
		// action blocks action.run until one of these ticks disposes it.
		Timer timer = new Timer(100, e -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					// Takes the first content-pane child as the JOptionPane, where a message
					// dialog built by JOptionPane places it.
					JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
					seen[0] = ((JDialog) window).getTitle();
					seen[1] = String.valueOf(pane.getMessage());
					window.dispose();
				}
			}
		});
		timer.start();
		try {
			action.run();
		} finally {
			// Stopped even when the action throws, so no timer keeps disposing dialogs in later
			// tests.
			timer.stop();
		}
		return seen;
	}

	private static void paste(DescriptionPanel panel) {
		// Calls the paste action that the pane's action map holds under the DefaultEditorKit name,
		// as the paste key would, with the pane as the event source.
		panel.getTextArea().getActionMap().get("paste-from-clipboard")
				.actionPerformed(new ActionEvent(panel.getTextArea(), ActionEvent.ACTION_PERFORMED, "paste"));
	}

	@Test
	void loadsPlainTextAndALaterLoadReplacesIt() {
		DescriptionPanel panel = new DescriptionPanel("first");
		assertEquals("first", panel.getDescription());
		assertFalse(panel.isHtml());

		panel.setDescription("second");
		assertEquals("second", panel.getDescription());
		assertEquals("second", panel.getPlainText());

		listened(panel).setDescription("second");
		assertTrue(events.isEmpty(), "the same text is not loaded again");

		// Counts document listeners before and after getPlainText to catch a listener added while
		// reading and not removed.
		AbstractDocument doc = (AbstractDocument) panel.getTextArea().getDocument();
		int listeners = doc.getDocumentListeners().length;
		panel.getPlainText();
		assertEquals(listeners, doc.getDocumentListeners().length, "reading the text leaves no listener behind");
	}

	@Test
	void loadsHtmlAndCutsTextToTheLimit() {
		// Leading blanks and upper-case tags still count as HTML; the description is the text
		// without tags.
		DescriptionPanel panel = new DescriptionPanel("  <HTML><body>bold <b>move</b></body></html>");
		assertTrue(panel.isHtml());
		assertEquals("bold move", panel.getDescription());
		assertTrue(panel.getTextArea().getText().contains("<b>move</b>"));

		panel = new DescriptionPanel();
		// With a 3-character limit the 8-character markup is cut to its first 3 characters, "<p>",
		// which then counts as plain text.
		panel.setMaxNumberOfCharacters(3);
		panel.setDescription("<p>x</p>");
		assertFalse(panel.isHtml());
		assertEquals("<p>", panel.getDescription());
	}

	@Test
	void editsFireDescriptionEvents() throws Exception {
		DescriptionPanel panel = listened(new DescriptionPanel("one"));
		append(panel, " two");
		assertEquals("one", events.get(0).getOldValue());
		assertEquals("one two", events.get(0).getNewValue());

		panel.getTextArea().getDocument().remove(0, 4);
		assertEquals("two", events.get(1).getNewValue());

		// Appending anchor markup as text is expected to switch the panel to HTML, the event's new
		// value being the HTML source.
		append(panel, " <a href=\"http://x.org\">x</a>");
		assertTrue(panel.isHtml());
		assertTrue(((String) events.get(2).getNewValue()).startsWith("<html>"));

		DescriptionPanel indented = new DescriptionPanel("  indented");
		indented.setHtml(true);
		assertEquals("indented", indented.getDescription());
	}

	@Test
	void typedUrlBecomesALinkAndExistingLinksStay() throws Exception {
		DescriptionPanel panel = new DescriptionPanel("<html><body><a href=\"http://real.org\">www.shown.org</a></body></html>");
		EditorPaneLinkDetector editor = panel.getTextArea();
		editor.setCaretPosition(editor.getDocument().getLength());
		// Each character goes through replaceSelection on the event dispatch thread, as typing
		// would, so links are detected while the text grows.
		SwingUtilities.invokeAndWait(() -> {
			for (char c : " see www.typed.org now".toCharArray()) {
				editor.replaceSelection(String.valueOf(c));
			}
		});
		String html = editor.getText();
		// The existing anchor keeps its own href although its text is another URL, and the
		// characters typed after it do not join it.
		assertTrue(html.contains("<a href=\"http://real.org\">www.shown.org</a>"), html);
		// The typed URL becomes a link whose href is the text exactly as written, with no scheme
		// added.
		assertTrue(html.contains("<a href=\"www.typed.org\">www.typed.org</a>"), html);
	}

	@Test
	void insertAtTheLimitWarnsAndTrims() throws Exception {
		DescriptionPanel panel = listened(new DescriptionPanel("abcdefgh"));
		panel.setMaxNumberOfCharacters(5);
		// Loading 8 characters under a limit of 5 is reported with the limit and the length, 5 and
		// 8, in the message.
		assertEquals(MessageFormat.format(CteStringBank.DescriptionPanel_limit2.getI18n(), 5, 8),
				panel.validateDescription());

		String[] dialog = closingDialog(() -> {
			try {
				append(panel, "x");
			} catch (BadLocationException e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals(CteStringBank.Warning.getI18n(), dialog[0]);
		assertEquals(CteStringBank.DescriptionPanel_limit.getI18n(), dialog[1]);
		assertEquals("abcde", panel.getPlainText());

		panel.setMaxNumberOfCharacters(4000);
		assertNull(panel.validateDescription());
	}

	@Test
	void validateDescriptionMeasuresTheDocumentInHtmlMode() {
		DescriptionPanel panel = new DescriptionPanel("<html><body>abcdef</body></html>");
		panel.setMaxNumberOfCharacters(5);
		// In HTML mode the measured length is the document's text length, not that of the HTML
		// source.
		int length = panel.getTextArea().getDocument().getLength();
		assertEquals(MessageFormat.format(CteStringBank.DescriptionPanel_limit2.getI18n(), 5, length),
				panel.validateDescription());
	}

	@Test
	void pastesLongHtmlAsItsTextWithAWarning() throws Exception {
		StringBuilder html = new StringBuilder("<html><body>");
		// Each "<b>word</b> " adds 12 characters to the 12 of the opening tags, stopping at 1104;
		// the closing tags bring it to 1118.
		while (html.length() < 1100) {
			html.append("<b>word</b> ");
		}
		String content = html.append("</body></html>").toString();
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {

			public DataFlavor[] getTransferDataFlavors() {
				try {
					return new DataFlavor[] { new DataFlavor("text/html;class=java.lang.String") };
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return true;
			}

			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				return content;
			}
		}, null);
		DescriptionPanel panel = listened(new DescriptionPanel());

		String[] dialog = closingDialog(() -> paste(panel));
		assertEquals(CteStringBank.Descriptionpanel_paste_warning.getI18n(), dialog[1]);
		assertTrue(panel.isHtml());
		assertTrue(panel.getDescription().startsWith("word word"));
		assertFalse(panel.getPlainText().contains("<b>"));
		assertFalse(events.isEmpty());
	}

	@Test
	void defaultPasteThenChecksTheLimit() {
		DescriptionPanel.Clipboard.copy("abcdefgh");
		DescriptionPanel panel = listened(new DescriptionPanel());
		panel.setMaxNumberOfCharacters(5);

		String[] dialog = closingDialog(() -> paste(panel));
		assertEquals(CteStringBank.DescriptionPanel_limit.getI18n(), dialog[1]);
		// The paste first inserts all 8 characters, then the limit check cuts them to "abcde" and
		// events report the change.
		assertEquals("abcde", panel.getDescription());
		assertFalse(events.isEmpty());
	}

	@Test
	void activatingALinkOpensItInTheBrowser() throws Exception {
		DescriptionPanel panel = new DescriptionPanel("go to www.example.com now");
		// Read-only, as HTMLEditorKit reports link clicks only in a pane that is not editable.
		panel.setEditable(false);
		EditorPaneLinkDetector editor = panel.getTextArea();
		// A size lets the views lay out, so modelToView2D can return a character's bounds.
		editor.setSize(400, 100);
		// Views are laid out and the static mock holds on the event dispatch thread alone.
		SwingUtilities.invokeAndWait(() -> {
			try (MockedStatic<DesktopBrowserLauncher> browser = mockStatic(DesktopBrowserLauncher.class)) {
				Rectangle at = editor.modelToView2D(panel.getDescription().indexOf("example")).getBounds();
				editor.dispatchEvent(new MouseEvent(editor, MouseEvent.MOUSE_CLICKED, 0, 0, at.x + 1, at.y + 1, 1,
						false, MouseEvent.BUTTON1));
				browser.verify(() -> DesktopBrowserLauncher.openURL("http://www.example.com"));
			} catch (BadLocationException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	void tracksChangesAgainstTheLastReset() throws Exception {
		DescriptionPanel plain = new DescriptionPanel("hello");
		assertFalse(plain.isModified());
		plain.getTextArea().getDocument().remove(0, 1);
		plain.getTextArea().getDocument().insertString(0, "H", null);
		assertTrue(plain.isModified());

		DescriptionPanel panel = new DescriptionPanel("<html><body>saved</body></html>");
		String saved = panel.getTextArea().getText();
		// Resetting with the pane's own HTML source makes that the reference for isModified.
		panel.resetDescription(saved);
		assertFalse(panel.isModified());

		append(panel, " more");
		assertTrue(panel.isModified());
		panel.setEditable(false);
		assertFalse(panel.isModified());

		panel.setEditable(true);
		panel.resetDescription(saved);
		assertFalse(panel.isModified());
		assertEquals("saved", panel.getDescription());
	}

	@Test
	void clipboardHelperCopiesReadsAndClears() throws Exception {
		DescriptionPanel.Clipboard.copy("copied");
		assertEquals("copied", DescriptionPanel.Clipboard.text());
		// After clearing, the clipboard offers no string, so reading it throws
		// UnsupportedFlavorException.
		DescriptionPanel.Clipboard.clear();
		assertThrows(UnsupportedFlavorException.class, DescriptionPanel.Clipboard::text);
	}
}
