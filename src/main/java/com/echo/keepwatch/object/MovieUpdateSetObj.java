/*
 * Maps one row of the cloud "MovieUpdateSet" class: an update plan tied by pointer to a film and
 * to the signed-in user. Each setter writes one field on this AVObject through put, and each
 * getter reads the same key back. Most values are stored as given. getCount turns the free-text
 * count into an int, and getUpdateDays rebuilds the weekday list from the stored JSON array.
 */
package com.echo.keepwatch.object;

import android.os.Parcel;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * 电视剧更新计划表类
 */
@AVClassName("MovieUpdateSet")
public class MovieUpdateSetObj extends AVObject {
    /**
     * Creates an empty plan with no fields set; the annotation decides which cloud class it maps
     * to.
     */
    public MovieUpdateSetObj() {
    }

    /**
     * Rebuilds the object from a Parcel so it can pass between Android components; the base class
     * restores the fields.
     */
    public MovieUpdateSetObj(Parcel source) {
        super(source);
    }

    // 设置电影
    public void setMovie(MovieObj object){
        // Stored as a pointer field; getMovie casts it back, so the stored object must be a
        // MovieObj for that read to work.
        put("movie",object);
    }
    // 获取电影
    public MovieObj getMovie(){
        // A missing field gives null, which passes through the cast unchanged.
        return (MovieObj)getAVObject("movie");
    }

    // 设置用户
    public void setOwner(){ put("owner", AVUser.getCurrentUser());}
    // 获取用户
    public AVUser getOwner(){
        return getAVUser("owner");
    }

    /**
     * 设置需更新的数量 （注意：这个数量只是一个参考，是由用户收看更新时填写的大概数值，不能作为直接确认更新状态的有力参考）
     * 电影默认为1；
     * 漫画，动漫，综艺，电视剧，为大概的更新数，不代表一定是多少
     * @param count
     */
    public void setCount(String count){
        // The count stays as whatever text the user typed, such as a range; only getCount
        // interprets it.
        put("count",count);
    }
    // 获取需更新的数量,去除非数字字符后转为int型，无数字时返回1
    public int getCount(){
        String count =getString("count");
        if(count!=null && count.length()>0){
            // Every non-digit is stripped, so "about 12 episodes" gives 12 and "3-5" gives 35, not
            // a range.
            Pattern pattern = Pattern.compile("[^0-9]");
            Matcher matcher = pattern.matcher(count);
            if(matcher!=null){
                // Spaces are already non-digits and removed by the regex, so trim finds nothing
                // left to cut.
                count=matcher.replaceAll("").trim();
                if(count!=null && count.length()>0){
                    try {
                        return Integer.parseInt(count);
                    } catch (NumberFormatException e) {
                        // Digits beyond the int range, such as those of a date range, fall back
                        // to 1 below.
                    }
                }
            }
        }
        // A missing, empty, digit-free or too long count falls back to 1, the default for a film.
        return 1;
    }

    // 设置更新中状态
    public void setUpdating(boolean isUpdating){
        put("isUpdating",isUpdating);
    }
    // 获取更新中状态
    public boolean isUpdating(){
        return getBoolean("isUpdating");
    }

    // 设置更新后的数量
    public void setUpdatedCount(int count){
        put("updatedCount",count);
    }
    // 获取更新后的数量
    public int getUpdatedCount(){
        return getInt("updatedCount");
    }

    // 设置每次更新的数量,均为整数
    public void setOneUpdate(int count){
        put("oneUpdate",count);
    }
    // 获取每次更新的数量,均为整数
    public int getOneUpdate(){
        return getInt("oneUpdate");
    }

    // 设置计划更新表的创建时间
    public void setUpdateSetAt(){
        // Stamps the device clock at the moment of the call, and each later call overwrites the
        // earlier stamp.
        put("updateSetAt",new Date(System.currentTimeMillis()));
    }

    // 获取计划更新表的创建时间
    public Date getUpdateSetAt(){
        return getDate("updateSetAt");
    }

    // 设置每次更新的详细时间 如09：00
    public void setUpdateTime(String updateTime){
        // Kept exactly as passed; nothing checks that it looks like a time.
        put("updateTime",updateTime);
    }
    // 获取每次更新的详细时间 如09：00
    public String getUpdateTime(){
        return getString("updateTime");
    }

    /**
     * 设置每周的更新日
     * @param updateDays
     */
    public void setUpdateDays(ArrayList<Integer> updateDays){
        // The weekdays go up as a list and come back from the server as a JSON array, which
        // getUpdateDays converts.
        put("updateDays",updateDays);
    }
    // 获取每周的更新日
    public ArrayList<Integer> getUpdateDays(){
        JSONArray jsonArray = getJSONArray("updateDays");
        List days = new ArrayList();
        if(jsonArray!=null){
            // fastjson reparses the org.json text into Integer items; when the field is absent the
            // empty list created above is returned, so callers get an empty list and never null.
            days = (ArrayList<Integer>) com.alibaba.fastjson.JSONArray.parseArray(jsonArray.toString(),Integer.class);

        }
        return (ArrayList)days;
    }
}
