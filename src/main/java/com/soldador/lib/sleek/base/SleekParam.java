/*
 * Bundles the four values that sleek constructors take. Constructors such as SleekColorArea(color,
 * antiAlias, param) unpack it through the getters into their four-argument form. Instances never
 * change, so the shared constants can be passed anywhere, and the new* methods return a copy that
 * differs in one value.
 */
package com.soldador.lib.sleek.base;

/**
 * The four construction values of a sleek: fixed position, touchable, loadable and priority.
 * Immutable; the new* methods return changed copies.
 */
public class SleekParam {

    /** Scrolled, not touchable, loadable, priority 0. */
    public static final SleekParam DEFAULT = new SleekParam(false, false, true, 0);
    /**
     * Scrolled, touchable, loadable, priority 0.
     */
    public static final SleekParam DEFAULT_TOUCHABLE = new SleekParam(false, true, true, 0);
    /** Fixed, not touchable, loadable, priority 0. */
    public static final SleekParam FIXED_DEFAULT = new SleekParam(true, false, true, 0);
    /**
     * Fixed, touchable, loadable, priority 0.
     */
    public static final SleekParam FIXED_DEFAULT_TOUCHABLE = new SleekParam(true, true, true, 0);

    private final boolean mFixed;
    private final boolean mTouchable;
    private final boolean mLoadable;
    private final int mPriority;

    public SleekParam(boolean fixed, boolean touchable, boolean loadable, int priority) {
        mFixed = fixed;
        mTouchable = touchable;
        mLoadable = loadable;
        mPriority = priority;
    }

    /**
     * The receiver is left as it is, so calling this on DEFAULT gives a new object and DEFAULT
     * keeps priority 0.
     */
    public SleekParam newPriority(int priority) {
        return new SleekParam(mFixed, mTouchable, mLoadable, priority);
    }

    public SleekParam newLoadable(boolean loadable) {
        return new SleekParam(mFixed, mTouchable, loadable, mPriority);
    }

    public boolean isFixed() {
        return mFixed;
    }

    public boolean isTouchable() {
        return mTouchable;
    }

    public boolean isLoadable() {
        return mLoadable;
    }

    public int getPriority() {
        return mPriority;
    }
}
