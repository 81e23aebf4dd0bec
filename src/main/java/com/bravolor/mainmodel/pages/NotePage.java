package com.bravolor.mainmodel.pages;

import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.dialogs.NoteManager;
import com.bravolor.mainmodel.helper.NoteAdapter;
import com.bravolor.mainmodel.helper.NoteItem;

import java.util.List;

/**
 * Page 8: the notes with their entries. A tap opens the note's dialog; its changes show here and
 * reach the other pages through the activity.
 */
public class NotePage extends ListPage implements NoteAdapter.Listener, NoteManager.Listener {

    NoteAdapter adapter;
    List<NoteItem> notes;

    @Override
    public int getFragmentId() {
        return 8;
    }

    @Override
    RecyclerView.Adapter<?> createAdapter() {
        adapter = new NoteAdapter(getContext(), this, notes = database.getNotes());
        return adapter;
    }

    @Override
    int[] getSelectedItemIds() {
        List<NoteAdapter.NoteItemHolder> selected = adapter.getSelectedIds();
        int[] ids = new int[selected.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = selected.get(i).noteItem.getItemId();
        return ids;
    }

    @Override
    void removeSelection() {
        adapter.removeSelection();
    }

    @Override
    void deleteSelected() {
        for (NoteAdapter.NoteItemHolder holder : adapter.getSelectedIds()) onDeleteNote(holder.noteItem, true);
    }

    @Override
    public void onNoteItemClick(int position) {
        if (position < 0) return;
        NoteManager noteManager = NoteManager.newInstance(notes.get(position).getItemId());
        noteManager.setListener(this);
        noteManager.show(getParentFragmentManager(), "note_manager");
    }

    @Override
    public boolean onDeleteNote(NoteItem noteItem, boolean z) {
        if (!database.removeNote(noteItem.getId())) return false;
        if (z) box().noteDeleted(getFragmentId(), noteItem);
        return true;
    }

    @Override
    public void onCheckBoxClicked(NoteAdapter.NoteItemHolder noteItem) {
        adapter.toggleSelectionItem(noteItem);
        selectionChanged();
    }

    @Override
    public void onListItemSelect(NoteAdapter.NoteItemHolder noteItem) {
        onCheckBoxClicked(noteItem);
    }

    @Override
    public void updateViews() {
        if (adapter != null) adapter.updateStyle();
        super.updateViews();
    }

    @Override
    public void noteAdded(NoteItem item) {
        load();
        box().noteAdded(getFragmentId(), item);
    }

    @Override
    public void noteUpdated(NoteItem item) {
        load();
        box().noteUpdated(getFragmentId(), item);
    }

    @Override
    public void noteRemoved(NoteItem item) {
        load();
        box().noteDeleted(getFragmentId(), item);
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
