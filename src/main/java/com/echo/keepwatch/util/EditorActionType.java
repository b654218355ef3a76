package com.echo.keepwatch.util;

/**
 * The actions of the markdown editor's tool bar.
 */
public enum EditorActionType {
    UNDO,
    REDO,
    BOLD,
    ITALIC,
    STRIKETHROUGH,
    CODE_VIEW,
    BLOCK_QUOTE,
    BLOCK_CODE,
    /**
     * H1 to H6 are markdown heading levels one to six.
     */
    H1,
    H2,
    H3,
    H4,
    H5,
    H6,
    BULLETS,
    NUMBERS,
    IMAGE,
    LINK,
    LINE
}
