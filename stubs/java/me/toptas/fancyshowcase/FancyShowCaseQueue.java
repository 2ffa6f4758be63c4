// Stand-in for the FancyShowCaseView queue: shows its overlays one after another.
package me.toptas.fancyshowcase;

import java.util.LinkedList;
import java.util.Queue;

public class FancyShowCaseQueue {

    private final Queue<FancyShowCaseView> queue = new LinkedList<>();

    public FancyShowCaseQueue add(FancyShowCaseView showCaseView) {
        queue.add(showCaseView);
        return this;
    }

    /** Shows the next overlay; each one shows the following one when it is dismissed. */
    public void show() {
        FancyShowCaseView next = queue.poll();
        if (next == null) {
            return;
        }
        next.onDismissed = new Runnable() {
            @Override
            public void run() {
                show();
            }
        };
        next.show();
    }
}
