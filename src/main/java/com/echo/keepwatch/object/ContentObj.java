/*
 * A post or draft stored as cloud class Content: title and body text, owner, folder, an optional
 * linked movie, labels, pictures, an int type code and boolean flags. Date getters turn timestamps
 * into display strings through DateUtil, and lastModifyAt falls back to the creation time when
 * unset. The boolean flag setters follow two name styles, setIsX and a same-named overload.
 */
package com.echo.keepwatch.object;

import android.os.Parcel;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.echo.keepwatch.util.DateUtil;

import java.util.Date;
import java.util.List;

@AVClassName("Content")
public class ContentObj extends AVObject {
    public ContentObj() {
        super();
    }

    public ContentObj(Parcel in) {
        super(in);
    }

    public void setTitle(String value) {
        put("title", value);
    }

    public String getTitle() {
        return getString("title");
    }

    /**
     * content holds the body text here; in ContentLike the same key name holds a pointer instead.
     */
    public void setContent(String value) {
        put("content", value);
    }

    public String getContent() {
        return getString("content");
    }

    public void setOwner(AVUser value) {
        put("owner", value);
    }

    public AVUser getOwner() {
        return getAVUser("owner");
    }

    public void setFolder(ContentFolderObj value) {
        put("folder", value);
    }

    /**
     * Casts the folder pointer to ContentFolderObj.
     */
    public ContentFolderObj getFolder() {
        return (ContentFolderObj) getAVObject("folder");
    }

    public void setMovie(MovieObj value) {
        put("movie", value);
    }

    public MovieObj getMovie() {
        return (MovieObj) getAVObject("movie");
    }

    public void setIsDraft(boolean value) {
        put("isDraft", value);
    }

    public boolean isDraft() {
        return getBoolean("isDraft");
    }

    public void setIsAnonymity(boolean value) {
        put("isAnonymity", value);
    }

    public boolean isAnonymity() {
        return getBoolean("isAnonymity");
    }

    public void setIsOpen(boolean value) {
        put("isOpen", value);
    }

    public boolean isOpen() {
        return getBoolean("isOpen");
    }


    public void setIsWithMovie(boolean value) {
        put("isWithMovie", value);
    }

    public boolean isWithMovie() {
        return getBoolean("isWithMovie");
    }

    /**
     * Takes a raw list; getLabel reads it back as ContentLabelObj elements.
     */
    public void setLabel(List labels) {
        put("label", labels);
    }

    public List<ContentLabelObj> getLabel() {
        return getList("label", ContentLabelObj.class);
    }

    /**
     * Pictures are stored as a list of AVFile objects under pics.
     */
    public void setPics(List<AVFile> pics) {
        put("pics", pics);
    }

    public List<AVFile> getPics() {
        return getList("pics");
    }

    public void setType(int type) {
        put("type", type);
    }

    public int getType() {
        return getInt("type");
    }

    /**
     * Stamps the current device clock; getLastModifyAt reads this key.
     */
    public void setLastModifyAt() {
        put("lastModifyAt", new Date(System.currentTimeMillis()));
    }

    /**
     * When lastModifyAt was never stamped, e.g. on a fresh entry, the creation time is shown
     * instead.
     */
    public String getLastModifyAt() {
        Date date = getDate("lastModifyAt");
        if (date == null) {
            return DateUtil.showDate(getCreatedAt());
        } else {
            return DateUtil.showDate(date);
        }
    }

    //创建时间
    public String getDateCreatedAt() {
        return DateUtil.showDate(getCreatedAt());
    }

    //创建时间(不显示年)
    public String getDateCreatedAtNotYear() {
        return DateUtil.showDateNotYear(getCreatedAt());
    }

    public boolean isRecommend() {
        return getBoolean("isRecommend");
    }

    /**
     * Setter overloaded on the getter name; writes isRecommend.
     */
    public void isRecommend(boolean recommend) {
        put("isRecommend", recommend);
    }

    public boolean notContent() {
        return getBoolean("notContent");
    }

    /**
     * Setter overloaded on the getter name.
     */
    public void notContent(boolean notContent) {
        put("notContent", notContent);
    }

}
