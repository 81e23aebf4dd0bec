/*
 * Shows the database's notes in a NoteAdapter and connects them to ListPage's selection and reload
 * cycle. Each createAdapter call fetches a fresh note list and hands that same list to the adapter
 * and to notes. The add, delete and update callbacks reload the whole list rather than patching
 * rows. Checkbox and long-press both toggle the adapter's selection and then notify ListPage. A
 * delete removes each selected note from the database and reports it through box().
 */
package com.bravolor.mainmodel.pages;

import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.helper.NoteAdapter;
import com.bravolor.mainmodel.helper.NoteItem;

import java.util.List;

/**
 * Page 8: the notes with their entries. A tap opens the note's entry in the description pane,
 * whose Note item edits the note.
 */
public class NotePage extends ListPage implements NoteAdapter.Listener {

    NoteAdapter adapter;
    List<NoteItem> notes;

    @Override
    public int getFragmentId() {
        return 8;
    }

    @Override
    RecyclerView.Adapter<?> createAdapter() {
        // Keeping the fetched list in notes lets onNoteItemClick index by the adapter's position
        // into the very list the adapter shows.
        adapter = new NoteAdapter(getContext(), this, notes = database.getNotes());
        return adapter;
    }

    @Override
    int[] getSelectedItemIds() {
        List<NoteAdapter.NoteItemHolder> selected = adapter.getSelectedIds();
        int[] ids = new int[selected.size()];
        // The ids collected are the notes' entry ids from getItemId, not the note ids that
        // onDeleteNote removes by.
        for (int i = 0; i < ids.length; i++) ids[i] = selected.get(i).noteItem.getItemId();
        return ids;
    }

    @Override
    void removeSelection() {
        adapter.removeSelection();
    }

    @Override
    void deleteSelected() {
        // Each note is deleted with refresh true, so box() is told once for every note removed.
        for (NoteAdapter.NoteItemHolder holder : adapter.getSelectedIds()) onDeleteNote(holder.noteItem, true);
    }

    @Override
    public void onNoteItemClick(int position) {
        // Negative positions are ignored.
        if (position >= 0) open(notes.get(position).getItemId());
    }

    @Override
    public boolean onDeleteNote(NoteItem noteItem, boolean refresh) {
        // When the database removes nothing, no event is sent and false goes back to the caller.
        if (!database.removeNote(noteItem.getId())) return false;
        if (refresh) box().noteDeleted(getFragmentId(), noteItem);
        return true;
    }

    @Override
    public void onCheckBoxClicked(NoteAdapter.NoteItemHolder holder) {
        adapter.toggleSelectionItem(holder);
        selectionChanged();
    }

    @Override
    public void onListItemSelect(NoteAdapter.NoteItemHolder holder) {
        onCheckBoxClicked(holder);
    }

    @Override
    public void updateViews() {
        if (adapter != null) adapter.updateStyle();
        super.updateViews();
    }

    @Override
    public void noteAdded(int position, NoteItem noteItem) {
        load();
    }

    @Override
    public void noteDeleted(int position, NoteItem noteItem) {
        load();
    }

    @Override
    public void noteUpdated(int position, NoteItem noteItem) {
        load();
    }
}
