/*
 * Holds the two screen points and two pixel radii that EdgeCache stores per node and rewrites
 * directly.
 */
import java.awt.Point;

class EdgeRecord {
    Point from;
    Point to;
    int rx;
    int ry;

    EdgeRecord(Point from, Point to, int rx, int ry)
    {
        this.from = from;
        this.to = to;
        this.rx = rx;
        this.ry = ry;
    }
}
