package app.game.math;

import app.math.DisplayConfig;

// The camera's origin (world px of the view's top-left) and the view's size, read from DisplayConfig.view.
public class Viewport {
    public static int getX() {
        return DisplayConfig.view.getX();
    }

    public static int getY() {
        return DisplayConfig.view.getY();
    }

    public static int getWidth() {
        return DisplayConfig.view.getViewWidth();
    }

    public static int getHeight() {
        return DisplayConfig.view.getViewHeight();
    }
}
