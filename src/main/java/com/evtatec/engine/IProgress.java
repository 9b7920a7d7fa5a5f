package com.evtatec.engine;

/**
 * Handed to long operations (such as processing a content field) to be told of their progress.
 */
public interface IProgress {
}
