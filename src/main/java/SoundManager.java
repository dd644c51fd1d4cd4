/*
 * Plays short audio clips on a background thread. Callers put a shared pending action (load, play,
 * stop) through static methods, and the run loop picks it up about every 70 ms and carries it out
 * against MIDP Player objects. LOAD reads a resource holding an offset table and clip bytes,
 * keeping each clip's bytes and a realized Player per index. PLAY sends the requested track to
 * slot 0, uses a priority table to decide whether to interrupt the track already playing, and
 * rebuilds the Player from the buffered bytes if starting fails. Each action marks the state RESET
 * first and ends in finishAction, so requests that arrive meanwhile are dropped.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager extends Thread {
    /**
     * run keeps looping only while this stays true.
     */
    private boolean running = true;
    /**
     * One Player per track index, created by LOAD and replaced by PLAY when starting one fails.
     */
    public static Player[] players;

    /**
     * Raw bytes per track, kept so a Player can be built again after reset() rewinds the stream.
     */
    private static ByteArrayInputStream[] trackData;
    /**
     * The action run handles on its next pass: NONE, PLAY, STOP, RESET or LOAD.
     */
    private static int pendingAction;
    /**
     * Read by finishAction; every call to setPendingAction writes -1 here.
     */
    private static int queuedAction = -1;
    private static final int NONE = 0;
    private static final int LOAD = 4;
    private static final int PLAY = 1;

    private static final int STOP = 2;
    private static final int RESET = 3;
    /**
     * Time of the last start in slot 0, checked against switchDelayMillis.
     */
    private static long lastPlayTime = 0L;
    private static int requestedTrack = -1;
    /**
     * playTrack only ever requests slot 0; a track played in slot 1 is not kept in currentTrack.
     */
    public static Player[] slotPlayers = new Player[2];
    private static int requestedSlot = -1;
    private static int loopCount = 1;
    private static int currentTrack = -1;
    private static String[] errors = new String[18];
    private static String[] errorLog = new String[18];
    private static int switchDelayMillis = 100;
    /**
     * Indexed by track number, where a lower value wins: with track 5 (3) playing, track 0 (1)
     * interrupts it because 1 < 3, but track 10 (4) does not.
     */
    private static int[] trackPriorities = new int[]{1, 1, 1, 1, 1, 3, 3, 3, 3, 2, 4, 5, 4, 4, 4, 4, 4, 4, 4, 4, 2, 3,
            3, 4, 2, 3, 2};
    private static int requestCount;
    private static int finishCount;

    /**
     * Exceptions are swallowed, including the case where track 17 has no Player yet.
     */
    public static void setVolumeFull() {
        try {
            ((VolumeControl) ((Controllable) players[17]).getControl("VolumeControl")).setLevel(100);
        } catch (Exception ex) {
        }
    }

    /**
     * While RESET is pending, only NONE gets through; for example, PLAY sent while a LOAD is being
     * handled is ignored.
     */
    private static void setPendingAction(int action) {
        boolean isResetting = pendingAction == RESET ? true : false;
        if (!isResetting || action == NONE) {
            pendingAction = action;
            queuedAction = -1;
        }
    }

    /**
     * Marks an action as in progress so new requests are refused until finishAction.
     */
    private static void requestReset() {
        requestCount++;
        setPendingAction(RESET);
    }

    /**
     * Clears to NONE, then puts back the saved queuedAction unless it is -1 or RESET.
     */
    private static void finishAction() {
        finishCount++;
        int previousAction = queuedAction;
        setPendingAction(NONE);
        if (previousAction != -1 && previousAction != RESET) {
            setPendingAction(previousAction);
        }
    }

    /**
     * Tracks without a Player are ignored; the track and loop count are stored for run to read on
     * its next pass.
     */
    public static void playTrack(int track, int loops) {
        if (players[track] == null) {
            return;
        }
        requestedTrack = track;
        loopCount = loops;
        requestedSlot = 0;
        setPendingAction(PLAY);
    }


    public static void requestStop() {
        setPendingAction(STOP);
    }

    public static void requestLoad() {
        setPendingAction(LOAD);
    }

    /**
     * 400 is Player.STARTED.
     */
    public static boolean isStarted(int index) {
        return players[index] != null && players[index].getState() == 400;
    }

    /**
     * Stops and deallocates the slot's player, logs failures against the current track, and
     * forgets the current track.
     */
    private static void stopSlot(int slot, boolean forceStop) {
        if (slotPlayers[slot] == null) {
            return;
        }
        // Protect track 9 from being stopped unless forced
        if (currentTrack == 9 && !forceStop) {
            return;
        }
        try {
            if (slotPlayers[slot].getState() == 400) {
                slotPlayers[slot].stop();
            }
        } catch (Exception ex) {
            if (currentTrack >= 0) {
                // The "1" prefix marks a stop failure; a deallocate failure appends " 2 " below.
                errorLog[currentTrack] = 1 + " " + ex.toString();
            }
        }
        try {
            slotPlayers[slot].deallocate();
        } catch (Exception ex) {
            if (currentTrack >= 0) {
                errorLog[currentTrack] = errorLog[currentTrack] + " 2 "
                    + ex.toString();
            }
        }
        currentTrack = -1;
        System.currentTimeMillis();
    }

    public final void run() {
        while (running) {
            try {
                // While suspended, slot 0 is stopped (unless track 9 is playing) and polling slows
                // to 700 ms.
                if (Game.soundSuspended == true) {
                    stopSlot(0, false);
                    Thread.sleep(700L);
                    continue;
                }
                switch (pendingAction) {
                    case NONE:
                        break;
                    case PLAY: {

                        // Set before the request fields are read, so a new playTrack cannot change
                        // the action until finishAction.
                        requestReset();

                        int slot = requestedSlot;
                        int loops = loopCount;

                        int track;

                        if ((track = requestedTrack) < 0) {
                            finishAction();
                            break;
                        }

                        // Enforce minimum delay between track switches
                        if (System.currentTimeMillis() - lastPlayTime < switchDelayMillis) {
                            // A request within the delay is dropped, not retried: with the last
                            // start at 1000 ms and this pass at 1050 ms, 50 < 100 discards it.
                            finishAction();
                            break;
                        }
                        // Slot is currently playing
                        if (slotPlayers[slot] != null
                            && slotPlayers[slot].getState() == 400) {
                            // The same track is already playing, so it is left running.
                            if (track == currentTrack) {
                                finishAction();
                                break;

                            }
                            if (currentTrack != -1) {
                                // Only switch if new track has higher priority
                                if (trackPriorities[track] < trackPriorities[currentTrack]) {
                                    stopSlot(slot, true);
                                } else if (track >= 14 && track <= 16) {
                                    stopSlot(slot, true);
                                } else {
                                    finishAction();
                                    break;
                                }
                            }
                        }
                        // Slot is busy with a different track
                        else if (slotPlayers[slot] != null
                            && track != currentTrack) {
                            stopSlot(slot, true);
                        }
                        // Create player if not already created
                        else if (slotPlayers[slot] == null) {
                            // The Player is built lazily from the buffered bytes, with the MIME
                            // type chosen by track index.
                            try {
                                if (players[track] == null) {
                                    String mimeType = "audio/amr";
                                    if (isMidiTrack(track)) {
                                        mimeType = "audio/midi";
                                    }
                                    players[track] = Manager.createPlayer(
                                        trackData[track], mimeType);
                                    Thread.sleep(20L);
                                }
                                slotPlayers[slot] = players[track];
                                slotPlayers[slot].realize();
                                if (loops < 1) {
                                    loops = 1;
                                }
                                slotPlayers[slot].setLoopCount(loops);
                                if (slot == 1) {
                                    currentTrack = -1;
                                } else {
                                    lastPlayTime = System.currentTimeMillis();
                                }
                            } catch (Exception ex) {

                            }
                        }
                        // Every path that gets here restarts the track's player from the
                        // beginning: stop and deallocate, then realize if UNREALIZED (100) and
                        // prefetch if REALIZED (200).
                        slotPlayers[slot] = players[track];
                        try {
                            slotPlayers[slot].stop();
                            slotPlayers[slot].deallocate();
                            Thread.sleep(20L);
                            if (slotPlayers[slot].getState() == 100) {
                                slotPlayers[slot].realize();
                            }
                            if (slotPlayers[slot].getState() == 200) {
                                slotPlayers[slot].prefetch();
                            }
                            if (loops < 1) {
                                loops = 1;
                            }
                            slotPlayers[slot].setLoopCount(loops);
                            slotPlayers[slot].setMediaTime(0L);
                            if (track == 6) {
                                slotPlayers[slot].setMediaTime(0L);
                            }
                            ((VolumeControl) ((Controllable) slotPlayers[slot])
                                .getControl("VolumeControl")).setLevel(100);
                            slotPlayers[slot].start();
                            // Starting track 0, 2 or 3 clears Game.musicStartPending.
                            if (track == 2 || track == 3 || track == 0) {
                                Game.musicStartPending = false;
                            }
                            if (slot != 1) {
                                lastPlayTime = System.currentTimeMillis();
                            }
                        } catch (Exception ex) {
                            // On failure the message is kept, the old player is closed, the bytes
                            // are rewound and a new player is started without prefetch; errors in
                            // this second try are ignored.
                            errors[track] = ex.toString();
                            int savedLoopCount = loops;

                            // Recreate player from the buffered data
                            if (players != null && players[track] != null) {
                                slotPlayers[slot].close();
                                slotPlayers[slot] = null;
                                players[track] = null;
                                trackData[track].reset();
                                try {
                                    Thread.sleep(20L);
                                    String mimeType = "audio/amr";
                                    if (isMidiTrack(track)) {
                                        mimeType = "audio/midi";
                                    }
                                    players[track] = Manager.createPlayer(
                                        trackData[track], mimeType);
                                    slotPlayers[slot] = players[track];
                                    slotPlayers[slot].realize();
                                    if (savedLoopCount < 1) {
                                        savedLoopCount = 1;
                                    }
                                    slotPlayers[slot].setLoopCount(savedLoopCount);
                                    slotPlayers[slot].start();
                                    lastPlayTime = System.currentTimeMillis();
                                } catch (Exception ex2) {
                                }
                            }
                        }
                        // Recorded even when both start attempts failed.
                        currentTrack = track;

                        // The request is cleared unless a PLAY for a different track is now
                        // pending.
                        if (pendingAction != PLAY
                            || pendingAction == PLAY && requestedTrack == track) {
                            requestedTrack = -1;
                            loopCount = 1;
                        }
                        if (slot == 1) {
                            currentTrack = -1;
                        }

                        finishAction();
                        break;
                    }
                    case STOP:
                        // The stop is not forced, so track 9 keeps playing, yet
                        // Game.onSoundStopped is still called whenever players exist.
                        requestReset();

                        if (players != null) {
                            stopSlot(0, false);
                            Game.onSoundStopped();
                        }
                        finishAction();
                        break;
                    case RESET:
                        // A RESET left pending is turned straight back into NONE.
                        pendingAction = NONE;
                        queuedAction = -1;
                        break;
                    case LOAD: {
                        requestReset();

                        DataInputStream dis = null;
                        try {
                            // The resource starts with a 4-byte count n, then n 4-byte offsets,
                            // then clip bytes back to back; clip i's length is offset i+1 minus
                            // offset i, so offsets 0, 100, 250 give clips of 100 and 150 bytes.
                            dis = new DataInputStream(
                                "/s".getClass().getResourceAsStream(
                                    "/s"));
                            byte[] header = new byte[4];
                            dis.readFully(header);
                            int s1 = Game.readInt(header, 0);
                            // s1 << 2 is the table size in bytes, four per offset.
                            byte[] offsets = new byte[s1 << 2];
                            dis.readFully(offsets, 0, s1 << 2);

                            int sz = s1 - 1;

                            // Both arrays hold 18 entries, however many clips the resource lists.
                            players = new Player[18];
                            trackData = new ByteArrayInputStream[18];
                            for (int i = 0; i < sz; i++) {
                                int s;
                                byte[] data
                                    = new byte[s
                                    = Game.readInt(offsets, i + 1 << 2) - Game.readInt(offsets, i << 2)];
                                dis.readFully(data, 0, s);
                                String mimeType = "audio/amr";
                                if (isMidiTrack(i)) {
                                    mimeType = "audio/midi";
                                }

                                ByteArrayInputStream is = new ByteArrayInputStream(
                                    data);
                                trackData[i] = is;
                                // Clip 17's stream is rewound after realizing; the other clips'
                                // streams are not rewound here.
                                if (i == 17) {
                                    players[17] = Manager.createPlayer(is, mimeType);
                                    players[17].realize();
                                    is.reset();
                                } else {
                                    players[i] = Manager.createPlayer(is, mimeType);
                                    players[i].realize();
                                }
                                // Closing a ByteArrayInputStream has no effect, so the bytes stay
                                // usable for rebuilding.
                                is.close();
                            }
                        } catch (Exception ex) {
                        } finally {
                            if (dis != null) {
                                try {
                                    dis.close();
                                } catch (Exception ex) {
                                }
                            }
                        }

                        finishAction();
                        break;
                    }

                }
                // The loop polls for new actions every 70 ms.
                Thread.sleep(70L);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Tracks 0 to 6 are played as MIDI; all others as AMR.
     */
    private static boolean isMidiTrack(int track) {
        return track >= 0 && track <= 6;

    }
}
