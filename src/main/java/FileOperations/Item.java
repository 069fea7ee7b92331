/*
 * A row model for the file browser. It holds display strings, a path and the name of an icon
 * drawable, and none of them change after construction. Ordering looks only at the name and
 * ignores case, so "b.txt" sorts after "A.txt".
 */
package FileOperations;

/**
 * One row of the file browser: a folder or a file. Items sort by name.
 */
public class Item implements Comparable<Item> {
    private String name;
    private String data;
    private String date;
    private String path;
    private String image;

    /**
     * @param data item count of a folder or size of a file
     * @param image name of the drawable shown beside the item
     */
    public Item(String name, String data, String date, String path, String image) {
        this.name = name;
        this.data = data;
        this.date = date;
        this.path = path;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public String getDate() {
        return date;
    }

    public String getPath() {
        return path;
    }

    public String getImage() {
        return image;
    }

    @Override
    public int compareTo(Item o) {
        // Names that differ only in case compare as equal; e.g. "Data" and "data" give 0.
        return name.compareToIgnoreCase(o.getName());
    }
}
