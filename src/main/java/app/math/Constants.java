package app.math;

// The same camera as app.game.math.Viewport, under HeroGame's and GameView's names.
public class Constants {
    public static int getCameraX() {
        return DisplayConfig.view.getX();
    }

    public static int getCameraY() {
        return DisplayConfig.view.getY();
    }

    public static int originX() {
        return getCameraX();
    }

    public static int originY() {
        return getCameraY();
    }

    public static int screenWidth() {
        return DisplayConfig.view.getViewWidth();
    }
}
