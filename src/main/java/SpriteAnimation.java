/**
 * A sheet with the animation it shows: which animation, the step reached, whether it loops, how
 * it is flipped and whether it is shown.
 */
class SpriteAnimation {

    /** The sheet the animation is drawn from. */
    SpriteSheet SpriteSheet = new SpriteSheet();

    /** The animation shown and its step. */
    int animationId, step;

    /** The animation starts again after its last step; otherwise it stays on it. */
    boolean loop;

    /** The animation is drawn flipped left to right, top to bottom. */
    boolean flipX, flipY;

    /** The animation is shown. */
    boolean visible;

    /** Starts animation anim from its first step; loop has it start again after its last. */
    void load(int anim, boolean loop) {
        animationId = anim;
        step = 0;
        this.loop = loop;
    }

    /** Moves on a step, back to the first after the last when it loops. */
    void update() {
        int length = SpriteSheet.frameCount(animationId);
        if (step + 1 < length) {
            step++;
        } else if (loop) {
            step = 0;
        }
    }

    /** The sheet under the name the squad list paints the faces by (the same sheet). */
    final SpriteSheet animation = this.SpriteSheet;

    /** The frame of the sheet the step shows, as setAnimation leaves it. */
    int frameIndex;

    /** Starts animation anim as load does and takes the frame of its first step. */
    void setAnimation(int anim, boolean loop) {
        load(anim, loop);
        frameIndex = SpriteSheet.sprite.stepFrame(anim, 0);
    }
}
