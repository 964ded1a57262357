/*
 * Holds one font resource id, which is zero until setFontId is called.
 */
package model;

/**
 * One row of the Change layout font picker: a font resource id.
 */
public class FontItem {

    private int fontId;

    public int getFontId() {
        return fontId;
    }

    public void setFontId(int fontId) {
        this.fontId = fontId;
    }
}
