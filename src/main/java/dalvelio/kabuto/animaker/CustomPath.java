package dalvelio.kabuto.animaker;

import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A Path that records each moveTo, lineTo and quadTo in actions. Path itself is not
 * Serializable, so only actions are stored, and a loaded path is drawn again from them.
 */
public class CustomPath extends Path implements Serializable {
    private static final long serialVersionUID = -6254950282375626410L;
    public ArrayList<PathAction> actions = new ArrayList<PathAction>();

    @Override
    public void moveTo(float x, float y) {
        actions.add(new PathAction(PathAction.PathActionType.MOVE_TO, x, y, 0, 0));
        super.moveTo(x, y);
    }

    @Override
    public void lineTo(float x, float y) {
        actions.add(new PathAction(PathAction.PathActionType.LINE_TO, x, y, 0, 0));
        super.lineTo(x, y);
    }

    @Override
    public void quadTo(float x1, float y1, float x2, float y2) {
        actions.add(new PathAction(PathAction.PathActionType.QUAD_TO, x1, y1, x2, y2));
        super.quadTo(x1, y1, x2, y2);
    }

    /**
     * One recorded call: x and y are its point (the control point of a quadTo), x2 and y2 the end
     * point of a quadTo.
     */
    public static class PathAction implements Serializable {
        private static final long serialVersionUID = 3414720465470738164L;

        public enum PathActionType {
            MOVE_TO, LINE_TO, QUAD_TO
        }

        private final PathActionType type;
        private final float x, y, x2, y2;

        public PathAction(PathActionType type, float x, float y, float x2, float y2) {
            this.type = type;
            this.x = x;
            this.y = y;
            this.x2 = x2;
            this.y2 = y2;
        }

        public PathActionType getType() {
            return type;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getX2() {
            return x2;
        }

        public float getY2() {
            return y2;
        }
    }
}
