/*
 * Holds one color choice for the edit screen: a display name, an int color code and two int image
 * ids, one for the selected look and one for the rejected look. There is no constructor taking
 * values, so all fields start at zero or null until their setters are called.
 */
package com.dorrevex.universalapp.model.screen.edit;

public class Colors {

    private int editingOptionRejectedImageId;
    private int ColorselectedImageId;

    public int getColorselectedImageId() {
        return ColorselectedImageId;
    }

    public void setColorselectedImageId(int colorselectedImageId) {
        ColorselectedImageId = colorselectedImageId;
    }

    private String editingOptionName;
    private int colorCode;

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

    public int getColorCode() {
        return colorCode;
    }

    public void setColorCode(int colorCode) {
        this.colorCode = colorCode;
    }
}
