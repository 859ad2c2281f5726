import java.util.TimerTask;

/**
 * One step of the game loop: paint schedules it, and it runs the canvas's update step, which
 * repaints and so schedules the next one.
 */
final class FrameTask extends TimerTask {
    private final RouletteCanvas canvas;

    FrameTask(RouletteCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Runs on the Timer's own thread, not the display's event thread.
     */
    public void run() {
        canvas.tick();
    }
}
