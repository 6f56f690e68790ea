/*
 * Event with the same two public fields as EventChangeToEdit, so only the class type tells the two
 * apart.
 */
package model.event;

public class EventChangeToView {
    public boolean changeToEdit;
    public int position;

    public EventChangeToView(boolean changeToEdit, int position) {
        this.changeToEdit = changeToEdit;
        this.position = position;
    }
}
