/*
 * Holds one game download task: the local file path, the game id and package name it belongs to,
 * the link it is fetched from and its download id. Each field is written through its setter, and
 * file path, game id and link can be read back.
 */
package com.lannolia.tv.gamebox.entity;

/**
 * 一个游戏下载任务的信息；
 */
public class DownloadInfo {

    private String filePath;
    private String gameId;
    private String packageName;
    private String link;
    private int downloadId;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }
}
