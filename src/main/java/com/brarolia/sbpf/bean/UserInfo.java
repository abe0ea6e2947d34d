/*
 * Models a user record bound from JSON by Jackson through its getters and setters, with unknown
 * keys skipped. Four fields are renamed with @JsonProperty, so the keys head_img, phone, nickname
 * and id fill headImg, mobile, nickName and userId. Profile, contact, membership, login and layout
 * values sit side by side, with dk_ and merchant_ groups repeating many of the plain names. Unlike
 * most beans here, it does not implement Serializable, so Java serialization of it fails.
 */
package com.brarolia.sbpf.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Without ignoreUnknown, any JSON key with no matching property would make Jackson throw during
 * binding instead of skipping it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo {
    /**
     * Like the other int fields, angle reads 0 when its key is absent, and that cannot be told
     * apart from a sent 0.
     */
    private int angle;
    private String card_id;
    private String channel_name;
    /**
     * color stays as the text received; nothing here parses or checks it.
     */
    private String color;
    private String content;
    private String cover_head_img;
    /**
     * The dk_ fields are a separate set repeating content, end_time, guarantee price and status,
     * head_img, img_url, is_vip, nickname, qq, sign, tel and wx. Each binds on its own key, and
     * none falls back to the plain field of the same name.
     */
    private String dk_content;
    private String dk_end_time;
    /**
     * dk_guarantee_price is an int while dk_guarantee_status is a String, matching the types of
     * guarantee_price and guarantee_status.
     */
    private int dk_guarantee_price;
    private String dk_guarantee_status;
    private String dk_head_img;
    private String dk_img_url;
    private int dk_is_vip;
    private String dk_nickname;
    private String dk_qq;
    private String dk_sign;
    private String dk_tel;
    private String dk_wx;
    /**
     * end_time and the other time fields hold raw text. Nothing here parses them, so any date
     * comparison needs the caller to parse first.
     */
    private String end_time;
    /**
     * font_size is a String while the margins, width and height are ints, so it must be parsed
     * before it can be used as a number.
     */
    private String font_size;
    private int guarantee_price;
    private String guarantee_status;
    /**
     * The annotation renames the whole property, so getHeadImg and setHeadImg also bind the key
     * head_img. Without it, Jackson would look for headImg; under ignoreUnknown, head_img would
     * then be silently skipped and the field left null.
     */
    @JsonProperty(value = "head_img")
    private String headImg;
    private int height;
    private String img_url;
    private int initial_month;
    /**
     * is_member and is_vip are ints rather than booleans, so callers test them against a number;
     * both read 0 when absent.
     */
    private int is_member;
    private int is_vip;
    private String login_ip;
    private String login_time;
    /**
     * The four margins are separate ints, each 0 when not sent; nothing here keeps them consistent
     * with width or height.
     */
    private int margin_bottom;
    private int margin_left;
    private int margin_right;
    private int margin_top;
    /**
     * member_start_time and member_end_time stay raw text, so the caller must parse them to tell
     * whether membership is current.
     */
    private String member_end_time;
    private String member_start_time;
    /**
     * The merchant_ fields are a third set beside the plain and dk_ ones, repeating head_img,
     * nickname, qq, sign, tel and wx. They bind independently and none is filled from another.
     */
    private String merchant_head_img;
    private String merchant_nickname;
    private String merchant_qq;
    private String merchant_sign;
    private String merchant_tel;
    private String merchant_wx;
    /**
     * Binds the JSON key phone, so the Java name mobile never appears in the JSON; getMobile and
     * setMobile also use phone.
     */
    @JsonProperty(value = "phone")
    private String mobile;
    /**
     * Maps the key nickname onto nickName, while dk_nickname and merchant_nickname keep their own
     * key names with no annotation.
     */
    @JsonProperty(value = "nickname")
    private String nickName;
    /**
     * pass_status is a String here but an int in Trend, so comparing the two needs a conversion.
     */
    private String pass_status;
    /**
     * This field has a public getter, so Jackson writes its value back under the key password
     * whenever the object is serialized to JSON.
     */
    private String password;
    /**
     * photo_code and photo_link are separate Strings; nothing here derives one from the other.
     */
    private String photo_code;
    private String photo_link;
    private String platform;
    private String position;
    private String qq;
    private String reg_source;
    private String reg_time;
    private String remark_name;
    private String sign;
    /**
     * status is an int, unlike pass_status, which is text.
     */
    private int status;

    /**
     * tel is a separate key from phone, which fills mobile. The two numbers are bound
     * independently and are not reconciled here.
     */
    private String tel;
    /**
     * token is bound like any other String and, because it has a getter, is also written back out
     * when this object is serialized.
     */
    private String token;
    private String unionid;
    /**
     * Binds the key id, so getUserId and setUserId carry that value; a JSON field named userId
     * would be skipped as unknown.
     */
    @JsonProperty(value = "id")
    private String userId;
    /**
     * user_type and version stay as text; nothing here checks their values.
     */
    private String user_type;
    private String version;
    private int width;
    private String wx;

    public int getAngle() {
        return angle;
    }

    public String getCard_id() {
        return card_id;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public String getColor() {
        return color;
    }

    public String getContent() {
        return content;
    }

    public String getCover_head_img() {
        return cover_head_img;
    }

    public String getDk_content() {
        return dk_content;
    }

    public String getDk_end_time() {
        return dk_end_time;
    }

    public int getDk_guarantee_price() {
        return dk_guarantee_price;
    }

    public String getDk_guarantee_status() {
        return dk_guarantee_status;
    }

    public String getDk_head_img() {
        return dk_head_img;
    }

    public String getDk_img_url() {
        return dk_img_url;
    }

    public int getDk_is_vip() {
        return dk_is_vip;
    }

    public String getDk_nickname() {
        return dk_nickname;
    }

    public String getDk_qq() {
        return dk_qq;
    }

    public String getDk_sign() {
        return dk_sign;
    }

    public String getDk_tel() {
        return dk_tel;
    }

    public String getDk_wx() {
        return dk_wx;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getFont_size() {
        return font_size;
    }

    public int getGuarantee_price() {
        return guarantee_price;
    }

    public String getGuarantee_status() {
        return guarantee_status;
    }

    /**
     * Named after the Java field, but the value comes from and goes to the key head_img because of
     * the field's annotation.
     */
    public String getHeadImg() {
        return headImg;
    }

    public int getHeight() {
        return height;
    }

    public String getImg_url() {
        return img_url;
    }


    public int getInitial_month() {
        return initial_month;
    }

    public int getIs_member() {
        return is_member;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public String getLogin_ip() {
        return login_ip;
    }

    public String getLogin_time() {
        return login_time;
    }

    public int getMargin_bottom() {
        return margin_bottom;
    }

    public int getMargin_left() {
        return margin_left;
    }

    public int getMargin_right() {
        return margin_right;
    }

    public int getMargin_top() {
        return margin_top;
    }

    public String getMember_end_time() {
        return member_end_time;
    }

    public String getMember_start_time() {
        return member_start_time;
    }

    public String getMerchant_head_img() {
        return merchant_head_img;
    }

    public String getMerchant_nickname() {
        return merchant_nickname;
    }

    public String getMerchant_qq() {
        return merchant_qq;
    }

    public String getMerchant_sign() {
        return merchant_sign;
    }

    public String getMerchant_tel() {
        return merchant_tel;
    }

    public String getMerchant_wx() {
        return merchant_wx;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPass_status() {
        return pass_status;
    }

    public String getPassword() {
        return password;
    }

    public String getPhoto_code() {
        return photo_code;
    }

    public String getPhoto_link() {
        return photo_link;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPosition() {
        return position;
    }

    public String getQq() {
        return qq;
    }

    public String getReg_source() {
        return reg_source;
    }

    public String getReg_time() {
        return reg_time;
    }

    public String getRemark_name() {
        return remark_name;
    }

    public String getSign() {
        return sign;
    }

    public int getStatus() {
        return status;
    }

    public String getTel() {
        return tel;
    }

    public String getToken() {
        return token;
    }

    public String getUnionid() {
        return unionid;
    }

    /**
     * Returns the value read from the key id, or null when that key was not sent.
     */
    public String getUserId() {
        return userId;
    }

    public String getUser_type() {
        return user_type;
    }

    public String getVersion() {
        return version;
    }

    public int getWidth() {
        return width;
    }

    public String getWx() {
        return wx;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCover_head_img(String cover_head_img) {
        this.cover_head_img = cover_head_img;
    }

    public void setDk_content(String dk_content) {
        this.dk_content = dk_content;
    }

    public void setDk_end_time(String dk_end_time) {
        this.dk_end_time = dk_end_time;
    }

    public void setDk_guarantee_price(int dk_guarantee_price) {
        this.dk_guarantee_price = dk_guarantee_price;
    }

    public void setDk_guarantee_status(String dk_guarantee_status) {
        this.dk_guarantee_status = dk_guarantee_status;
    }

    public void setDk_head_img(String dk_head_img) {
        this.dk_head_img = dk_head_img;
    }

    public void setDk_img_url(String dk_img_url) {
        this.dk_img_url = dk_img_url;
    }

    public void setDk_is_vip(int dk_is_vip) {
        this.dk_is_vip = dk_is_vip;
    }

    public void setDk_nickname(String dk_nickname) {
        this.dk_nickname = dk_nickname;
    }

    public void setDk_qq(String dk_qq) {
        this.dk_qq = dk_qq;
    }

    public void setDk_sign(String dk_sign) {
        this.dk_sign = dk_sign;
    }

    public void setDk_tel(String dk_tel) {
        this.dk_tel = dk_tel;
    }

    public void setDk_wx(String dk_wx) {
        this.dk_wx = dk_wx;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setFont_size(String font_size) {
        this.font_size = font_size;
    }

    public void setGuarantee_price(int guarantee_price) {
        this.guarantee_price = guarantee_price;
    }

    public void setGuarantee_status(String guarantee_status) {
        this.guarantee_status = guarantee_status;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setInitial_month(int initial_month) {
        this.initial_month = initial_month;
    }

    public void setIs_member(int is_member) {
        this.is_member = is_member;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public void setLogin_ip(String login_ip) {
        this.login_ip = login_ip;
    }

    public void setLogin_time(String login_time) {
        this.login_time = login_time;
    }

    public void setMargin_bottom(int margin_bottom) {
        this.margin_bottom = margin_bottom;
    }

    public void setMargin_left(int margin_left) {
        this.margin_left = margin_left;
    }

    public void setMargin_right(int margin_right) {
        this.margin_right = margin_right;
    }

    public void setMargin_top(int margin_top) {
        this.margin_top = margin_top;
    }

    public void setMember_end_time(String member_end_time) {
        this.member_end_time = member_end_time;
    }

    public void setMember_start_time(String member_start_time) {
        this.member_start_time = member_start_time;
    }

    public void setMerchant_head_img(String merchant_head_img) {
        this.merchant_head_img = merchant_head_img;
    }

    public void setMerchant_nickname(String merchant_nickname) {
        this.merchant_nickname = merchant_nickname;
    }

    public void setMerchant_qq(String merchant_qq) {
        this.merchant_qq = merchant_qq;
    }

    public void setMerchant_sign(String merchant_sign) {
        this.merchant_sign = merchant_sign;
    }

    public void setMerchant_tel(String merchant_tel) {
        this.merchant_tel = merchant_tel;
    }

    public void setMerchant_wx(String merchant_wx) {
        this.merchant_wx = merchant_wx;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPass_status(String pass_status) {
        this.pass_status = pass_status;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhoto_code(String photo_code) {
        this.photo_code = photo_code;
    }

    public void setPhoto_link(String photo_link) {
        this.photo_link = photo_link;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setReg_source(String reg_source) {
        this.reg_source = reg_source;
    }

    public void setReg_time(String reg_time) {
        this.reg_time = reg_time;
    }

    public void setRemark_name(String remark_name) {
        this.remark_name = remark_name;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }
}
