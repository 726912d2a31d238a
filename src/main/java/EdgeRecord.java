import java.awt.Point;

class EdgeRecord {
    Point from;
    Point to;
    int startAngle;
    int sweepAngle;

    EdgeRecord(Point from, Point to, int startAngle, int sweepAngle)
    {
        this.from = from;
        this.to = to;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
    }
}
