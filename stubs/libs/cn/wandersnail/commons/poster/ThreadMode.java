/*
 * Stand-in for cn.wandersnail.commons.poster.ThreadMode of the wandersnail commons library, which no
 * registry here serves: the thread on which an observer method is called. Only MAIN is used.
 */
package cn.wandersnail.commons.poster;

public enum ThreadMode {
    /** Called on the main thread. */
    MAIN
}
