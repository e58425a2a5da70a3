/**
 * A position in screen units: x -1..1 left to right, y 1..-1 top to bottom.
 */
public class Point2 {
    float x;
    float y;

    public Point2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
