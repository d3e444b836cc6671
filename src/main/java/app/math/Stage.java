package app.math;

import app.media.ResourceReader;
import java.io.IOException;
import java.io.InputStream;

// Scenes: /scene<N>.bin holds the map (see GameMap.load), the objects it places and its exits.
// Reached as DisplayConfig.stage and gp (one object).
public class Stage {
    byte sceneId;
    // exits: x, y, w, h, target scene, hero x, hero y
    short[] exits;
    int exitCount;
    // the exit last found: target scene (-1 none), hero x, hero y
    int pendingScene = -1;
    int pendingX;
    int pendingY;

    public byte getSceneId() {
        return sceneId;
    }

    public byte getStageId() {
        return getSceneId();
    }

    public byte getId() {
        return getSceneId();
    }

    // loads a scene: map, objects (any layer but the hero's), exits; the hero is left as it is (entry unused)
    public void loadScene(int id, int entry) throws IOException {
        String name = "/scene" + id + ".bin";
        // Probing first means a missing scene throws before any layer is released.
        InputStream probe = getClass().getResourceAsStream(name);
        if (probe == null)
            throw new IOException("se_loadScene:" + name);
        probe.close();
        // Every layer except the hero's is emptied; the hero keeps its slot and position.
        for (int l = 0; l < SpriteManager.LAYERS; l++)
            if (l != DisplayConfig.heroLayer)
                DisplayConfig.sprites.releaseLayer(l);
        ResourceReader in = new ResourceReader();
        in.open(name);
        // File order: map, object count, 10 shorts an object, exit count, 7 shorts an exit.
        DisplayConfig.view.load(in);
        int count = in.readVarShort();
        for (int i = 0; i < count; i++) {
            short[] o = in.readShorts(10);
            // Objects placed on the hero's layer are skipped.
            if (o[0] != DisplayConfig.heroLayer)
                DisplayConfig.sprites.addSprite(o[0], o[1], o[2], o[3], (byte)o[4], (byte)o[5], (byte)o[6], (byte)o[7], (byte)o[8], o[9]);
        }
        exitCount = in.readVarShort();
        exits = in.readShorts(exitCount * 7);
        in.close();
        // sceneId changes only after the whole file has been read; a read failure leaves the
        // layers already cleared.
        sceneId = (byte)id;
        pendingScene = -1;
    }

    // the exit whose rectangle holds the point, remembered for updateStage; -1 if none
    public int findExit(int x, int y) {
        for (int i = 0; i < exitCount; i++) {
            int k = i * 7;
            // Exits are tested in file order, and the first whose rectangle holds the point wins.
            // A miss leaves any earlier pending exit as it was.
            if (MathUtil.pointInRect(x, y, exits[k], exits[k + 1], exits[k + 2], exits[k + 3])) {
                pendingScene = exits[k + 4];
                pendingX = exits[k + 5];
                pendingY = exits[k + 6];
                return i;
            }
        }
        return -1;
    }

    // follows the remembered exit: loads its scene and puts the hero at its place (no exit: reloads this scene)
    public void updateStage() throws IOException {
        if (pendingScene < 0) {
            loadScene(sceneId, 0);
            return;
        }
        int id = pendingScene;
        // pendingX and pendingY are not touched by loadScene, so they still hold the exit's hero
        // position when it is placed below.
        pendingScene = -1;
        loadScene(id, 0);
        // Runs after the load, because the hero's layer survives loadScene.
        DisplayConfig.sprites.setPosition(DisplayConfig.heroLayer, DisplayConfig.heroIndex, pendingX, pendingY);
    }

    // unloads the scene; the pending exit survives
    public void resetStage() {
        // Sprites are left in place; only the map and the exits go.
        DisplayConfig.view.release();
        exits = null;
        exitCount = 0;
    }

    // leaves the game: the scene and every sprite layer, the hero's too
    public void clearStage() {
        resetStage();
        // Unlike resetStage, this also drops the pending exit.
        pendingScene = -1;
        for (int l = 0; l < SpriteManager.LAYERS; l++)
            DisplayConfig.sprites.releaseLayer(l);
    }
}
