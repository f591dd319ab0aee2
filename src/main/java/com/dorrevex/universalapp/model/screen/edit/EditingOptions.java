/*
 * Describes one editing option by a name and two int image ids, one for its selected state and one
 * for its rejected state; it has the same fields as Colors except the color code. Callers build it
 * empty and fill it through the setters.
 */
package com.dorrevex.universalapp.model.screen.edit;

public class EditingOptions {
    private int editingOptionSelectedImageId;
    private int editingOptionRejectedImageId;

    public int getEditingOptionSelectedImageId() {
        return editingOptionSelectedImageId;
    }

    public void setEditingOptionSelectedImageId(int editingOptionSelectedImageId) {
        this.editingOptionSelectedImageId = editingOptionSelectedImageId;
    }

    private String editingOptionName;

    public String getEditingOptionName() {
        return editingOptionName;
    }

    public void setEditingOptionName(String editingOptionName) {
        this.editingOptionName = editingOptionName;
    }

    public int getEditingOptionRejectedImageId() {
        return editingOptionRejectedImageId;
    }

    public void setEditingOptionRejectedImageId(int editingOptionRejectedImageId) {
        this.editingOptionRejectedImageId = editingOptionRejectedImageId;
    }

}
