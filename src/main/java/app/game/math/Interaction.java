package app.game.math;

import app.math.DisplayConfig;
import app.math.SpriteManager;
import java.util.Random;

// Melee monsters (types 29, 61, 63, 65, 69): walk up to the target and attack it.
// States: 0 idle, 1 walk, 2 hurt, 4 attack, 5 second attack (type 69: shot).
public class Interaction {
    static final int REACH_X = 40;
    static final int REACH_Y = 20;
    static final int NEAR_X = 50;
    static final int SIGHT_X = 150;
    static final int WALK = 3;
    static Random random = new Random();
    // the sprite strike() just sent to attack: react() leaves it alone
    static int struck = -1;

    // every frame: face the target, walk while it is out of reach, attack when a walk reaches it
    public static void follow(int layer, int index, int tLayer, int tIndex) {
        SpriteManager s = DisplayConfig.sprites;
        if (s.isRemoved(tLayer, tIndex))
            return;
        byte state = s.getState(layer, index);
        // Only idle (0) or walking (1) sprites follow; hurt and attacks play out.
        if (state != 0 && state != 1)
            return;
        int dx = s.getX(tLayer, tIndex) - s.getX(layer, index);
        int dy = s.getY(tLayer, tIndex) - s.getY(layer, index);
        // 2 faces left, 3 right.
        byte dir = (byte)(dx < 0 ? 2 : 3);
        if (state == 0 && Math.abs(dx) > SIGHT_X)
            return; // out of sight: stays idle (react starts a walk only within SIGHT_X)
        if (Math.abs(dx) > REACH_X) {
            if (state != 1 || s.getDirection(layer, index) != dir)
                s.setAction(layer, index, (byte)1, dir);
            // Keeps the current walking speed and falls back to WALK when standing.
            int speed = Math.abs(s.getSpeedX(layer, index));
            if (speed == 0)
                speed = WALK;
            s.setSpeed(layer, index, (byte)(dir == 2 ? -speed : speed), (byte)s.getSpeedY(layer, index));
        } else if (state == 1)
            s.setAction(layer, index, (byte)(Math.abs(dy) <= REACH_Y ? 4 : 0), dir);
        else if (s.getDirection(layer, index) != dir)
            s.setAction(layer, index, (byte)0, dir);
    }

    // at the end of hurt: hit back when the hero is close
    public static void strike(int layer, int index) {
        SpriteManager s = DisplayConfig.sprites;
        int dx = s.getX(DisplayConfig.heroLayer, DisplayConfig.heroIndex) - s.getX(layer, index);
        int dy = s.getY(DisplayConfig.heroLayer, DisplayConfig.heroIndex) - s.getY(layer, index);
        if (Math.abs(dx) <= NEAR_X && Math.abs(dy) <= REACH_Y) {
            s.setAction(layer, index, (byte)4, (byte)(dx < 0 ? 2 : 3));
            struck = layer << 8 | index;
        }
    }

    // at the end of an action: attack when near (70%), shoot (type 69) or walk when in sight, else idle
    public static void react(int layer, int index) {
        SpriteManager s = DisplayConfig.sprites;
        if (struck == (layer << 8 | index)) {
            struck = -1;
            return;
        }
        int type = s.getType(layer, index);
        byte state = s.getState(layer, index);
        // Each type has its own extra state that react still handles: 5 for 61 and 63, 7 for 69, 6
        // otherwise.
        int guard = type == 61 || type == 63 ? 5 : type == 69 ? 7 : 6;
        // && binds first: states above 5 except the type's own one, state 3, or a removed sprite
        // are left alone.
        if (state > 5 && state != guard || state == 3 || s.isRemoved(layer, index))
            return;
        int dx = s.getX(DisplayConfig.heroLayer, DisplayConfig.heroIndex) - s.getX(layer, index);
        int dy = s.getY(DisplayConfig.heroLayer, DisplayConfig.heroIndex) - s.getY(layer, index);
        byte dir = (byte)(dx < 0 ? 2 : 3);
        // nextInt() % 100 lies in -99..99, so the abs gives 0..99. roll < 70 is 70%.
        int roll = Math.abs(random.nextInt() % 100);
        int action = 0;
        if (Math.abs(dx) <= NEAR_X && Math.abs(dy) <= REACH_Y) {
            if (roll < 70)
                action = 4;
        } else if (Math.abs(dx) <= SIGHT_X)
            action = type == 69 && roll < 50 ? 5 : 1;
        s.setAction(layer, index, (byte)action, dir);
    }
}
