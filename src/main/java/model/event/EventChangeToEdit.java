/*
 * Mutable event with an edit flag and a position, both set once by the constructor.
 */
package model.event;

/**
 * Fields are public and non-final, so any holder of the event can change them after construction.
 */
public class EventChangeToEdit {
    public boolean changeToEdit;
    public int position;

    public EventChangeToEdit(boolean changeToEdit, int position) {
        this.changeToEdit = changeToEdit;
        this.position = position;
    }
}
