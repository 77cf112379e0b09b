/*
 * Holds a sticker identifier and size as two public mutable ints.
 */
package belnevik.garden.photoeditor;

public class Stickers {

    public int stickerId;
    public int size;

    public Stickers(int stickerId, int size) {
        this.stickerId = stickerId;
        this.size = size;

    }
}
