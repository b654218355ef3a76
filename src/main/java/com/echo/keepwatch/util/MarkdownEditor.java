/*
 * Inserts Markdown syntax into an EditText at the cursor. For paired marks it then moves the
 * cursor between them so that typing lands inside. Each block-level insert first asks
 * needLineBreak whether the cursor is mid-line and, if so, puts a newline in front so the mark
 * starts its own line. All edits go through the Editable taken at construction, and the cursor is
 * read from the EditText both before and after each insert.
 */
package com.echo.keepwatch.util;

import android.text.Editable;
import android.widget.EditText;

/**
 * Markdown基本语法转换编辑辅助器
 */
public class MarkdownEditor {

    private EditText editText;
    /**
     * Taken once from getText; edits through it reach the field only while the EditText keeps this
     * same Editable.
     */
    private Editable editable;

    public MarkdownEditor(EditText editText){
        this.editText = editText;
        this.editable = editText.getText();
    }

    // 加粗 **内容**
    public void bold(){
        // After the insert the cursor sits past the four stars, so stepping back 2 lands in the
        // middle: "ab|" becomes "ab**|**".
        editable.insert(editText.getSelectionStart(),"****");
        editText.setSelection(getLocal()-2);
    }

    // 斜体 *内容*
    public void italic(){
        editable.insert(editText.getSelectionStart(),"**");
        // Same scheme with two stars: stepping back 1 lands between them.
        editText.setSelection(getLocal()-1);
    }

    // 删除线 ~~内容~~
    public void strikeThrough(){
        editable.insert(editText.getSelectionStart(),"~~~~");
        editText.setSelection(getLocal()-2);
    }

    // 块引用 >
    public void blockQuote(){
        if(needLineBreak()){
            // Only the prefix is added, and the cursor stays after ">".
            editable.insert(editText.getSelectionStart(),"\n>");
        }else{
            editable.insert(editText.getSelectionStart(),">");
        }
    }

    // 单行代码 `代码`
    public void code(){
        // Always starts a new line, unlike the blocks that check needLineBreak, and stepping back
        // 1 lands between the backticks.
        editable.insert(editText.getSelectionStart(),"\n``");
        editText.setSelection(getLocal()-1);
    }

    // 块状代码 ``` + 一行空行 + ```
    public void blockCode(){
        if(needLineBreak()){
            editable.insert(editText.getSelectionStart(),"\n```\n\n```");
        }else{
            editable.insert(editText.getSelectionStart(),"```\n\n```");
        }
        // Stepping back 4 skips the closing "\n```" and lands at the start of the empty middle
        // line.
        editText.setSelection(getLocal()-4);
    }

    // 无序列表 -
    public void bullets(){
        if(needLineBreak()){
            editable.insert(editText.getSelectionStart(),"\n- ");
        }else {
            editable.insert(editText.getSelectionStart(),"- ");
        }
    }

    // 有序列表 1.
    public void numbers(){
        if(needLineBreak()){
            editable.insert(editText.getSelectionStart(),"\n1. ");
        }else {
            editable.insert(editText.getSelectionStart(),"1. ");
        }
    }

    // 标题 # 到 ######
    public void h1(){
        if(needLineBreak()){
            editable.insert(editText.getSelectionStart(),"\n# ");
        }else {
            editable.insert(editText.getSelectionStart(),"# ");
        }
    }
    public void h2(){
        if(needLineBreak()){
            editable.insert(editText.getSelectionStart(),"\n## ");
        }else {
            editable.insert(editText.getSelectionStart(),"## ");
        }
    }
    public void h3(){
        if(needLineBreak()){
            editable.insert(editText.getSelectionStart(),"\n### ");
        }else {
            editable.insert(editText.getSelectionStart(),"### ");
        }
    }
    public void h4(){
        if(needLineBreak()){
            editable.insert(editText.getSelectionStart(),"\n#### ");
        }else {
            editable.insert(editText.getSelectionStart(),"#### ");
        }
    }
    public void h5(){
        if(needLineBreak()){
            editable.insert(editText.getSelectionStart(),"\n##### ");
        }else {
            editable.insert(editText.getSelectionStart(),"##### ");
        }
    }
    public void h6(){
        if(needLineBreak()){
            editable.insert(editText.getSelectionStart(),"\n###### ");
        }else {
            editable.insert(editText.getSelectionStart(),"###### ");
        }
    }

    // 插入图片 ![](地址)
    public void insertImg(String url){
        if(needLineBreak()){
            // A newline always follows the image so the next text starts below it.
            editable.insert(editText.getSelectionStart(),"\n![]("+url+")\n");
        }else {
            editable.insert(editText.getSelectionStart(),"![]("+url+")\n");
        }
    }

    // 插入分割线 ---
    public void insertLine(){
        if(needLineBreak()){
            // The rule is surrounded by blank lines, so a "---" just under a line of text is not
            // read as a heading underline; when the cursor is mid-line, the extra leading newline
            // ends that line first.
            editable.insert(editText.getSelectionStart(),"\n\n---\n\n");
        }else {
            editable.insert(editText.getSelectionStart(),"\n---\n\n");
        }
    }

    // 获取当前光标位置
    private int getLocal(){
        // getSelectionStart gives -1 when the field has no selection, and needLineBreak treats
        // that like position 0.
        return editText.getSelectionStart();
    }

    // 判断是否需要换行,文本不为空且光标前一个字符不是换行符时需要
    private boolean needLineBreak(){
        String s = editText.getText().toString();
        // Empty text never needs a break.
        if(s.isEmpty() || s.length()==0) return false;
        // A cursor at 0, or -1 with no selection, has no previous character to check.
        if(getLocal()<=0) return false;
        // Example: "abc|" needs a break, while "abc\n|" does not.
        if(s.charAt(getLocal()-1)!='\n') return true;
        return false;
    }
}
