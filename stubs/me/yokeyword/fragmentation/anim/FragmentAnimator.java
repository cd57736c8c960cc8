/*
 * Stand-in for the Fragmentation library's fragment animations; the stand-in runs none.
 */
package me.yokeyword.fragmentation.anim;

/**
 * This stub holds no enter or exit animations, unlike the library's class, which carries them.
 */
public class FragmentAnimator {
}
