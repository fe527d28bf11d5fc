/*
 * A titled, scrollable description editor that holds either plain text or HTML and caps its
 * content at a configurable character limit (4000 by default). Three paths handle edits: the
 * document's insertString and remove overrides, and a replaced paste action. Each path checks the
 * limit where it applies and fires a "description" property change, sending the editor's markup
 * when the html flag is set and the content is not blank, and the plain text otherwise.
 * setDescription always loads text on the first call, and later only when the editor lacks focus
 * and the text differs from oldValue. oldValue is also the baseline for isModified.
 */
package telnerex.cte.component;

import telnerex.cte.CteStringBank;
import telnerex.cte.common.DesktopBrowserLauncher;
import telnerex.cte.component.events.CTEAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.text.MessageFormat;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.text.html.parser.ParserDelegator;

public class DescriptionPanel extends JPanel {

	/**
	 * Last text loaded by loadDescription or resetDescription; isModified compares the editor
	 * against it, and loadDescription skips a reload when incoming text equals it.
	 */
	private String oldValue = "";

	private EditorPaneLinkDetector textArea;

	private boolean editable = true;

	/**
	 * Limit applied by insertString, the paste action, setDescription and validateDescription;
	 * changed only through setMaxNumberOfCharacters.
	 */
	private int maxNumberOfChars = 4000;

	private Border border;

	/**
	 * Chooses whether property changes and getDescription carry markup or plain text. It is set by
	 * content starting with <html>, by inserted strings containing href= and by every paste.
	 */
	private boolean html = false;
	/**
	 * True until the first loadDescription call; while true the editor's getCaretPosition reports
	 * Integer.MAX_VALUE instead of the real caret.
	 */
	boolean descriptionSetForTheFirstTime = true;

	public DescriptionPanel() {
		init();
	}

	public EditorPaneLinkDetector getTextArea() {
		return textArea;
	}

	private void init() {

		textArea = new EditorPaneLinkDetector() {
			
			protected HTMLDocLinkDetector createDocument(final StyleSheet sheet) {
				return new HTMLDocLinkDetector(sheet) {
					public void remove(int offset, int length) throws BadLocationException {
						// The full text is captured before removal so the event carries both old
						// and new values.
						String oldText = textArea.getText();
						super.remove(offset, length);
						if (DescriptionPanel.this.isHtml() && !isEmptyDescription()) {
							DescriptionPanel.this.firePropertyChange("description", oldText, textArea.getText());
						} else {
							DescriptionPanel.this.firePropertyChange("description", oldText, getPlainText());
						}
					}

					public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
						if (str.indexOf("href=") >= 0) {
							// Blindly assume that the string has link in it and hence set isHtml flag to true
							setHtml(true);
						}
						// The limit is checked against the trimmed content before the new string
						// is added, not after. Example with limit 4000: trimmed content of 4000
						// chars in a document of length 4005 drops the insert, shows the warning
						// and removes the 5 chars after offset 4000.
						int l = textArea.getDocument().getLength();
						String text = textArea.getDocument().getText(0, l).trim();
						if (text.length() >= maxNumberOfChars) {
							Utilities.showInfoMessage(DescriptionPanel.this, CteStringBank.DescriptionPanel_limit.getI18n(),
									CteStringBank.Warning.getI18n());
							try {
								textArea.getDocument().remove(maxNumberOfChars, l - maxNumberOfChars);
							} catch (BadLocationException ex) {
								ex.printStackTrace();
								// If the removal fails, the trimmed text cut to the limit replaces
								// the content.
								textArea.setText(text.substring(0, maxNumberOfChars));
							}
							return;
						}
						super.insertString(offset, str, attr);
						// correctLinks will keep a string having link in it as it is
						textArea.correctLinks();
						if (DescriptionPanel.this.isHtml() && !isEmptyDescription()) {
							DescriptionPanel.this.firePropertyChange("description", text, textArea.getText());
						} else {
							DescriptionPanel.this.firePropertyChange("description", text, getPlainText());
						}
					}

				};

			}

			public int getCaretPosition() {
				if (descriptionSetForTheFirstTime)
					return Integer.MAX_VALUE;
				else
					return super.getCaretPosition();
			}
		};

		// The stock paste action is wrapped in a CTEAction holding the original, so
		// super.actionPerformed below still performs the default paste.
		Action paste = textArea.getActionMap().get("paste-from-clipboard");
		textArea.getActionMap().put("paste-from-clipboard", new CTEAction(paste) {
			public void actionPerformed(ActionEvent e) {
				String oldText = textArea.getText();
				// pasted content is always treated as HTML
				setHtml(true);
				try {
					// Reads the clipboard in a privileged block; it returns 1 when it has handled
					// the paste itself and 0 to fall through to the default paste.
					int returnVal = AccessController.doPrivileged(new PrivilegedExceptionAction<Integer>() {

						@Override
						public Integer run() throws Exception {
							Transferable t = textArea.getToolkit().getSystemClipboard().getContents(null);
							DataFlavor htmlFlavor = new DataFlavor("text/html;class=java.lang.String");
							for (DataFlavor currFlavor : t.getTransferDataFlavors()) {
								if (currFlavor.equals(htmlFlavor)) {
									Object result = t.getTransferData(currFlavor);

									if (result != null) {
										String paste = result.toString();

										// Only HTML longer than 1024 chars is stripped, and it is
										// used only if the stripped text is under 1024. Example:
										// 3000 chars of HTML reducing to 600 chars of text shows
										// the warning, replaces the selection with the 600 chars
										// and returns 1. Any other case falls through.
										if (paste.length() > 1024) {
											paste = getPlainText(paste);
											if (paste.length() < 1024) {
												JOptionPane.showMessageDialog(textArea,
														CteStringBank.Descriptionpanel_paste_warning.getI18n());
												textArea.replaceSelection(paste);
												return 1;
											}
										}
									}
								}
							}
							return 0;
						}
					});
					// Exceptions from the clipboard read are printed and also fall through to the
					// default paste.
					if (returnVal == 1)
						return;
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				super.actionPerformed(e);

				// After the default paste, the trimmed content is measured, skipping the first
				// character when it is whitespace. If that read fails, the full editor text and
				// the raw document length are used instead.
				String text = "";
				int l = textArea.getDocument().getLength();
				int textLength = l;
				try {
					if (textArea.getDocument().getText(0, 1).trim().isEmpty())
						text = textArea.getDocument().getText(1, l - 1).trim();
					else
						text = textArea.getDocument().getText(0, l).trim();
					textLength = text.length();
				} catch (Exception e1) {
					e1.printStackTrace();
					text = textArea.getText();
				}
				if (textLength >= maxNumberOfChars) {
					Utilities.showInfoMessage(DescriptionPanel.this, CteStringBank.DescriptionPanel_limit.getI18n(),
							CteStringBank.Warning.getI18n());
					try {
						textArea.getDocument().remove(maxNumberOfChars, l - maxNumberOfChars);
					} catch (BadLocationException ex) {
						ex.printStackTrace();
						textArea.setText(text.substring(0, maxNumberOfChars));
					}
				}
				if (isHtml() && !isEmptyDescription()) {
					DescriptionPanel.this.firePropertyChange("description", oldText, textArea.getText());
				} else {
					DescriptionPanel.this.firePropertyChange("description", oldText, getPlainText());
				}
			}

		});

		textArea.addHyperlinkListener(new HyperlinkListener() {

			public void hyperlinkUpdate(HyperlinkEvent e) {
				URL url = e.getURL();
				if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
					try {
						if (url == null) {
							if (e.getDescription().toLowerCase().startsWith("www.")) {
								url = new URL("http://" + e.getDescription());
							}
						}
						// A link with no URL that does not start with www. opens nothing.
						if (url != null)
							DesktopBrowserLauncher.openURL(url.toExternalForm());
					} catch (IOException ex) {
						ex.printStackTrace();
					}

				}
			}
		});
		setLayout(new BorderLayout());
		add(new JScrollPane(textArea));
		setPreferredSize(new Dimension(300, 95));
		// Fixed insets of 20 on top and 10 elsewhere, whatever the title font; setBorder below
		// also records the border in the border field.
		setBorder(new TitledBorder(CteStringBank.Description.getI18n()) {

			public Insets getBorderInsets(Component c) {
				return new Insets(20, 10, 10, 10);
			}
		});
	}

	/**
	 * Runs Swing's HTML parser over the text, with the ignore-charset flag true, and appends each
	 * text run to buff in document order, so tags are dropped. The callback's own parse method is
	 * what starts the parser with itself as the handler.
	 */
	protected String getPlainText(String text) throws Exception {
		final StringBuffer buff = new StringBuffer();
		new HTMLEditorKit.ParserCallback() {
			public void parse(Reader rd) throws IOException {
				new ParserDelegator().parse(rd, this, true);
			}

			public void handleText(char[] data, int pos) {
				buff.append(data);
			}

			public String getText() {
				return buff.toString();
			}
		}.parse(new StringReader(text));
		return buff.toString();
	}

	public DescriptionPanel(String description) {
		init();
		setDescription(description);
	}

	/**
	 * Returns plain text when not in HTML mode or when blank. Otherwise it measures the trimmed
	 * content and passes the limit to getTextData when that length reaches it, else the document
	 * length, so leading whitespace does not cut the end.
	 */
	public synchronized String getDescription() {

		if (!isHtml() || isEmptyDescription()) {
			return getPlainText();
		}

		int l = textArea.getDocument().getLength();
		String text = "";
		try {
			text = textArea.getDocument().getText(0, l).trim();
			l = text.length();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (l >= maxNumberOfChars)
			return getTextData(textArea.getDocument(), maxNumberOfChars);
		else
			return getTextData(textArea.getDocument(), textArea.getDocument().getLength());

	}

	/**
	 * Skips the first character when it is whitespace, then trims; on BadLocationException it
	 * returns the editor's full getText.
	 */
	public synchronized String getTextData(Document docMod, int l) {
		String text;
		try {
			if (docMod.getText(0, 1).trim().isEmpty())
				text = docMod.getText(1, l).trim();
			else
				text = docMod.getText(0, l).trim();
		} catch (BadLocationException e) {
			e.printStackTrace();
			text = textArea.getText();
		}
		return text;
	}

	/**
	 * Only an empty string counts as blank; whitespace-only content is not blank.
	 */
	private boolean isEmptyDescription() {
		return getPlainText().equals("");
	}

	/**
	 * A temporary JTextArea shares the editor's Document, so its getText yields the content
	 * without markup; it is then given a document of its own, which takes its listeners off the
	 * editor's. Only one leading newline is removed.
	 */
	public String getPlainText() {
		JTextArea ta = new JTextArea();
		ta.setDocument(textArea.getDocument());
		String text = ta.getText();
		ta.setDocument(new PlainDocument());
		if (text.length() > 0 && text.charAt(0) == '\n')
			return text.substring(1);// removing the leading new line
		return text;
	}

	public synchronized void setDescription(String text) {
		// Null becomes empty, and text at or over the limit is cut to exactly maxNumberOfChars
		// characters.
		if (text == null)
			text = "";
		if (text.length() >= maxNumberOfChars) {
			text = text.substring(0, maxNumberOfChars);
		}
		loadDescription(text);
	}

	/**
	 * HTML goes in through setText. Plain text replaces the content: it is inserted at offset 0
	 * through the document, so it passes the insertString override, which does the limit check and
	 * fires an event. The final else leaves oldValue unchanged.
	 */
	private void loadDescription(String text) {
		if (descriptionSetForTheFirstTime) {
			if (isHtml(text)) {
				setHtml(true);
				textArea.setText(text);
			} else {
				setHtml(false);
				try {
					textArea.getDocument().insertString(0, text, null);
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			}
			descriptionSetForTheFirstTime = false;
		} else if (!hasFocus() && !oldValue.equals(text)) {
			if (isHtml(text)) {
				setHtml(true);
				textArea.setText(text);
			} else {
				setHtml(false);
				textArea.setText("");
				try {
					textArea.getDocument().insertString(0, text, null);
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			}
		} else {
			return;
		}
		oldValue = text;
	}

	private boolean isHtml(String text) {
		if (text == null)
			return false;

		// Example: "  <HTML><body>x" is HTML after trimming and lowercasing; "<p>x</p>" is not.
		if (text.trim().toLowerCase().startsWith("<html>")) {
			return true;
		}
		return false;
	}

	public void setPreferredSize(Dimension size) {
		super.setPreferredSize(size);
	}

	public boolean isModified() {
		// A read-only editor never reports a change. Otherwise the result compares oldValue with
		// getText, which includes markup, in HTML mode and with the plain text otherwise.
		if (!textArea.isEditable()) {
			return false;
		}
		if (oldValue == null || !(isHtml() ? textArea.getText() : getPlainText()).equals(oldValue))
			return true;
		return false;
	}

	public void setEditable(boolean b) {
		editable = b;
		textArea.setEditable(b);
	}

	public boolean getEditable() {
		return editable;
	}

	public boolean hasFocus() {
		return textArea.hasFocus();
	}

	public void requestFocus() {
		textArea.requestFocus();
	}

	public String validateDescription() {
		int l;
		// HTML mode measures document length, plain mode the plain text length. Example: limit 4000
		// and length 4200 returns the message formatted with 4000 and 4200; under the limit it
		// returns null.
		if (isHtml())
			l = textArea.getDocument().getLength();
		else
			l = getPlainText().length();
		if (l >= maxNumberOfChars)
			return MessageFormat.format(CteStringBank.DescriptionPanel_limit2.getI18n(), maxNumberOfChars, l);
		else
			return null;
	}


	public void setMaxNumberOfCharacters(int maxNumberOfChars) {
		// Affects only later checks; content already in the editor is not trimmed.
		this.maxNumberOfChars = maxNumberOfChars;
	}

	public void setBorder(Border border) {
		this.border = border;
		super.setBorder(border);
	}

	
	public boolean isEditable() {
		return editable;
	}

	public boolean isHtml() {
		return html;
	}

	public void setHtml(boolean html) {
		this.html = html;
	}

	

	public void resetDescription(String oldText) {
		// Sets text and baseline directly, with no focus check, HTML detection or length cap.
		textArea.setText(oldText);
		oldValue = oldText;
	}

	/**
	 * Static helpers over the default toolkit's system clipboard; the constructor is private, yet
	 * getClipboard still hands out instances.
	 */
	public static final class Clipboard {

		public static String text() throws Exception {
			// If the contents is of type String, returns it
			Object result = clipboard().getContents(null).getTransferData(DataFlavor.stringFlavor);
			return (result instanceof String) ? (String) result : null;
		}

		public static void clear() {
			try {
				// Installs contents with no flavours; IllegalStateException from the clipboard is
				// ignored.
				clipboard().setContents(new Transferable() {
					
					public DataFlavor[] getTransferDataFlavors() {
						return new DataFlavor[0];
					}

					
					public boolean isDataFlavorSupported(DataFlavor flavor) {
						return false;
					}

					
					public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
						throw new UnsupportedFlavorException(flavor);
					}
				}, null);
			} catch (final IllegalStateException ignore) {
			}
		}

		public static void copy(String content) {
			clipboard().setContents(new StringSelection(content), null);
		}

		private static java.awt.datatransfer.Clipboard clipboard() {
			return Toolkit.getDefaultToolkit().getSystemClipboard();
		}

		private Clipboard() {
		}
		
		public static Clipboard getClipboard(){
			return new Clipboard();
		}

	}

}
