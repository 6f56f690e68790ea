package model.pojo;

/**
 * One choice under a filter heading: an id, the text shown and a selected flag (0 or 1).
 */
public class FilterGroupChild {
    int id;
    String name;
    int selected;

    public FilterGroupChild(int id, String name, int selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSelected() {
        return selected;
    }
}
