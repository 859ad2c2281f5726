import java.util.TimerTask;

/**
 * One step of the game loop: paint schedules it, and it runs the canvas's update step, which
 * repaints and so schedules the next one.
 */
final class RouletteCanvas$FrameTask extends TimerTask {
    private final RouletteCanvas canvas;

    RouletteCanvas$FrameTask(RouletteCanvas canvas, Object object) {
        this.canvas = canvas;
    }

    public void run() {
        canvas.tick();
    }
}
