package welmefen.sourceeditor;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * The source editor's text pane: a SourceEditorKit and a SourceStyledDocument whose edits go to
 * the kit's undo manager. It knows whether the text changed since it was shown, opened or saved.
 */
public class SourceEditorTextPane extends JTextPane {
	private boolean changed;

	public SourceEditorTextPane(SourceEditorUtil editorUtil) {
		setEditorKit(new SourceEditorKit());
		SourceStyledDocument doc = new SourceStyledDocument(editorUtil);
		doc.addUndoableEditListener(new SourceEditorKit.MyUndoableEditListener());
		// Text loaded before the window shows is not a change.
		doc.addUndoableEditListener(e -> changed |= isShowing());
		setDocument(doc);
	}

	/** Reads into the same document, so its listeners, Format and Validate keep working. */
	public void read(Reader in, Object desc) throws IOException {
		Document doc = getDocument();
		try {
			doc.remove(0, doc.getLength());
			getEditorKit().read(in, doc, 0);
		}
		catch (BadLocationException e) {
			throw new IOException(e);
		}
		changed = false;
	}

	/** getText() writes to a StringWriter too; only other writers save the text. */
	public void write(Writer out) throws IOException {
		super.write(out);
		changed &= out instanceof StringWriter;
	}

	boolean isChanged() {
		return changed;
	}
}
