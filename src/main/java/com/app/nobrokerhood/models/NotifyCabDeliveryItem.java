package com.app.nobrokerhood.models;

public class NotifyCabDeliveryItem {
    private String id;
    private String name;
    /**
     * Not part of equals or hashCode, so toggling it keeps the item findable in a hash set.
     */
    private boolean selected;

    public NotifyCabDeliveryItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The same company when the names match (the ids of the fixed list differ from the server's). */
    @Override
    public boolean equals(Object o) {
        return o instanceof NotifyCabDeliveryItem && java.util.Objects.equals(name, ((NotifyCabDeliveryItem) o).name);
    }

    @Override
    public int hashCode() {
        // Hashes name only, matching equals; a null name hashes to 0 and equals another null name.
        return java.util.Objects.hashCode(name);
    }
}
