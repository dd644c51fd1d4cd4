import javax.microedition.lcdui.Graphics;

/**
 * An object of the match: the ball, the goals, the corner flag, the effects drawn over the play
 * and, through Actor, the footballers. Positions are world units with the centre spot at 0, 0:
 * x runs along the pitch to the goal lines at plus and minus GOAL_LINE, y across it to the touch
 * lines at plus and minus TOUCH_LINE, and z is the height above the grass. drawX and drawY are
 * the point in pixels of the pitch picture where the object is drawn, as
 * GameCanvas.projectToScreen gives it.
 *
 * The statics hold every object in the order init made them, this frame's draw order and the
 * clock of the match.
 */
public class Panel {

    // Pitch measures in world units
    static final int GOAL_LINE = 132 << 10;
    static final int TOUCH_LINE = 84 << 10;
    // Half the width of the goal mouth and the depth of the net behind the goal line
    static final int GOAL_HALF_WIDTH = 9472;
    static final int NET_DEPTH = 5 << 10;

    // Milliseconds of one frame of the run loop
    static final int FRAME_MS = 47;

    // Kinds (0, the default, is a footballer): effects, the ball, the goals, and objects whose
    // drawX and drawY are set directly in pixels of the pitch picture rather than projected from
    // the world position
    static final int EFFECT = 1;
    static final int BALL = 2;
    static final int GOAL = 3;
    static final int FIXED = 4;

    // States: updated and drawn in depth order; drawn in depth order only; left out of the pitch
    // (drawn by name when needed). State 2 is drawn before the sorted objects.
    static final int ACTIVE = 0;
    static final int STILL = 1;
    static final int HIDDEN = 3;

    // Pull of gravity per frame, the share of the falling speed a bounce keeps (in 256ths) and the
    // rising speed below which the ball stops bouncing
    private static final int GRAVITY = 64;
    private static final int BOUNCE = 128;
    private static final int MIN_BOUNCE = 160;

    // How far outside the view an object's point may lie and still count as visible; frames reach
    // about this far from their point
    private static final int VIEW_MARGIN = 48;

    // Index in all of the first footballer; the home side's eleven come first
    static final int FIRST_FOOTBALLER = 8;

    /** Every object of the match, in the order init made them; count of them are in use. */
    static Panel[] all;
    static int count;

    /** This frame's objects in drawing order, back to front; drawCount of them are in use. */
    static Panel[] drawOrder;
    static int drawCount;

    static Panel ball;

    /** Stands on the pitch corner nearest the view; the camera sets its drawX and drawY. */
    static Panel cornerFlag;

    /** Match effects and the interface drawn over the pitch: aim arrows, marks, the top bar. */
    static Panel effectSprite;

    /** Drawn over every object while the canvas's explosionActive is set, until it finishes. */
    static Panel explosion;

    /** Drawn on the footballer the user controls, and on the footballer helping him. */
    static Panel playerMarker;
    static Panel helperMarker;

    /** The one object the pitch leaves out of its drawing; null when none is. */
    static Panel hiddenPanel;

    /**
     * Where the ball is put in the depth order: at its holder's feet, or on the grass under it
     * while nobody holds it.
     */
    static int playerScreenX;
    static int playerScreenY;

    /**
     * True while the pitch switches the ball's animation back to the first one. setAnimation
     * then keeps the time already spent on the current step, so the ball's spin keeps its pace.
     */
    static boolean resetting;

    /**
     * While set, and the selected footballer's side has control type 0, the ball is drawn in its
     * first animation.
     */
    static boolean resetEnabled;

    /** Whole frames of FRAME_MS that passed before this paint; the camera pans by it. */
    static int frameDelta;

    // Milliseconds given to tick that did not yet make a whole frame
    private static int spareTime;

    /** One of the kinds above. */
    int kind;

    /** One of the states above. */
    int state;

    /** True when the object lies within the view at its last updateScreenPosition. */
    boolean visible;

    int posX;
    int posY;
    int posZ;

    /** Velocity, added to the position each frame. */
    int vx;
    int vy;
    int vz;

    int drawX;
    int drawY;

    Sprite sprite;

    /** Bank of Sprite.sprites that sprite is taken from once the banks exist. */
    int spriteIndex;

    /** True when the frame is drawn mirrored left to right. */
    boolean flipped;

    /** Animation played, -1 for none. */
    int animation = -1;

    /** Step of the animation shown. */
    int step;

    /** Frame of the sprite shown. */
    int frame;

    /** Calls of animate that each step lasts. */
    int frameDelay = 1;

    /** True when the animation starts again after its last step, false when it stops there. */
    boolean looping = true;

    /** True once an animation that does not loop has played its last step. */
    boolean finished;

    // Calls of animate spent on the current step
    private int timer;

    /**
     * Makes every object of the match. Sprites are not there yet: each object names its bank in
     * spriteIndex, and its animation or frame is applied once the bank has been loaded. The
     * objects at 1, 3 and 4 are the ones whose animations are applied again when their banks (1,
     * 3 and 4) are loaded for a match.
     */
    static void init() {
        count = FIRST_FOOTBALLER + 22;
        all = new Panel[count];
        drawOrder = new Panel[count];

        // The goals stand on the goal lines and never move
        all[0] = make(GOAL, STILL, 2, -1, 0);
        all[0].posX = -GOAL_LINE;
        all[2] = make(GOAL, STILL, 2, -1, 1);
        all[2].posX = GOAL_LINE;

        ball = all[1] = make(BALL, ACTIVE, 1, 0, 0);

        cornerFlag = all[3] = make(FIXED, STILL, 3, 0, 0);

        effectSprite = all[4] = make(EFFECT, HIDDEN, 4, 0, 0);
        explosion = all[5] = make(EFFECT, HIDDEN, 4, -1, 0);
        explosion.looping = false;
        playerMarker = all[6] = make(EFFECT, HIDDEN, 4, 0, 0);
        helperMarker = all[7] = make(EFFECT, HIDDEN, 4, 1, 0);

        // Keepers (slot 0) are drawn from bank 1, the others from bank 0
        for (int i = 0; i < 22; i++) {
            Actor footballer = new Actor();
            footballer.slot = i % 11;
            footballer.spriteIndex = footballer.slot == 0 ? 1 : 0;
            if (footballer.slot == 0) {
                footballer.goalkeeper = 1;
                footballer.movePoints = Actor.KEEPER_MOVE_POINTS;
                footballer.hitPoints = Actor.KEEPER_HIT_POINTS;
            }
            all[FIRST_FOOTBALLER + i] = footballer;
        }

        hiddenPanel = null;
        drawCount = 0;

        // The teams play with these footballers from now on
        Match.teams[0].takePlayers();
        Match.teams[1].takePlayers();
    }

    // One object of init
    private static Panel make(int kind, int state, int spriteIndex, int animation, int frame) {
        Panel panel = new Panel();
        panel.kind = kind;
        panel.state = state;
        panel.spriteIndex = spriteIndex;
        panel.animation = animation;
        panel.frame = frame;
        return panel;
    }

    /**
     * Keeps the clock of the match: ms are the milliseconds since the previous paint. frameDelta
     * becomes the whole frames they make with what was left over before, and the time the round
     * has been running grows by ms.
     */
    static void tick(int ms) {
        spareTime += ms;
        frameDelta = spareTime / FRAME_MS;
        spareTime -= frameDelta * FRAME_MS;
        Actor.elapsed += ms;
    }

    /** Puts the ball still on the grass at (x, y), held by nobody. */
    static void placeBall(int x, int y) {
        Actor.ballOwner = null;
        ball.posX = x;
        ball.posY = y;
        ball.posZ = 0;
        ball.vx = 0;
        ball.vy = 0;
        ball.vz = 0;
        ball.setAnimation(0, true);
    }

    /**
     * For a ball past a goal line: true when it is nearer the camera than the goal there, so it
     * is drawn over the goal. Beside the goal mouth the side towards positive y is the nearer one.
     * Between the posts, the left goal's net faces the camera and the right goal's is turned
     * away, so the ball is in front only once it is behind the left goal's net.
     */
    static boolean isInFront() {
        if (ball.posY > GOAL_HALF_WIDTH) {
            return true;
        }
        if (ball.posY < -GOAL_HALF_WIDTH) {
            return false;
        }
        return ball.posX < -(GOAL_LINE + NET_DEPTH);
    }

    /** Moves the object by its velocity; runs each play frame while its state is ACTIVE. */
    void update() {
        posX += vx;
        posY += vy;
        posZ += vz;
    }

    /**
     * Moves the ball on after the footballers have played: it falls, bounces off the grass,
     * slows while it rolls, and stops against the nets and the boards. A held ball is carried by
     * its holder instead.
     */
    void step() {
        if (Actor.ballOwner != null) {
            return;
        }
        if (posZ > 0 || vz > 0) {
            vz -= GRAVITY;
        }
        if (posZ <= 0) {
            posZ = 0;
            if (vz < 0) {
                vz = -vz * BOUNCE >> 8;
                if (vz < MIN_BOUNCE) {
                    vz = 0;
                }
            }
            vx -= vx >> 4;
            vy -= vy >> 4;
            if (Math.abs(vx) < 16) {
                vx = 0;
            }
            if (Math.abs(vy) < 16) {
                vy = 0;
            }
        }
        int endX = GOAL_LINE + NET_DEPTH + (4 << 10);
        int endY = TOUCH_LINE + (4 << 10);
        if (posX > endX || posX < -endX) {
            posX = posX > 0 ? endX : -endX;
            vx = 0;
        }
        if (posY > endY || posY < -endY) {
            posY = posY > 0 ? endY : -endY;
            vy = 0;
        }
    }

    /**
     * Works out drawX and drawY from the world position (FIXED objects keep theirs) and whether
     * the object is within the 220 by 160 view below the top bar whose corner is (viewX, viewY).
     * For the ball it also sets playerScreenX and playerScreenY.
     */
    void updateScreenPosition(int viewX, int viewY) {
        if (kind != FIXED) {
            GameCanvas.projectToScreen(posX, posY, posZ);
            drawX = GameCanvas.phase;
            drawY = GameCanvas.cameraY2;
        }
        if (kind == BALL) {
            Panel ground = Actor.ballOwner != null ? (Panel) Actor.ballOwner : this;
            GameCanvas.projectToScreen(ground.posX, ground.posY, 0);
            playerScreenX = GameCanvas.phase;
            playerScreenY = GameCanvas.cameraY2;
        }
        visible = drawX > viewX - VIEW_MARGIN && drawX < viewX + 220 + VIEW_MARGIN
                && drawY > viewY + 16 - VIEW_MARGIN && drawY < viewY + 176 + VIEW_MARGIN;
    }

    /**
     * Draws the frame shown with its point at (drawX - viewX, drawY - viewY) on the screen, and
     * hands the same draw to the canvas's replay record.
     */
    void draw(Graphics g, int viewX, int viewY) {
        if (sprite == null || sprite.frameWidths == null || frame < 0
                || frame >= sprite.frameWidths.length) {
            return;
        }
        int x = drawX - viewX;
        int y = drawY - viewY;
        int palette = drawPalette();
        sprite.drawFrame(g, x, y, flipped, false, frame, palette);
        GameCanvas.queueSprite(sprite.id, x, y, flipped, false, frame, palette);
    }

    /** Palette the object is drawn in. */
    int drawPalette() {
        return sprite.palette;
    }

    /**
     * Draws this marker on target where the pitch last drew him and moves its animation on. A
     * null target, or one off the pitch, gets no marker.
     */
    void drawMarker(Graphics g, int viewX, int viewY, Actor target) {
        if (target == null || target.status != 0) {
            return;
        }
        drawX = target.drawX;
        drawY = target.drawY;
        draw(g, viewX, viewY);
        animate();
    }

    /**
     * Plays anim from its first step. Asking for the animation already playing does nothing
     * unless restart is true. An animation the sprite lacks keeps the frame shown.
     */
    void setAnimation(int anim, boolean restart) {
        if (!restart && anim == animation) {
            return;
        }
        animation = anim;
        step = 0;
        finished = false;
        if (!resetting) {
            timer = 0;
        }
        if (animationSteps() > 0) {
            frame = sprite.stepFrame(animation, 0);
        }
    }

    /** Shows frame f; when still is true any animation stops, so the frame stays. */
    void setFrame(int f, boolean still) {
        frame = f;
        if (still) {
            animation = -1;
            step = 0;
            timer = 0;
        }
    }

    /**
     * Moves the animation on by one call: after frameDelay calls the next step is shown. Past the
     * last step a looping animation starts again and any other stops and is finished. An object
     * with nothing to play counts as finished unless it loops.
     */
    void animate() {
        int steps = animationSteps();
        if (steps == 0) {
            if (!looping) {
                finished = true;
            }
            return;
        }
        if (finished || ++timer < frameDelay) {
            return;
        }
        timer = 0;
        if (++step >= steps) {
            if (looping) {
                step = 0;
            } else {
                step = steps - 1;
                finished = true;
            }
        }
        frame = sprite.stepFrame(animation, step);
    }

    // Steps of the animation playing, 0 when there is none to play: no animation, no sprite, a
    // sprite with nothing loaded, or one that lacks the animation
    private int animationSteps() {
        if (sprite == null || animation < 0 || sprite.frameWidths == null) {
            return 0;
        }
        try {
            return sprite.animLength(animation);
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }
}
