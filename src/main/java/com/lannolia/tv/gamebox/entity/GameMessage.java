/*
 * Game data that a page sends as JSON; with no setters or constructor, its private fields can be
 * filled only by reflection, as a JSON mapper does, and are then only read.
 */
package com.lannolia.tv.gamebox.entity;

/**
 * 页面传来的游戏信息（JSON）；
 */
public class GameMessage {

    private String gameName;
    private String gameId;
    private String packageName;
    private String link;

    public String getGameName() {
        return gameName;
    }

    public String getGameId() {
        return gameId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLink() {
        return link;
    }
}
