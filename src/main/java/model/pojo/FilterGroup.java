/*
 * Named group of filter children.
 */
package model.pojo;

import java.util.ArrayList;

public class FilterGroup {
    /**
     * Has no accessor in this class.
     */
    String name;
    ArrayList<FilterGroupChild> filterGroupChildren;

    /**
     * Keeps the caller's list object itself, so later changes to that list show here.
     */
    public FilterGroup(String name, ArrayList<FilterGroupChild> filterGroupChildren) {
        this.name = name;
        this.filterGroupChildren = filterGroupChildren;
    }

    public ArrayList<FilterGroupChild> getFilterGroupChildren() {
        return filterGroupChildren;
    }

    public void setFilterGroupChildren(ArrayList<FilterGroupChild> filterGroupChildren) {
        this.filterGroupChildren = filterGroupChildren;
    }
}
