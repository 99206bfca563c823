/*
 * A single varargs entry point, so each task casts its own params.
 */
package com.melvabex.dualapp;

/**
 * One background action that CommonService runs by its code. CommonService ignores the returned
 * value, so a task hands its result on itself.
 */
public interface ResultTask {
    Object execute(Object... params);
}
