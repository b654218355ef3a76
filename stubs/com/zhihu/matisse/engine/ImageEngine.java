// Stand-in for Matisse's com.zhihu.matisse.engine.ImageEngine: the image loader of Matisse's own screen, which the platform picker does not need.
package com.zhihu.matisse.engine;

/**
 * Empty here; Matisse's declares image-loading methods.
 */
public interface ImageEngine {
}
