package welmefen.sourceeditor;

import static welmefen.sourceeditor.SourceEditorKit.*;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

import welmefen.resources.Messages;

/**
 * The source editor's menu bar: File, Edit, Tools and Help, each item the kit's action of that
 * name.
 */
public class SourceEditorMenu extends JMenuBar {

	public SourceEditorMenu(SourceEditorUtil editorUtil) {
		String[][] menus = { { "File", NEW_ACTION, OPEN_ACTION, SAVE_ACTION, SAVE_AS_ACTION },
				{ "Edit", UNDO_ACTION, REDO_ACTION, SELECT_All_ACTION, FIND_ACTION },
				{ "Tools", FORMAT_ACTION, VALIDATE_ACTION }, { "Help", HELP_ACTION } };
		for (String[] names : menus) {
			JMenu menu = new JMenu(Messages.getString(names[0]));
			for (int i = 1; i < names.length; i++)
				menu.add(editorUtil.action(names[i]));
			add(menu);
		}
	}
}
