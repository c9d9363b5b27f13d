/*
 * Drives the source editor's frame, dialog and panel through real Swing components. OnEdt runs
 * every test on the event thread. A click that opens a modal dialog blocks inside that dialog's
 * event loop, so answer() is called before the click to queue a Timer that fills in the chooser or
 * option pane. all() walks the component tree, menu popups included, and texts() and button()
 * search it by visible text. SourceEditorKit.saveFile and SourceEditorKit.find are static and
 * shared, so tests that use them set them back to null.
 */
package welmefen.sourceeditor;

import static org.junit.jupiter.api.Assertions.*;
import static javax.swing.JOptionPane.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.*;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.*;
import org.junit.jupiter.api.io.TempDir;

@ExtendWith(SourceEditorTest.OnEdt.class)
class SourceEditorTest {
	/** Runs each test on the event thread, as the editor's users do; modal dialogs pump events there. */
	static class OnEdt implements InvocationInterceptor {
		/**
		 * The body runs through invokeAndWait, and any Throwable goes into a one-element array
		 * because the Runnable cannot throw it. It is rethrown on the JUnit thread so failures are
		 * reported as usual.
		 */
		public void interceptTestMethod(Invocation<Void> test, ReflectiveInvocationContext<Method> m,
				ExtensionContext c) throws Throwable {
			Throwable[] failure = { null };
			SwingUtilities.invokeAndWait(() -> {
				try {
					test.proceed();
				}
				catch (Throwable t) {
					failure[0] = t;
				}
			});
			if (failure[0] != null)
				throw failure[0];
		}
	}

	@TempDir
	Path dir;

	@Test
	void frameAndDialogShowPaneStatusButtonsMenusPopupFormattedAndValidated() {
		String m = "<math><mi>x</mi><mo>=</mo></math>";
		// With both flags true the starting text arrives indented two spaces per level and the
		// status already reads well-formed. open() passes false, false, and its text stays exactly
		// as given.
		SourceEditorFrame f = new SourceEditorFrame("t", m, true, true);
		SourceEditorDialog d = new SourceEditorDialog(new JFrame(), "t", false, m, true, true);
		for (RootPaneContainer w : new RootPaneContainer[] { f, d }) {
			SourceEditorPanel panel = (SourceEditorPanel) w.getContentPane().getComponent(0);
			assertEquals("<math>\n  <mi>x</mi>\n  <mo>=</mo>\n</math>", panel.textPane.getText());
			assertEquals("The MathML is well-formed. Format Validate", texts(w.getContentPane()));
			// Menu items count because texts() enters each JMenu's popup, so the doubled Help is
			// the Help menu followed by its Help item.
			assertEquals("File New Open Save Save As Edit Undo Redo Select All Find Tools Format Validate Help Help",
					texts(w.getRootPane().getJMenuBar()));
			assertEquals("Undo Redo Select All Find Format Validate", texts(panel.popupMenu));
			((Window) w).dispose();
		}
	}

	@Test
	void saveWithoutFileAsksOpenSaveSaveAsAndNew() throws Exception {
		// Save with no file asks for one, and the first answer() supplies it.
		SourceEditorFrame f = open("<math/>");
		SourceEditorTextPane p = f.editorUtil.getTextPane();
		File a = dir.resolve("a.xml").toFile(), b = dir.resolve("b.xml").toFile();
		answer(f, a);
		button(f, "Save").doClick();
		button(f, "New").doClick();
		assertEquals("", p.getText());
		answer(f, a);
		button(f, "Open").doClick();
		assertEquals("<math/>", p.getText());
		p.replaceSelection("<mi/>");
		// No answer is queued for this Save, so it must write a.xml without a chooser, since the
		// opened file became the save target; the insert above went to the caret at the end.
		button(f, "Save").doClick();
		assertEquals("<math/><mi/>", Files.readString(a.toPath()));
		answer(f, b);
		button(f, "Save As").doClick();
		assertEquals("<math/><mi/>", Files.readString(b.toPath()));
		File missing = dir.resolve("missing.xml").toFile();
		// Opening a file that does not exist brings an option pane, answered OK, and the Save that
		// follows must not create that file.
		answer(f, missing, OK_OPTION);
		button(f, "Open").doClick();
		button(f, "Save").doClick();
		assertFalse(missing.exists());
		// saveFile is the static save target that the saves above left set, and clearing it keeps
		// later tests from saving into this test's directory.
		SourceEditorKit.saveFile = null;
		f.dispose();
	}

	@Test
	void helpFromAnEditorInAnAppletOpensOverThePagesWindow() {
		JFrame page = new JFrame();
		JApplet applet = new JApplet();
		SourceEditorPanel panel = new SourceEditorPanel();
		applet.add(panel);
		page.add(applet);
		// The panel's nearest window is the page frame, which must own the help dialog.
		// actionPerformed returns while that dialog shows, so it is not modal.
		panel.getEditorUtil().action(SourceEditorKit.HELP_ACTION).actionPerformed(null);
		JDialog help = (JDialog) page.getOwnedWindows()[0];
		assertTrue(help.isShowing() && help.getTitle().endsWith(" Help"));
		page.dispose();
	}

	@Test
	void typingUndoRedoFindUpDownReplaceAll() {
		SourceEditorFrame f = open("<math><mi>a</mi><mi>b</mi></math>");
		SourceEditorTextPane p = f.editorUtil.getTextPane();
		p.dispatchEvent(new KeyEvent(p, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'y'));
		// Ctrl+Z as a key press reaches undo through the pane's key bindings. The typed y went to
		// the caret, which open() leaves at the end.
		p.dispatchEvent(new KeyEvent(p, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_Z, '\uFFFF'));
		assertEquals("<math><mi>a</mi><mi>b</mi></math>", p.getText());
		button(f, "Redo").doClick();
		assertEquals("<math><mi>a</mi><mi>b</mi></math>y", p.getText());
		p.setCaretPosition(0);
		// find holds the Find dialog statically, and clearing it makes the button build a new one
		// that is then read back.
		SourceEditorKit.find = null;
		button(f, "Find").doClick();
		SourceFindDialog d = SourceEditorKit.find;
		JTextComponent[] fields = all(d).filter(JTextField.class::isInstance).toArray(JTextComponent[]::new);
		fields[0].setText("mi");
		String seen = "";
		for (String direction : new String[] { "Down", "Up" }) {
			button(d, direction).doClick();
			for (int i = 0; i < 5; i++) {
				button(d, "Find Next").doClick();
				seen += p.getSelectionStart() + " ";
			}
		}
		// In the text the four mi start at 7, 13, 17 and 23. Down finds them in turn and its fifth
		// search fails, leaving 23 selected. Up then gives 17, 13 and 7 and fails twice, so a
		// failed search keeps the selection.
		assertEquals("7 13 17 23 23 17 13 7 7 7 ", seen);
		assertTrue(texts(d).endsWith("Cannot find \"mi\"."), texts(d));
		fields[1].setText("mn");
		// All four change, even with the caret at 7 and the direction Up, so Replace All does not
		// start from the caret.
		button(d, "Replace All").doClick();
		assertEquals("<math><mn>a</mn><mn>b</mn></math>y", p.getText());
		assertTrue(texts(d).endsWith("4 replaced."));
		d.dispose();
		SourceEditorKit.find = null;
		f.dispose();
	}

	@Test
	void formatIndentsAndValidateNamesAndHighlightsTheFirstError() {
		SourceEditorFrame f = open("<math><mrow><mi>x</mi><mo>+</mo></mrow></math>");
		SourceEditorTextPane p = f.editorUtil.getTextPane();
		button(f, "Format").doClick();
		assertEquals("<math>\n  <mrow>\n    <mi>x</mi>\n    <mo>+</mo>\n  </mrow>\n</math>", p.getText());
		// This "</mi" lacks its ">", yet Format still indents around it and keeps it as written.
		p.setText("<math><mi>x</mi\n<mo>-</mo></math>");
		button(f, "Format").doClick();
		assertEquals("<math>\n  <mi>x</mi\n  <mo>-</mo>\n</math>", p.getText());
		p.setText("<math>\n<mi>x</mi>");
		button(f, "Validate").doClick();
		assertTrue(texts(f).contains("Line 2: XML document structures must start and end"), texts(f));
		assertEquals(7, p.getHighlighter().getHighlights()[0].getStartOffset());
		assertEquals(17, p.getHighlighter().getHighlights()[0].getEndOffset());
		// A named entity such as &alpha; passes as well-formed, and validating clears the earlier
		// highlight.
		p.setText("<math><mi>&alpha;</mi></math>");
		button(f, "Validate").doClick();
		assertTrue(texts(f).contains("The MathML is well-formed."));
		assertEquals(0, p.getHighlighter().getHighlights().length);
		f.dispose();
	}

	@Test
	void closingAChangedTextAsksToSave() throws Exception {
		SourceEditorFrame f = open("<math/>");
		// Unchanged text closes without asking. The queued CANCEL is never used, so the Timer is
		// stopped by hand or it keeps firing.
		Timer t = answer(f, CANCEL_OPTION);
		f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
		t.stop();
		assertFalse(f.isDisplayable());
		f = open("<math/>");
		f.editorUtil.getTextPane().replaceSelection("x");
		// With changed text, CANCEL keeps the window open and NO closes it without saving.
		for (int no : new int[] { CANCEL_OPTION, NO_OPTION }) {
			assertTrue(f.isDisplayable());
			answer(f, no);
			f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
		}
		assertFalse(f.isDisplayable());
		f = open("<math/>");
		f.editorUtil.getTextPane().replaceSelection("x");
		// With saveFile preset, YES saves there without a chooser before closing.
		SourceEditorKit.saveFile = dir.resolve("b.xml").toFile();
		answer(f, YES_OPTION);
		f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
		SourceEditorKit.saveFile = null;
		assertFalse(f.isDisplayable());
		assertEquals("<math/>x", Files.readString(dir.resolve("b.xml")));
	}

	/**
	 * The frame is packed and shown so its dialogs appear on screen for answer() to find.
	 */
	private static SourceEditorFrame open(String mathml) {
		SourceEditorFrame f = new SourceEditorFrame("t", mathml, false, false);
		f.pack();
		f.setVisible(true);
		return f;
	}

	/** The owner's next modal dialogs in turn: a chooser takes a file, an option pane an answer. */
	private static Timer answer(Window owner, Object... answers) {
		// The Timer fires every 50 ms on the event thread. A modal loop keeps dispatching these
		// events, so answers arrive while the click waits.
		Timer t = new Timer(50, null);
		int[] next = { 0 };
		t.addActionListener(e -> {
			for (Window w : owner.getOwnedWindows())
				if (w.isShowing() && w instanceof JDialog && ((JDialog) w).isModal()) {
					// Each showing modal dialog takes the next answer in order, and the Timer
					// stops once the last one is handed out.
					Object answer = answers[next[0]++];
					if (next[0] == answers.length)
						t.stop();
					// Approving the chooser or setting the option pane's value closes its dialog.
					Component c = ((JDialog) w).getContentPane().getComponent(0);
					if (c instanceof JFileChooser) {
						((JFileChooser) c).setSelectedFile((File) answer);
						((JFileChooser) c).approveSelection();
					}
					else
						((JOptionPane) c).setValue(answer);
				}
		});
		t.start();
		return t;
	}

	private static Stream<Component> all(Component c) {
		// A JMenu keeps its items in its popup menu rather than as children, so the walk goes
		// through the popup.
		Component k = c instanceof JMenu ? ((JMenu) c).getPopupMenu() : c;
		return Stream.concat(Stream.of(c), Stream.of(((Container) k).getComponents()).flatMap(SourceEditorTest::all));
	}

	private static String texts(Component c) {
		// Menus and menu items are AbstractButtons too. Null and blank texts are dropped, and the
		// rest are joined with single spaces in tree order.
		return all(c).map(k -> k instanceof AbstractButton ? ((AbstractButton) k).getText()
				: k instanceof JLabel ? ((JLabel) k).getText() : null).filter(s -> s != null && !s.isBlank())
				.collect(Collectors.joining(" "));
	}

	private static AbstractButton button(Component c, String text) {
		// The first match in tree order wins, and get() throws NoSuchElementException when none
		// matches.
		return (AbstractButton) all(c).filter(k -> k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
				.findFirst().get();
	}
}
