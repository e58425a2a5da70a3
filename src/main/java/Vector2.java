/**
 * A position in screen units that carries a bird kind: the cannon and the gift.
 */
public class Vector2 {
    float x;
    float y;
    int kind;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
