/*
 * Models one posted item together with its author's profile, contact and licence details, bound
 * from JSON by Jackson through its accessors, with unknown keys skipped. Text, ids and times stay
 * as Strings and are null when absent. status, sort and the is_ values are ints that read 0 when
 * absent. Two booleans use is/set accessors, which changes the JSON names they bind under.
 */
package com.brarolia.sbpf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Trend implements Serializable {
    /**
     * id, user_id and dynamic_number are text, so compare them with equals, and parse
     * dynamic_number before doing any arithmetic on it.
     */
    private String cover_img, user_id, content, img_url, id, date, nickname,dynamic_number;
    /**
     * share_time and refresh_time hold the raw text received. Nothing here parses or orders them,
     * so sorting by time needs the caller to parse first.
     */
    private String share_time, phone, qq, wx, tel, head_img, guarantee_status, refresh_time;
    /**
     * The three license_ fields are independent and none is checked against the others, so any of
     * them may be null while the rest are set.
     */
    private String license_code, license_name, license_address, real_name, sign,dynamic_title;
    /**
     * remark_name is also declared in UserInfo; nothing here links the two values.
     */
    private String remark_name;

    /**
     * An absent key and a sent 0 read the same for status, sort and is_share, so after binding the
     * code cannot tell them apart.
     */
    private int status,sort,is_share;

    /**
     * pass_status is an int here but a String in UserInfo, so comparing the two needs a
     * conversion.
     */
    private int type, is_add, pass_status, is_attention, is_favorites;
    /**
     * Jackson names these properties check and showAd, from the isCheck()/setCheck() and
     * isShowAd()/setShowAd() pairs, so they bind to those keys. A JSON key isCheck or isShowAd is
     * skipped as unknown and the flag stays false.
     */
    private boolean isCheck,isShowAd;
    /**
     * create_time stays raw text like the other times. source_dynamic_id and server_goods_number
     * are text and are null when not sent.
     */
    private String create_time,source_dynamic_id,server_goods_number;
    /**
     * dynamic_img is a separate key from cover_img and img_url; each is bound on its own and none
     * falls back to another.
     */
    private String dynamic_img;

    public String getContent() {
        return content;
    }

    public String getCover_img() {
        return cover_img;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getDate() {
        return date;
    }

    public String getDynamic_img() {
        return dynamic_img;
    }

    public String getDynamic_number() {
        return dynamic_number;
    }

    public String getDynamic_title() {
        return dynamic_title;
    }

    public String getGuarantee_status() {
        return guarantee_status;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getId() {
        return id;
    }

    public String getImg_url() {
        return img_url;
    }

    public int getIs_add() {
        return is_add;
    }

    public int getIs_attention() {
        return is_attention;
    }

    public int getIs_favorites() {
        return is_favorites;
    }

    public int getIs_share() {
        return is_share;
    }

    public String getLicense_address() {
        return license_address;
    }

    public String getLicense_code() {
        return license_code;
    }

    public String getLicense_name() {
        return license_name;
    }

    public String getNickname() {
        return nickname;
    }

    public int getPass_status() {
        return pass_status;
    }

    public String getPhone() {
        return phone;
    }

    public String getQq() {
        return qq;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getRefresh_time() {
        return refresh_time;
    }

    public String getRemark_name() {
        return remark_name;
    }

    public String getServer_goods_number() {
        return server_goods_number;
    }

    public String getShare_time() {
        return share_time;
    }

    public String getSign() {
        return sign;
    }

    public int getSort() {
        return sort;
    }

    public String getSource_dynamic_id() {
        return source_dynamic_id;
    }

    public int getStatus() {
        return status;
    }

    public String getTel() {
        return tel;
    }

    public int getType() {
        return type;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getWx() {
        return wx;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public boolean isShowAd() {
        return isShowAd;
    }

    /**
     * Sets the isCheck field on this object only; when serialized, Jackson writes the new value
     * under the key check.
     */
    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDynamic_img(String dynamic_img) {
        this.dynamic_img = dynamic_img;
    }

    public void setDynamic_number(String dynamic_number) {
        this.dynamic_number = dynamic_number;
    }

    public void setDynamic_title(String dynamic_title) {
        this.dynamic_title = dynamic_title;
    }

    public void setGuarantee_status(String guarantee_status) {
        this.guarantee_status = guarantee_status;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setIs_add(int is_add) {
        this.is_add = is_add;
    }

    public void setIs_attention(int is_attention) {
        this.is_attention = is_attention;
    }

    public void setIs_favorites(int is_favorites) {
        this.is_favorites = is_favorites;
    }

    public void setIs_share(int is_share) {
        this.is_share = is_share;
    }

    public void setLicense_address(String license_address) {
        this.license_address = license_address;
    }

    public void setLicense_code(String license_code) {
        this.license_code = license_code;
    }

    public void setLicense_name(String license_name) {
        this.license_name = license_name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPass_status(int pass_status) {
        this.pass_status = pass_status;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public void setRefresh_time(String refresh_time) {
        this.refresh_time = refresh_time;
    }

    public void setRemark_name(String remark_name) {
        this.remark_name = remark_name;
    }

    public void setServer_goods_number(String server_goods_number) {
        this.server_goods_number = server_goods_number;
    }

    public void setShare_time(String share_time) {
        this.share_time = share_time;
    }

    /**
     * Follows the same pattern as setCheck: Jackson reads and writes this flag under the key
     * showAd.
     */
    public void setShowAd(boolean showAd) {
        isShowAd = showAd;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setSource_dynamic_id(String source_dynamic_id) {
        this.source_dynamic_id = source_dynamic_id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }
}
