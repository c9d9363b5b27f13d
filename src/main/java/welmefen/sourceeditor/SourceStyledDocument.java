package welmefen.sourceeditor;

import javax.swing.text.DefaultStyledDocument;

/**
 * The source editor's document. It knows the SourceEditorUtil that formats and validates it.
 */
public class SourceStyledDocument extends DefaultStyledDocument {
	private SourceEditorUtil editorUtil;

	public SourceStyledDocument(SourceEditorUtil editorUtil) {
		this.editorUtil = editorUtil;
	}

	public SourceEditorUtil getEditorUtil() {
		return editorUtil;
	}

	public void writePrettyPrintedString() {
		editorUtil.writePrettyPrintedString();
	}
}
