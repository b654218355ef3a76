// Stand-in for MarkdownView's br.tiagohm.markdownview.css.InternalStyleSheet: the app only declares a field of this type.
package br.tiagohm.markdownview.css;

/**
 * This class is empty, unlike the library's, which has style-rule methods.
 */
public class InternalStyleSheet {
}
