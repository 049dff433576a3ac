/*
 * Plain holder of one payment's order fields. All fields are kept as strings and start empty, so a
 * field that was never set reads as "" rather than null.
 */
package com.calvonia.utils;

/*****************
 * 支付数据
 ***************/
public class Up2SkyPayData {

    private String aid = "";
    private String pid = "";
    private String serverId = "";
    /**
     * 充值金额，单位为分（P90PayDialog 除以 100 显示为元）
     */
    private String total_fee = "";
    private String goodsName = "";
    /**
     * ext_info is kept as an opaque string; nothing here parses it.
     */
    private String ext_info = "";
    private String playerName = "";
    /**
     * trade_type is stored without any check on its value.
     */
    private String trade_type = "";

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    /**
     * The string should hold a whole number of fen, e.g. "600", which the pay dialog shows as 6
     * yuan; nothing here checks it.
     */
    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getExt_info() {
        return ext_info;
    }

    public void setExt_info(String ext_info) {
        this.ext_info = ext_info;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getTrade_type() {
        return trade_type;
    }

    public void setTrade_type(String trade_type) {
        this.trade_type = trade_type;
    }
}
