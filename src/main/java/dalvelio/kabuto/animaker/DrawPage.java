/*
 * Holds one page's current DrawData together with its own undo and redo stacks, so each page keeps
 * its history separately; each new page starts with empty stacks.
 */
package dalvelio.kabuto.animaker;

import java.io.Serializable;
import java.util.ArrayDeque;

public class DrawPage implements Serializable {
    private static final long serialVersionUID = -9008779061369445934L;
    public DrawData drawData;
    public ArrayDeque<DrawData> undoStack;
    public ArrayDeque<DrawData> redoStack;

    //ページ数の有効化のための構造体
    public DrawPage(DrawData drawData) {
        this.drawData = drawData;
        undoStack = new ArrayDeque<DrawData>();
        redoStack = new ArrayDeque<DrawData>();
    }
}
