/*
 * Plain holder for one image path; the path is null until setPath is called.
 */
package model;

/**
 * One row of the Change layout picker: the absolute path of an image file.
 */
public class BackgroundItem {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
