// Stand-in for Matisse's com.zhihu.matisse.engine.impl.GlideEngine: the Glide image loader of Matisse's own screen, which the platform picker does not need.
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * Loads nothing here, unlike Matisse's Glide loader.
 */
public class GlideEngine implements ImageEngine {
}
