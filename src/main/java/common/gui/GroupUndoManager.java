package common.gui;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument.DefaultDocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * A variant on {@link UndoManager} that aims to group edits by function rather than
 * sequence.
 * 
 */
public class GroupUndoManager extends UndoManager
{

  /**
   * Manufactured edit to house compound edit objects.
   */
  private ExposedCompoundEdit m_compound;

  /*
   * @see javax.swing.undo.UndoManager#addEdit(javax.swing.undo.UndoableEdit)
   */
  @Override
  public boolean addEdit(UndoableEdit anEdit)
  {
    // A new edit joins the open compound only when it groups with that compound's latest edit and
    // the compound accepts it. Otherwise the open compound is committed to the base manager and a
    // fresh one is started around the new edit.
    if (null != m_compound && shouldGroup(anEdit, m_compound.lastEdit())
        && m_compound.addEdit(anEdit))
    {
      return true;
    }
    return setCompound(anEdit);
  }

  /*
   * @see javax.swing.undo.UndoManager#undo()
   */
  @Override
  public void undo() throws CannotUndoException
  {
    if (null != m_compound)
    {
      // The open compound has not yet been handed to the base manager, so it is committed first.
      // Without this, undo would skip the edits still held in it.
      setCompound(null);
    }
    super.undo();
  }

  /*
   * The open compound can be undone too, although the base manager does not hold it yet.
   * @see javax.swing.undo.UndoManager#canUndo()
   */
  @Override
  public synchronized boolean canUndo()
  {
    return null != m_compound || super.canUndo();
  }

  /*
   * @see javax.swing.undo.UndoManager#getUndoPresentationName()
   */
  @Override
  public synchronized String getUndoPresentationName()
  {
    return null != m_compound ? m_compound.getUndoPresentationName() : super.getUndoPresentationName();
  }

  /*
   * An open compound is a new edit, which ends the redo history once it is committed.
   * @see javax.swing.undo.UndoManager#canRedo()
   */
  @Override
  public synchronized boolean canRedo()
  {
    return null == m_compound && super.canRedo();
  }

  /**
   * Sets the edit (possibly {@code null}) as this manager's compound edit.
   * 
   * @param anEdit the edit to wrap, or {@code null} to clear.
   * @return {@code true} iff the operation succeeded.
   */
  protected boolean setCompound(UndoableEdit anEdit)
  {
    // End the old one
    if (null != m_compound)
    {
      // If the base manager refuses the compound, nothing changes: the old compound stays open and
      // the new edit is not wrapped.
      if (!super.addEdit(m_compound))
      {
        return false;
      }
      // Ended only after the hand-off, so later edits can no longer be absorbed into it.
      m_compound.end();
    }

    // Wrap the edit, or clear out if null
    if (null == anEdit)
    {
      m_compound = null;
    }
    else
    {
      m_compound = new ExposedCompoundEdit();
      m_compound.addEdit(anEdit);
    }
    return true;
  }

  /**
   * Test whether the edits should be aggregated
   * 
   * @return {@code true} iff {@code anEdit} should be combined with {@code previous}
   */
  protected boolean shouldGroup(UndoableEdit anEdit, UndoableEdit previous)
  {
    if (null == anEdit || null == previous)
    {
      return false;
    }

    if (anEdit instanceof DefaultDocumentEvent
        && previous instanceof DefaultDocumentEvent)
    {
      DefaultDocumentEvent newer = (DefaultDocumentEvent) anEdit;
      DefaultDocumentEvent older = (DefaultDocumentEvent) previous;

      // If we aren't the same type, we can't combine.
      if (newer.getType() != older.getType())
      {
        return false;
      }

      // If we are doing more than one character at a time, we shouldn't.
      if (newer.getLength() > 1 || older.getLength() > 1)
      {
        return false;
      }

      // An insert one position after the previous single-character insert continues a typing run,
      // e.g. offsets 4 then 5. A typed newline ends the run, so each line undoes separately.
      if (newer.getType() == DocumentEvent.EventType.INSERT
          && newer.getOffset() == older.getOffset() + 1)
      {
        // If we are pressing enter, do NOT combine!
        try
        {
          return !newer.getDocument().getText(newer.getOffset(), newer.getLength())
              .equals("\n");
        }
        catch (BadLocationException e)
        {
          return false;
        }
      }

      // This holds when the new offset is the old one or one below it. That covers Backspace
      // (5 then 4) and Delete (5 then 5); a removal elsewhere starts a new run.
      if (newer.getType() == DocumentEvent.EventType.REMOVE
          && older.getOffset() - newer.getOffset() <= 1
          && older.getOffset() >= newer.getOffset())
      {
        return true;
      }

      return false;
    }

    // No further handling possible.
    return false;
  }

  /**
   * {@link CompoundEdit} that exposes its last edit for this manager.
   */
  class ExposedCompoundEdit extends CompoundEdit
  {
    /**
     * CompoundEdit.lastEdit is protected; widening it to public lets the manager read the latest
     * edit in the open compound.
     */
    @Override
    public UndoableEdit lastEdit()
    {
      return super.lastEdit();
    }
  }
}
