/*
 * Stand-in for the Fragmentation library's no-animation animator.
 */
package me.yokeyword.fragmentation.anim;

public class DefaultNoAnimator extends FragmentAnimator {
}
