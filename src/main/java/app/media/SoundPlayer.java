package app.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * sound playback
 *
 * player 0: background music <br>
 * the other players: short audio
 */
public class SoundPlayer {

    //Supported music types
    public static final String WAV_MIME = "audio/x-wav";
    public static final String MIDI_MIME = "audio/midi";
    static String basePath;//Music loading path
    private static final byte SLOT_MUSIC_ENABLED = 0;//Whether to play background music
    private static final byte SLOT_MUSIC_VOLUME = 1;//Background music volume
    private static final byte STATE_PLAYING = 1;//Is playing
    static final byte FIRST_PLAYER = 0;//The first media player, used to play background music
    private static Player[] players;//media player
    private static InputStream[] streams;//Used to load music resources
    private static final byte ACTION_STOP = 0;//Stop
    private static final byte ACTION_START = 1;//playing
    private static final byte ACTION_PAUSE = 2;//pause
    private static final byte ACTION_CLOSE = 3;//close
    private static final byte COLUMN_PENDING = 0;//Waiting column status 0 means not to wait for play, 1 means to wait for play
    private static final byte COLUMN_LOADED = 2;//loaded flag
    /**
     * Layout is music enabled, music volume, sfx enabled, sfx volume; startPending reads one pair
     * at base 0 or 2. After init all are 0, so nothing plays until audio is enabled and given a
     * volume.
     */
    private static byte[] settings;//Medium settings: music enabled, music volume, sound effect enabled, sound effect volume
    private static final byte COLUMN_NONE = 0;//No special meaning
    private static final byte COLUMN_LOOP_COUNT = 1;//loop count
    private static final byte ROW_LOAD = 0;//Load line
    private static final byte ROW_PLAY = 1;//play line
    private static final byte ROW_LOAD_SFX = 0;//Load sound effect line
    private static final byte ROW_SFX_PLAY = 1;//Play sound line
    private static final byte COLUMN_SFX = 2;//sound effect column
    private static final byte ROW_SFX_STOP = 3;//Stop sound line
    /**
     * Index is player * 3 + column. Player 0 is music; short audio n uses player n + 1.
     */
    private static byte[] pendingState = null;//Three bytes per player: waiting flag, loop count, loaded flag

    /**
     * set waiting value
     */
    private static void setState(int player, int slot, int value) {
        // A play request for a player that is not loaded is ignored, so load before queueing. The
        // loop count is still stored.
        if (slot == COLUMN_PENDING && value == STATE_PLAYING && getState(player, COLUMN_LOADED) == ACTION_STOP) {
            return;
        }
        // Stored as a byte, so loop counts must lie in -128..127; -1 reads back as -1 through
        // getState.
        pendingState[player * 3 + slot] = (byte) value;
    }

    /**
     * Get the waiting value
     */
    private static int getState(int player, int slot) {
        return pendingState[player * 3 + slot];
    }

    /**
     * alternate initialization
     *
     * @param basePath The loading path of the music file, for example, "/audio/", must be followed by "/"
     * @param sfxCount The number of short audios
     */
    public static void init(String basePath, int sfxCount) {
        int slotCount = sfxCount + 1;
        players = new Player[slotCount];
        streams = new InputStream[slotCount];
        pendingState = new byte[slotCount * 3];
        settings = new byte[4];
        // getResourceAsStream on String's class resolves a relative name inside that class's
        // package, so the path is made absolute.
        SoundPlayer.basePath = basePath.startsWith("/") ? basePath : "/" + basePath;
    }

    /**
     * Release resources
     */
    public static void release() throws IOException, MediaException {
        if (players != null) {
            for (int i = 0; i < players.length; ++i) {
                unloadPlayer(i);
            }

            players = null;
            streams = null;
        }

        pendingState = null;
        settings = null;
    }

    /**
     *Open the audio input stream
     *
     * @param filename audio file name
     */
    private static InputStream openStream(String filename) {
        String fullPath = basePath + filename;
        // Null when the file is not found.
        return "".getClass().getResourceAsStream(fullPath);
    }

    /**
     * Load the player
     *
     * @param player   player number
     * @param filename audio file name
     * @param mime     audio file type
     */
    private static void loadPlayer(int player, String filename, String mime) throws IOException, MediaException {
        // Releases any earlier player and stream in this slot first, and clears its pending
        // request.
        unloadPlayer(player);
        streams[player] = openStream(filename);
        players[player] = Manager.createPlayer(streams[player], mime);
        // Marked loaded only after createPlayer succeeds; if it throws, the slot stays unloaded
        // and play requests for it are ignored.
        setState(player, COLUMN_LOADED, STATE_PLAYING);
    }

    /**
     * Stop playing
     */
    private static void stopPlayer(int player) throws MediaException {
        if (players[player] != null) {
            players[player].stop();
        }
    }

    /**
     * destroy the player
     */
    private static void unloadPlayer(int player) throws MediaException, IOException {
        if (players[player] != null) {
            stopPlayer(player);
            players[player].deallocate();
            players[player] = null;
            if (streams[player] != null) {
                streams[player].close();
                streams[player] = null;
            }
        }

        setState(player, COLUMN_LOADED, ACTION_STOP);
        // Drops any queued play request for this slot.
        setState(player, COLUMN_PENDING, ACTION_STOP);
    }

    /**
     * play
     *
     * @param player    player number
     * @param loopCount Cycles, -1 loops forever
     * @param volume    play volume
     */
    private static void playPlayer(int player, int loopCount, int volume) throws MediaException {
        // A player that is already running is left alone, so queueing it again does not restart
        // it.
        if (players[player].getState() != Player.STARTED) {
            players[player].realize();
            // The loop count is set before start because a started player does not accept it.
            players[player].setLoopCount(loopCount);
            players[player].start();
            // Volume comes after start because setVolume only acts on started players.
            setVolume(player, volume);
        }
    }

    /**
     * set volume
     *
     * @param player file player number
     * @param volume volume 0-100
     */
    private static void setVolume(int player, int volume) {
        // Stopped or unloaded players are skipped; playPlayer applies the stored volume at their
        // next start.
        if (players[player] != null && players[player].getState() == Player.STARTED) {
            VolumeControl vc = (VolumeControl) ((Controllable) players[player]).getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(volume);
            }
        }
    }

    /**
     * load background music
     *
     * @param filename file name
     * @param mime     file format
     */
    public static void loadMusic(String filename, String mime) throws IOException, MediaException {
        loadPlayer(FIRST_PLAYER, filename, mime);
    }

    /**
     * Release background music
     */
    public static void unloadMusic() throws MediaException, IOException {
        unloadPlayer(FIRST_PLAYER);
    }

    /**
     * Request to play background music, looping forever
     */
    public static void queueMusic() {
        setState(FIRST_PLAYER, COLUMN_PENDING, STATE_PLAYING);
        setState(FIRST_PLAYER, COLUMN_LOOP_COUNT, -1);
    }

    /**
     * Stop background music
     */
    public static void stopMusic() throws MediaException {
        // The player stays loaded, so a later queueMusic and startPending plays it again.
        stopPlayer(FIRST_PLAYER);
    }

    /**
     * Set whether background music is enabled
     */
    public static void setMusicEnabled(boolean enabled) {
        settings[SLOT_MUSIC_ENABLED] = enabled ? STATE_PLAYING : ACTION_STOP;
    }

    /**
     * whether background music is enabled
     */
    public static boolean isMusicEnabled() {
        if (settings[SLOT_MUSIC_ENABLED] == STATE_PLAYING) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set the volume of background music
     *
     * @param volume 0-100
     */
    public static void setMusicVolume(int volume) {
        // Stored as a byte, so values above 127 wrap to negative; 0-100 fits.
        settings[SLOT_MUSIC_VOLUME] = (byte) volume;
        setVolume(FIRST_PLAYER, settings[SLOT_MUSIC_VOLUME]);
    }

    /**
     * Get the volume of background music
     */
    public static int getMusicVolume() {
        return settings[SLOT_MUSIC_VOLUME];
    }
    /**
     * Load short audio
     * @param sfx File index, starting at 0; it uses player sfx + 1
     * @param filename file name
     * @param mime file format
     */
    public static void loadSfx(int sfx, String filename, String mime) throws IOException, MediaException {
        loadPlayer(sfx + 1, filename, mime);
    }
    /**
     * Release short audio
     * * @param sfx same as sfx in {@link #loadSfx(int, String, String)}
     */
    public static void unloadSfx(int sfx) throws MediaException, IOException {
        unloadPlayer(sfx + 1);
    }

    /**
     * request to play short audio
     *
     * @param sfx    same as sfx in {@link #loadSfx(int, String, String)}
     * @param loops  cycle count
     */
    public static void queueSfx(int sfx, int loops) {
        setState(sfx + 1, COLUMN_PENDING, STATE_PLAYING);
        setState(sfx + 1, COLUMN_LOOP_COUNT, loops);
    }

    /**
     * Stop playing short audio
     *
     * @param sfx same as sfx in {@link #loadSfx(int, String, String)}
     */
    public static void stopSfx(int sfx) throws MediaException {
        stopPlayer(sfx + 1);
    }

    /**
     * Stop all short audio
     */
    public static void stopAllSfx() throws MediaException {
        if (players != null) {
            // Starts at 1 so background music keeps playing.
            for (int i = 1; i < players.length; ++i) {
                if (players[i] != null) {
                    stopPlayer(i);
                }
            }
        }
    }

    /**
     * Set whether short audio is enabled
     */
    public static void setSfxEnabled(boolean enabled) {
        settings[2] = enabled ? STATE_PLAYING : ACTION_STOP;
    }

    /**
     * whether short audio is enabled
     */
    public static boolean isSfxEnabled() {
        if (settings[2] == STATE_PLAYING) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set the volume of short audio
     *
     * @param volume 0-100
     */
    public static void setSfxVolume(int volume) {
        settings[3] = (byte) volume;
        if (players != null) {
            // Only short audio that is already playing changes at once; the rest picks up the new
            // volume on its next start.
            for (int i = 1; i < players.length; ++i) {
                setVolume(i, settings[3]);
            }
        }
    }

    /**
     * Get the volume of short audio
     */
    public static int getSfxVolume() {
        return settings[3];
    }

    /**
     * Start playing the waiting audio
     */
    public static void startPending() throws MediaException {
        if (players != null) {
            for (int i = 0; i < players.length; ++i) {
                int settingsBase;
                if (i == 0) {
                    settingsBase = SLOT_MUSIC_ENABLED;                //是背景音乐，使用背景音乐的设置
                } else {
                    settingsBase = 2;//是短音频，使用短音频设置
                }

                // A request stays pending while its kind of audio is disabled, so it plays once
                // that kind is enabled. Adding SLOT_MUSIC_ENABLED (0) or SLOT_MUSIC_VOLUME (1) to
                // the base picks the enabled flag or the volume of the pair.
                if (getState(i, COLUMN_PENDING) == STATE_PLAYING && settings[settingsBase + SLOT_MUSIC_ENABLED] == STATE_PLAYING) {
                    playPlayer(i, getState(i, COLUMN_LOOP_COUNT), settings[SLOT_MUSIC_VOLUME + settingsBase]);
                    // Cleared only after playPlayer returns; if it throws, the request stays
                    // queued.
                    setState(i, COLUMN_PENDING, ACTION_STOP);
                }
            }

        }
    }

}
