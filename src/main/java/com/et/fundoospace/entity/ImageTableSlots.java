package com.et.fundoospace.entity;

/** One table of the selected slot; id is the table number shown to the user. */
public class ImageTableSlots {
    private int id;
    private boolean isBooked;
    private boolean selected;

    public ImageTableSlots(int id, boolean isBooked, boolean selected) {
        this.id = id;
        this.isBooked = isBooked;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public boolean isBooked() {
        return isBooked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
