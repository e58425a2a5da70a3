/**
 * One grid cell: kind 0 is empty, 1 to 8 a bird. The offset starts the bird's idle hop cycle.
 */
public class Tile {
    int kind;
    int offset;

    public Tile(int kind) {
        this.kind = kind;
    }
}
