/*
 * Maps a cloud "WatchContent" row: one item a user has saved, linked by pointers to its film, its
 * update plan and its folder group. Simple values such as the watch type, the watched flag, the
 * watch count and the time go straight into fields. The per-season record is stored as Gson JSON
 * text and parsed back on read. The target count and the list of watched counts follow the same
 * storage rules as the update plan.
 */
package com.echo.keepwatch.object;

import android.os.Parcel;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.echo.keepwatch.model.WatchSeasonsModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * 收藏内容记录类
 */
@AVClassName("WatchContent")
public class WatchContentObj extends AVObject {
    public WatchContentObj() {
    }

    public WatchContentObj(Parcel source) {
        super(source);
    }

    // 设置电影
    public void setMovie(MovieObj object){
        put("movie",object);
    }
    /**
     * Overload for a pointer of any AVObject class; read it back with getMovieObject, because
     * getMovie casts to MovieObj.
     */
    public void setMovie(AVObject object){
        put("movie",object);
    }
    // 获取电影
    public MovieObj getMovie(){
        // Use getMovieObject instead when the pointer was set through the AVObject overload.
        return (MovieObj)getAVObject("movie");
    }
    public AVObject getMovieObject(){
        return getAVObject("movie");
    }

    // 设置用户
    public void setOwner(){ put("owner", AVUser.getCurrentUser());}
    // 设置观影类别
    public void setWatchType(int type){put("watchType",type);}
    public int getWatchType(){
        return getInt("watchType");
    }

    /**
     * 设置需更新的数量 （注意：这个数量只是一个参考，是由用户收看更新时填写的大概数值，不能作为直接确认更新状态的有力参考）
     * 电影默认为1；
     * 漫画，动漫，综艺，电视剧，为大概的更新数，不代表一定是多少
     * @param count
     */
    public void setCount(String count){
        // Stored as text and interpreted only by getCount below.
        put("count",count);
    }
    // 获取需更新的数量,去除非数字字符后转为int型，无数字时返回1
    public int getCount(){
        // Same parsing as MovieUpdateSetObj.getCount: non-digits are removed, so "3-5" reads as
        // 35, and no digits, or more than an int holds, gives 1.
        String count =getString("count");
        if(count!=null && count.length()>0){
            Pattern pattern = Pattern.compile("[^0-9]");
            Matcher matcher = pattern.matcher(count);
            if(matcher!=null){
                count=matcher.replaceAll("").trim();
                if(count!=null && count.length()>0){
                    try {
                        return Integer.parseInt(count);
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
        return 1;
    }
    //设置更新点数，这里一般是当前更新的数量
    public void setWatchCount(int count){
        // A single current count; setWatchCounts keeps the whole list of counts.
        put("watchCount",count);
    }
    public int getWatchCount(){
        return getInt("watchCount");
    }
    // 设置更新列表 这里为保留更新的观看记录
    public void setWatchCounts(ArrayList<Integer> counts){
        put("watchCounts",counts);
    }
    public ArrayList<Integer> getWatchCounts(){
        JSONArray jsonArray = getJSONArray("watchCounts");
        List<Integer> counts = new ArrayList<>();
        if(jsonArray!=null){
            // fastjson parses the org.json text into Integers; an absent field leaves the empty
            // list, so callers never receive null.
            counts =(ArrayList<Integer>) com.alibaba.fastjson.JSONArray.parseArray(jsonArray.toString(),Integer.class);

        }
        return (ArrayList<Integer>)counts;
    }

    //设置观看时间
    public void setWatchTime(int time){
        put("watchTime",time);
    }
    public int getWatchTime(){
        return getInt("watchTime");
    }

    // 设置已看完 是否阅读 听过
    public void setWatched(boolean isWatched){put("watched",isWatched);}
    public boolean isWatched(){
        return getBoolean("watched");
    }

    // 设置更新计划关联
    public void setUpdateObj(MovieUpdateSetObj obj){
        // Stored as a pointer, so the plan is a separate row that this item links to.
        put("updateSet",obj);
    }
    public MovieUpdateSetObj getUpdateObj(){
        return (MovieUpdateSetObj)getAVObject("updateSet");
    }

    // 设置多季观影记录
    public void setWatchSeasons(WatchSeasonsModel model){
        // The whole model becomes one JSON string field; a null model is written as the text
        // "null".
        Gson gson = new Gson();
        String s = gson.toJson(model);
        put("seasonsWatch",s);
    }
    public WatchSeasonsModel getWatchSeasons(){
        String s = getString("seasonsWatch");
        Gson gson = new Gson();
        // Gson returns null for null input, so an item never given a season record reads back as
        // null.
        return gson.fromJson(s,WatchSeasonsModel.class);
    }
    // 设置收藏夹分组
    public void setGroup(WatchContentGroupObj obj){
        // A pointer to the folder row; getGroup casts it back to WatchContentGroupObj.
        put("group",obj);
    }
    public WatchContentGroupObj getGroup(){
        return (WatchContentGroupObj)getAVObject("group");
    }
}
