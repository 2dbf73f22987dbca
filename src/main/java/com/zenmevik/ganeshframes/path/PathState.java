package com.zenmevik.ganeshframes.path;

/**
 * Shared state of the frame editor's paths. FrameScreen only creates one (in a static field) and
 * never reads it, so it carries no members.
 */
public class PathState {
}
