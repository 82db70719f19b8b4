/*
 * Checks that edits to a JTextArea are undone and redone in runs by an UndoContainer wrapping a
 * GroupUndoManager. The container listens to the editor's document, so each character passed to
 * type becomes one recorded insert. The helpers then fire the container's undo and redo actions
 * and read back the text. The three cases cover one undone run, Enter and deletions starting new
 * runs, and typing after an undo ending the redo history.
 */
package common.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.Action;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

import org.junit.Before;
import org.junit.Test;

/**
 * Undo and redo in a text editor, joined as SQLPane joins them.
 */
public class GroupUndoManagerTest
{
  private JTextArea m_editor = new JTextArea();

  private UndoContainer m_undoContainer = new UndoContainer(new GroupUndoManager());

  @Before
  public void listen()
  {
    // JUnit makes a fresh instance for each test method, so every test registers a new container
    // on a new editor and starts with an empty history.
    m_editor.getDocument().addUndoableEditListener(m_undoContainer);
  }

  private void type(String keys)
  {
    for (char key : keys.toCharArray())
    {
      // Appending one character at a time gives one undoable edit per key, so the grouping has
      // separate edits to join; a single append would pass trivially.
      m_editor.append(String.valueOf(key));
    }
  }

  private String undo()
  {
    // The action is fired with a null event, so the shown result depends only on the container's
    // state.
    m_undoContainer.getUndoAction().actionPerformed(null);
    return m_editor.getText();
  }

  private String redo()
  {
    m_undoContainer.getRedoAction().actionPerformed(null);
    return m_editor.getText();
  }

  @Test
  public void undoTakesBackTheOpenRunAndRedoPutsItBack()
  {
    type("SELECT 1");
    assertTrue(m_undoContainer.getUndoAction().isEnabled());
    assertEquals("Undo addition", m_undoContainer.getUndoAction().getValue(Action.NAME));

    assertEquals("", undo());
    assertFalse(m_undoContainer.getUndoAction().isEnabled());
    assertTrue(m_undoContainer.getRedoAction().isEnabled());
    assertEquals("SELECT 1", redo());
  }

  @Test
  public void enterAndDeletionStartNewRuns() throws BadLocationException
  {
    // The text "ab\ncd" loses "d" and then "c". The first undo restores both deletions in one
    // step. The second removes "\ncd", so Enter begins a run that takes in the typing after it.
    // The third removes "ab".
    type("ab\ncd");
    m_editor.getDocument().remove(4, 1);
    m_editor.getDocument().remove(3, 1);
    assertEquals("ab\n", m_editor.getText());

    assertEquals("ab\ncd", undo());
    assertEquals("ab", undo());
    assertEquals("", undo());
  }

  @Test
  public void typingAfterUndoEndsTheRedoHistory()
  {
    type("ab");
    assertEquals("", undo());
    // New typing after an undo disables redo. The undo history then holds only the run "x", which
    // undo removes and redo restores.
    type("x");
    assertFalse(m_undoContainer.getRedoAction().isEnabled());
    assertEquals("", undo());
    assertEquals("x", redo());
  }
}
