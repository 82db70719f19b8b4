package common.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * Contains undo/redo logic and handling
 * 
 */
public class UndoContainer implements UndoableEditListener {

	private UndoManager m_undoManager;
	private UndoAction undoAction;
	private RedoAction redoAction;

	/**
	 * Both actions start disabled and only change state when an edit event or an action passes
	 * through this container.
	 */
	public UndoContainer(UndoManager undoManager) {
		undoAction = new UndoAction();
		redoAction = new RedoAction();
		m_undoManager = undoManager;
	}

	public UndoContainer() {
		this(new UndoManager());
	}

	public UndoAction getUndoAction() {
		return undoAction;
	}

	public RedoAction getRedoAction() {
		return redoAction;
	}

	@Override
	public void undoableEditHappened(UndoableEditEvent e) {
		// Both actions refresh after every edit, because a new edit enables undo and discards any
		// redo history.
		m_undoManager.undoableEditHappened(e);
		undoAction.update();
		redoAction.update();
	}

	/**
	 * Adds undo/redo with default key assignments
	 * 
	 * @param topMenu
	 *            - the menu that will have undo and redo items added to.
	 */
	public void addMenuItems(JMenu topMenu) {
		// Default shortcuts are Ctrl+Z for undo and Ctrl+Y for redo.
		addMenuItems(topMenu, KeyStroke.getKeyStroke(KeyEvent.VK_Z,
				ActionEvent.CTRL_MASK), KeyStroke.getKeyStroke(KeyEvent.VK_Y,
				ActionEvent.CTRL_MASK));
	}

	/**
	 * Adds undo/redo with key assignments
	 * 
	 * @param topMenu
	 *            - the menu that will have undo and redo items added to.
	 * @param undoKey
	 *            - the key to trigger undo
	 * @param redoKey
	 *            - the key to trigger redo
	 */
	public void addMenuItems(JMenu topMenu, KeyStroke undoKey, KeyStroke redoKey) {
		// UNDO
		JMenuItem item = new JMenuItem(getUndoAction());
		item.setAccelerator(undoKey);
		topMenu.add(item);
		// REDO
		item = new JMenuItem(getRedoAction());
		item.setAccelerator(redoKey);
		topMenu.add(item);
	}

	class UndoAction extends AbstractAction {

		public UndoAction() {
			super("Undo");
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// A refused undo is ignored here; the updates that follow still bring both actions
			// back in line with the manager.
			try {
				m_undoManager.undo();
			} catch (CannotUndoException ex) {
			}
			update();
			// Undoing makes redo possible, so the redo action refreshes too.
			redoAction.update();
		}

		protected void update() {
			if (m_undoManager.canUndo()) {
				setEnabled(true);
				// The label follows the manager's name for the edit that would be undone next.
				putValue(Action.NAME, m_undoManager.getUndoPresentationName());
			} else {
				setEnabled(false);
				putValue(Action.NAME, "Undo");
			}
		}
	}

	class RedoAction extends AbstractAction {
		public RedoAction() {
			super("Redo");
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				m_undoManager.redo();
			} catch (CannotRedoException ex) {
			}
			update();
			// Redoing makes undo possible again, so the undo action refreshes too.
			undoAction.update();
		}

		protected void update() {
			if (m_undoManager.canRedo()) {
				setEnabled(true);
				putValue(Action.NAME, m_undoManager.getRedoPresentationName());
			} else {
				setEnabled(false);
				putValue(Action.NAME, "Redo");
			}
		}
	}

}
